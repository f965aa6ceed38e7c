/*
 * Grants approve-bill management rights to users who already hold certain model permissions, as a
 * one-time upgrade step guarded by an update record. The upgrade entry point runs upUserPerm in a
 * new transaction, clears the permission cache and records completion only when no exception was
 * thrown. upUserPerm works in stages: it finds models of report type 6 or 7, then the users in
 * those models' permission entries, then those users' permission headers scoped to the models,
 * then four permission items. It copies the matching EB and BGM detail rows for the approve-bill
 * entity and batch-inserts them with new entry ids.
 */
package kd.epm.eb.service.approve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.UpdateRecordHelper;

/**
 * 升级 审批单管理权限设置
 */
public class ApproveBillPermUpgradeServiceImpl implements IUpgradeService {

    /**
     * Serves both as the update-record key that marks this upgrade as done and as the transaction
     * name.
     */
    private final static String KEY = "ApproveBillPermUpgradeService";

    /**
     * 管理实体
     */
    private static final String EB_APPROVEBILL_MANAGE = "eb_approvebill_manage";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Once the record exists, the fresh result is returned without setting success and no work
        // is repeated.
        if (UpdateRecordHelper.isUpdated(KEY)) {
            return result;
        }
        // A failure marks the transaction for rollback and returns before addRecord, so none of
        // the copies are kept and the step runs again on the next upgrade.
        try (TXHandle tx = TX.requiresNew(KEY)){
            try{
                upUserPerm();

                // Runs inside the try, after the inserts, so permission lookups served from the
                // cache also reflect the new detail rows.
                PermissionServiceHelper.clearAllCache();

                result.setSuccess(true);
            }catch (Exception upgradeException){
                result.setSuccess(false);
                result.setLog(upgradeException.getMessage());
                result.setErrorInfo(CommonServiceHelper.getStackTraceStr(upgradeException));
                tx.markRollback();
                return result;
            }
        }
        // Reached only after the transaction block closes without an exception.
        UpdateRecordHelper.addRecord(KEY, null, null, true);

