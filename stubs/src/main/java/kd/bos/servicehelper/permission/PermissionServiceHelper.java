// Stand-in for the host platform's PermissionServiceHelper: checks the user permission rows of the sys database.
package kd.bos.servicehelper.permission;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class PermissionServiceHelper {

    /** 1 when a userperm of that user, dim type and dim id has a detail row of that app, entity and item, else 0. */
    public static int checkPermission(Long userId, String dimType, Long dimId, String appId, String entityNumber, String permItemId) {
        SqlBuilder sql = new SqlBuilder().append("select d.fentryid from t_perm_userperm u, t_perm_userpermdetail d where d.fid = u.fid"
                        + " and u.fuserid = ? and u.fdimtype = ? and u.forgid = ? and d.fbizappid = ? and d.fentitytypeid = ? and d.fpermitemid = ?",
                userId, dimType, dimId, appId, entityNumber, permItemId);
        try (DataSet dataSet = DB.queryDataSet("checkPermission", DBRoute.of("sys"), sql)) {
            return dataSet.iterator().hasNext() ? 1 : 0;
        }
    }

    /** The stand-in keeps no cache. */
    public static void clearAllCache() {
    }
}
