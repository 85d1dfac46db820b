package com.solraren.tibetandroid.frame.pojo.service;

import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.solraren.tibetandroid.module.base.service.BaseService;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class DriveRoadService extends BaseService<DriveRoad> {
    /**
     * First road with this string id, or null when none exists or the query fails.
     */
    public DriveRoad queryById(String id) {
        try {
            QueryBuilder<DriveRoad, Integer> qb = daoInt.queryBuilder();
            Where<DriveRoad, Integer> where = qb.where();
            where.eq("id", id);
            List<DriveRoad> list = where.query();
            if (list != null && list.size() != 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            LogUtil.logDebug(e);
        }
        return null;
    }

    public boolean isExitsById(String id) {
        // single quotes are doubled so the value stays inside the SQL string literal
        String sql = "select count(*) from " + tableName + " where id='" + String.valueOf(id).replace("'", "''") + "'";
        Long count = getCountBySql(sql);
        if (count != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When a row with this id exists, only progress is copied onto it; other fields of driveRoad
     * are dropped. A new road is stored whole.
     */
    public boolean updateProgress(DriveRoad driveRoad){
        boolean result = false;
        DriveRoad db = queryById(driveRoad.getId());
        if(db == null){
            result = addOrUpdateObj(driveRoad);
        }else{
            db.setProgress(driveRoad.getProgress());
            result = addOrUpdateObj(db);
        }
        return result;
    }
}