        return result;
    }


    /** 用户权限*/
    private void upUserPerm() {

        Set<Long> modelIds = new HashSet<>(16);

        SqlBuilder sqlBuilder = new SqlBuilder();
        // The set collapses duplicate model ids; these ids are later matched against forgid in the
        // user permission headers.
        sqlBuilder.append("select fid from t_eb_model where freporttype in('6','7')");
        try (
                DataSet dataSet = DB.queryDataSet("querymodel", DBRoute.of("epm"), sqlBuilder);
        ) {
            for (Row row : dataSet) {
                Long id = row.getLong("fid");
                modelIds.add(id);
            }
        }

        // Without qualifying models there are no users to look up, so the method ends with nothing
        // written.
        if (modelIds.isEmpty())
            return;


        //查询体系权限中的用户
        Set<Long> userIds = new HashSet<>(16);
        sqlBuilder = new SqlBuilder();
        // Collects every user listed in any permission entry of those models; a user listed under
        // several models is kept once.
        sqlBuilder.append("select b.fusers from t_eb_modelperm a,t_eb_modelpermentry b where a.fid=b.fid ");
        sqlBuilder.appendIn(" and a.fmodelid", modelIds.toArray());

        try (
                DataSet dataSet = DB.queryDataSet("querymodelperm", DBRoute.of("epm"), sqlBuilder);
        ) {
            for (Row row : dataSet) {
                Long userId = row.getLong("fusers");
                userIds.add(userId);
            }
        }

        if (userIds.isEmpty()) {
            return;
        }

        Set<String> ids = new HashSet<>(16);
        DBRoute dbRoute = new DBRoute("sys");
        sqlBuilder = new SqlBuilder();
        // Only the header fid is read; it scopes the detail query below to these users'
        // permissions on the qualifying models.
        sqlBuilder.append("select fid,fuserid,forgid,fisincludesuborg,fdimtype from t_perm_userperm where ");
        sqlBuilder.appendIn(" fuserid", userIds.toArray());
        sqlBuilder.appendIn(" and forgid", modelIds.toArray());

        try(DataSet dataSet = DB.queryDataSet("queryuserperm", dbRoute, sqlBuilder);) {
            for (Row row : dataSet) {
                String id = row.getString("fid");
                ids.add(id);
            }
        }

        //查询需复制的权限项
        Set<String> permIds = new HashSet<>(16);
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from t_perm_permitem where ");
        // The permission ids are read as strings and passed to the detail query as the fpermitemid
        // filter.
        sqlBuilder.appendIn(" fnumber", new Object[]{"QXX0004", "QXX0001", "QXX0007", "BGM-SUBMIT-CANCEL"});

        try(DataSet dataSet = DB.queryDataSet("queryuserperm", dbRoute, sqlBuilder);) {
            for (Row row : dataSet) {
                String id = row.getString("fid");
                permIds.add(id);
            }
        }

        // The two app ids limit copied details to rows belonging to the EB and BGM applications.
        AppInfo bgmAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.BGM.getAppnum());
        AppInfo ebAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.EB.getAppnum());

        List<Object[]> newPermRowData = new ArrayList<>(16);
        // A HashSet of Lists compares element by element, so each distinct key is added only once.
        Set<List<Object>> copiedRows = new HashSet<>(16);
        sqlBuilder = new SqlBuilder();
        // This selects detail rows of the EB and BGM apps for the listed permission items. Each
        // row is copied with its entity type replaced by the approve-bill management entity. fid
        // is kept, so each copy stays under the same header. Rows that differ only in entity type
        // and seq become one copy.
        sqlBuilder.append("select fid,fentryid,fseq,fcontrolmode,fpermitemid,fentitytypeid,fbizappid,fsource,fbizroleid,fuserid,fdimtype,fdimid,fisincludesub from t_perm_userpermdetail where ");
        sqlBuilder.appendIn(" fid ", ids.toArray());
        sqlBuilder.appendIn(" and fbizappid", new Object[]{ebAppInfo.getId(), bgmAppInfo.getId()});
        sqlBuilder.appendIn(" and fpermitemid", permIds.toArray());
        try(DataSet dataSet = DB.queryDataSet("queryuserpermdetail", dbRoute, sqlBuilder);) {
            for (Row row : dataSet) {
                // Slot order matches the column list of the insert statement below, so that
                // statement can take each array as its parameters.
                Object[] newRowData = new Object[13];
                newRowData[0] = row.getString("fid");
                // fentryid is left empty here and filled only after duplicates are dropped, so ids
                // are generated only for rows that are inserted.
                newRowData[1] = null;
                newRowData[2] = row.getInteger("fseq");
                newRowData[3] = row.getString("fcontrolmode");
                newRowData[4] = row.getString("fpermitemid");
                newRowData[5] = EB_APPROVEBILL_MANAGE;
                newRowData[6] = row.getString("fbizappid");
                newRowData[7] = row.getString("fsource");
                newRowData[8] = row.getLong("fbizroleid");
                newRowData[9] = row.getLong("fuserid");
                newRowData[10] = row.getString("fdimtype");
                newRowData[11] = row.getLong("fdimid");
                newRowData[12] = row.get("fisincludesub");
                List<Object> copiedRow = new ArrayList<>(Arrays.asList(newRowData));
                // The key is built from every slot except fseq. For example, two source rows that
                // differ only in fseq (1 and 3) and in entity type give the same key. The first
                // row read is kept with fseq 1 and the second is skipped.
                copiedRow.remove(2);
                if (copiedRows.add(copiedRow)) newPermRowData.add(newRowData);
            }
        }

        if(newPermRowData.size() > 0){
            //为审批单管理实体新增权限明细
            String[] stringIds = GlobalIdUtil.genStringIds(newPermRowData.size());
            for (int seq = 0; seq < newPermRowData.size(); seq++) {
                newPermRowData.get(seq)[1] = stringIds[seq];
            }

            String insertSql = "insert into t_perm_userpermdetail(fid,fentryid,fseq,fcontrolmode,fpermitemid,fentitytypeid,fbizappid,fsource,fbizroleid,fuserid,fdimtype,fdimid,fisincludesub) "
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // All copies are written in one batch on the sys route inside the caller's
            // transaction.
            DB.executeBatch(dbRoute, insertSql, newPermRowData);
        }
    }
}
