/*
 * Finds the models whose model permission entries list the current user.
 */
package kd.epm.eb.model.permission;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.utils.UserUtils;

public class MemberPermHelper {

    /** The models whose model permission lists the current user: the models they manage. */
    public static Set<Long> getLimitedModelListByUser() {
        // Header and entry rows are joined on fid. The header's model id is kept wherever the
        // entry's fusers equals the current user, and the set keeps a model listed in several
        // entries only once.
        SqlBuilder sql = new SqlBuilder().append("select a.fmodelid from t_eb_modelperm a, t_eb_modelpermentry b where a.fid = b.fid and b.fusers = ?",
                UserUtils.getUserId());
        Set<Long> modelIds = new HashSet<>(16);
        try (DataSet dataSet = DB.queryDataSet("getLimitedModelListByUser", DBRoute.of("epm"), sql)) {
            for (Row row : dataSet) {
                modelIds.add(row.getLong("fmodelid"));
            }
        }
        return modelIds;
    }
}
