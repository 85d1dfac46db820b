/*
 * Finds a drive-diary segment whose place and date columns both equal the given strings, through
 * the inherited ORMLite DAO. It returns the first match, or null when nothing matches or the query
 * fails, and it logs failures with LogUtil.logDebug.
 */
package com.solraren.tibetandroid.frame.pojo.service;

import com.solraren.tibetandroid.frame.pojo.DriveDiarySegments;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.solraren.tibetandroid.module.base.service.BaseService;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class DriveDiarySegmentsService extends BaseService<DriveDiarySegments> {
    public DriveDiarySegments queryByDatePlace(String date, String place) {
        try {
            QueryBuilder<DriveDiarySegments, Integer> qb = daoInt.queryBuilder();
            Where<DriveDiarySegments, Integer> where = qb.where();
            where.eq("place", place).and().eq("date", date);
            // Where.query runs the builder it came from, so this gives the same rows as
            // qb.query().
            List<DriveDiarySegments> list = where.query();
            if (list != null && list.size() != 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            LogUtil.logDebug(e);
        }
        return null;
    }
}
