/*
 * Stores search-history text and reads it back. queryFuzzyByCon runs raw SQL through queryRaw for
 * entries containing the text, and add saves text only after isExits finds no row with equal
 * content, so this path stores each text at most once.
 */
package com.solraren.tibetandroid.frame.pojo.service;

import com.solraren.tibetandroid.frame.pojo.SearchHistroy;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.solraren.tibetandroid.module.base.service.BaseService;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class SearchHistroyService extends BaseService<SearchHistroy> {
    /**
     * Newest entries by create_date_time come first, and limit 0,20 skips none and caps the result
     * at 20 rows.
     */
    public List<SearchHistroy> queryFuzzyByCon(String con) {
        // single quotes are doubled so the search text stays inside the SQL string literal
        String sql = "select * from " + tableName + " where content like '%" + String.valueOf(con).replace("'", "''")
                + "%' order by create_date_time desc limit 0,20";
        return queryRaw(sql);
    }

    /**
     * Returns false both when no row matches and when the query throws, which add then treats as
     * absent.
     */
    public boolean isExits(String histroy) {
        try {
            QueryBuilder<SearchHistroy, Integer> qb = daoInt.queryBuilder();
            Where<SearchHistroy, Integer> where = qb.where();
            where.eq("content", histroy.replaceAll("", ""));
            List<SearchHistroy> list = qb.query();
            return list != null && list.size() != 0;
        } catch (SQLException e) {
            LogUtil.logDebug(e);
        }
        return false;
    }

    /**
     * Returns false for text already stored; otherwise it returns whatever addOrUpdateObj reports.
     */
    public boolean add(String histroy) {
        if (!isExits(histroy)) {
            return addOrUpdateObj(new SearchHistroy(histroy.replaceAll("", "")));
        }
        return false;
    }
}
