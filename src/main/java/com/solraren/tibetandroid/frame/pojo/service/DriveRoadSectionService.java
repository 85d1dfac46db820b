/*
 * Looks up road sections by their own id and the drive_Road_Id column through the inherited
 * ORMLite DAO. Both list lookups return null, not an empty list, when nothing matches or the query
 * throws, so callers must check for null. The existence check instead builds count(*) SQL text for
 * getCountBySql.
 */
package com.solraren.tibetandroid.frame.pojo.service;

import com.solraren.tibetandroid.frame.pojo.DriveRoadSection;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.solraren.tibetandroid.module.base.service.BaseService;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class DriveRoadSectionService extends BaseService<DriveRoadSection> {
    /**
     * Returns all rows whose id and drive_Road_Id both equal the arguments, so a repeated pair
     * yields more than one element.
     */
    public List<DriveRoadSection> queryByIdRoadId(String id, String drive_Road_Id) {
        try {
            QueryBuilder<DriveRoadSection, Integer> qb = daoInt.queryBuilder();
            Where<DriveRoadSection, Integer> where = qb.where();
            where.eq("id", id).and().eq("drive_Road_Id", drive_Road_Id);
            List<DriveRoadSection> list = where.query();
            if (list != null && list.size() != 0) {
                return list;
            }
        } catch (SQLException e) {
            LogUtil.logDebug(e);
        }
        return null;
    }
    /**
     * Returns every section of one road in the order the database yields them, since no orderBy is
     * set.
     */
    public List<DriveRoadSection> queryByRoadId(String drive_Road_Id) {
        try {
            QueryBuilder<DriveRoadSection, Integer> qb = daoInt.queryBuilder();
            Where<DriveRoadSection, Integer> where = qb.where();
            where.eq("drive_Road_Id", drive_Road_Id);
            List<DriveRoadSection> list = where.query();
            if (list != null && list.size() != 0) {
                return list;
            }
        } catch (SQLException e) {
            LogUtil.logDebug(e);
        }
        return null;
    }
    /**
     * String.valueOf turns a null argument into the text null, so a null id looks for rows holding
     * that literal word rather than SQL NULL.
     */
    public boolean isExitsByIdRoadId(String id, String drive_Road_Id) {
        // single quotes are doubled so the values stay inside the SQL string literals
        String sql = "select count(*) from " + tableName + " where id='" + String.valueOf(id).replace("'", "''")
                + "' and drive_Road_Id='" + String.valueOf(drive_Road_Id).replace("'", "''") + "'";
        Long count = getCountBySql(sql);
        if (count != 0) {
            return true;
        } else {
            return false;
        }
    }
}
