// Stand-in for the host platform's AppMetadataCache: applications from t_meta_bizapp of the sys database.
package kd.bos.entity;

import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String number) {
        SqlBuilder sql = new SqlBuilder().append("select fid from t_meta_bizapp where fnumber = ?", number);
        try (DataSet dataSet = DB.queryDataSet("getAppInfo", DBRoute.of("sys"), sql)) {
            Iterator<Row> rows = dataSet.iterator();
            return rows.hasNext() ? new AppInfo(rows.next().getString("fid")) : null;
        }
    }
}
