/*
 * Keeps records of one-time upgrade steps in t_eb_updaterecord on the "epm" route. isUpdated tells
 * whether a key already has a row, and addRecord inserts the key with the current time. A step
 * guarded by isUpdated and followed by addRecord therefore runs once per key.
 */
package kd.epm.eb.common.utils;

import java.sql.Timestamp;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

/**
 * 升级记录
 */
public class UpdateRecordHelper {

    private static final DBRoute EPM = DBRoute.of("epm");

    public static boolean isUpdated(String key) {
        SqlBuilder sql = new SqlBuilder().append("select fkey from t_eb_updaterecord where fkey = ?", key);
        // Only whether a row exists matters. Try-with-resources closes the DataSet after the
        // check.
        try (DataSet dataSet = DB.queryDataSet("isUpdated", EPM, sql)) {
            return dataSet.iterator().hasNext();
        }
    }

    public static void addRecord(String key, String version, String description, boolean success) {
        DB.execute(EPM, "insert into t_eb_updaterecord(fkey, fcreatetime) values(?, ?)",
                new Object[]{key, new Timestamp(System.currentTimeMillis())});
    }
}
