/*
 * Reads and writes per-item read-status rows of an album, keyed by the pair albumId and itemId,
 * through the ORMLite DAO and table name inherited from BaseService. Existence checks and counts
 * build count(*) SQL text for getCountBySql, deletion runs raw SQL through executeRaw, and lookups
 * use ORMLite query builders. Saving goes through addOrUpdateObj.
 */
package com.solraren.tibetandroid.frame.pojo.service;

import com.solraren.tibetandroid.frame.pojo.AlbumItemReadStatus;
import com.solraren.tibetandroid.module.base.service.BaseService;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AlbumItemReadStatusService extends BaseService<AlbumItemReadStatus> {

    /**
     * True when the count of rows matching both albumId and itemId is non-zero.
     */
    public boolean isExitsByAlbumId(int albumId, int id) {
        String sql = "select count(*) from " + tableName + " where albumId='" + albumId + "' and itemId='" + id + "'";
        Long count = getCountBySql(sql);
        if (count != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false only when executeRaw throws SQLException, so deleting a pair that has no row
     * still returns true.
     */
    public boolean delById(int albumId, int id) {
        try {
            String sql = "DELETE FROM " + tableName + " where albumId='" + albumId + "' and itemId='" + id + "'";
            daoInt.executeRaw(sql);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Returns every row of the album, or null rather than an empty list when the query throws
     * SQLException.
     */
    public List<AlbumItemReadStatus> queryById(int albumId) {
        try {
            QueryBuilder<AlbumItemReadStatus, Integer> qb = daoInt.queryBuilder();
            Where<AlbumItemReadStatus, Integer> where = qb.where();
            where.eq("albumId", albumId);
            return qb.query();
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * When several rows share the pair, only the first returned is used; null means no match or a
     * failed query.
     */
    public AlbumItemReadStatus queryById(int albumId, int id) {
        try {
            QueryBuilder<AlbumItemReadStatus, Integer> qb = daoInt.queryBuilder();
            Where<AlbumItemReadStatus, Integer> where = qb.where();
            where.eq("albumId", albumId)
                    .and()
                    .eq("itemId", id);
            List<AlbumItemReadStatus> list = qb.query();
            if (list != null && list.size() != 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
        }
        return null;
    }

    public boolean addOrUpdate(AlbumItemReadStatus readStatus) {
        return addOrUpdateObj(readStatus);
    }

    /**
     * Counts all item rows stored for the album, whatever itemId they hold.
     */
    public long getAlbumItemCountById(int albumId) {
        String sql = "select count(*) from " + tableName + " where albumId='" + albumId + "'";
        return getCountBySql(sql);
    }
}
