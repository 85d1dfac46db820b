/*
 * Keeps one read-status row per album, keyed by albumId, using the same inherited DAO, table name
 * and addOrUpdateObj as the item-level service. Existence is a raw count(*), deletion a raw
 * DELETE, and lookup an ORMLite query builder.
 */
package com.solraren.tibetandroid.frame.pojo.service;

import com.solraren.tibetandroid.frame.pojo.AlbumReadStatus;
import com.solraren.tibetandroid.module.base.service.BaseService;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AlbumReadStatusService extends BaseService<AlbumReadStatus> {

    public boolean isExitsByAlbumId(int id) {
        String sql = "select count(*) from " + tableName + " where albumId='" + id + "'";
        Long count = getCountBySql(sql);
        if (count != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every row with this albumId; the result is true unless executeRaw throws
     * SQLException.
     */
    public boolean delById(int id) {
        try {
            String sql = "DELETE FROM " + tableName + " where albumId='" + id + "'";
            daoInt.executeRaw(sql);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }
    /**
     * Returns the first row for the album, or null when there is none or the query throws.
     */
    public AlbumReadStatus queryById(int id) {
        try {
            QueryBuilder<AlbumReadStatus, Integer> qb = daoInt.queryBuilder();
            Where<AlbumReadStatus, Integer> where = qb.where();
            where.eq("albumId", id);
            List<AlbumReadStatus> list = qb.query();
            if (list != null && list.size() != 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
        }
        return null;
    }

    public boolean addOrUpdate(AlbumReadStatus readStatus) {
        return addOrUpdateObj(readStatus);
    }
}
