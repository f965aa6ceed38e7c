package kd.epm.eb.example;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.service.approve.ApproveBillPermUpgradeServiceImpl;
import kd.epm.eb.service.openapi.cube.ICubeCheckApi;
import kd.epm.eb.service.openapi.cube.ModelQueryApi;

/**
 * Plays the host platform for each entry point of the project, on a small seeded data set, and prints what it shows.
 */
public class Main {

    static final DBRoute SYS = DBRoute.of("sys");
    static final DBRoute EPM = DBRoute.of("epm");

    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(1001L);
        seed();
        runServices();
    }

    static void seed() {
        save("bos_user", 1001L, "name", "张三");
        save("bos_user", 1002L, "name", "李四");
        save("epm_model", 11L, "number", "M01", "shownumber", "M01", "name", "预算体系", "adminmode", false);
        save("epm_model", 12L, "number", "M02", "shownumber", "M02", "name", "管理体系", "adminmode", true);
        save("eb_dataset", 21L, "number", "DS01", "name", "预算数据集", "model", load("epm_model", 11L));

        sql(EPM, "insert into t_eb_model values (11, '6'), (12, '1')");
        sql(EPM, "insert into t_eb_modelperm values (31, 11), (32, 12)");
        sql(EPM, "insert into t_eb_modelpermentry values (31, 1001), (32, 1002)");
        sql(SYS, "insert into t_meta_bizapp values ('app-eb', 'eb'), ('app-bgm', 'bgm'), ('app-bgmd', 'bgmd')");
        sql(SYS, "insert into t_perm_permitem values ('pi-1', 'QXX0001'), ('pi-7', 'QXX0007'), ('pi-c', 'BGM-SUBMIT-CANCEL'), ('pi-9', 'QXX0009')");
        sql(SYS, "insert into t_perm_userperm values ('up-1', 1001, 11, '1', 'epm_model')");
        sql(SYS, "insert into t_perm_userpermdetail values"
                + " ('up-1', 'e-1', 1, '1', 'pi-1', 'eb_report', 'app-eb', '1', 0, 1001, 'epm_model', 11, '1'),"
                + " ('up-1', 'e-2', 2, '1', 'pi-c', 'bgm_report', 'app-bgm', '1', 0, 1001, 'epm_model', 11, '1'),"
                + " ('up-1', 'e-3', 3, '1', 'pi-9', 'eb_report', 'app-eb', '1', 0, 1001, 'epm_model', 11, '1'),"
                + " ('up-1', 'e-4', 4, '1', 'pi-7', 'eb_cubeapi', 'app-bgmd', '1', 0, 1001, 'epm_model', 11, '1')");
    }

    static void runServices() {
        System.out.println("== upgrade: approve-bill manage permissions");
        for (int run = 1; run <= 2; run++) {
            UpgradeResult result = new ApproveBillPermUpgradeServiceImpl().beforeExecuteSqlWithResult("1.0", "1", "epm", "upgrade.sql");
            System.out.println("run " + run + ": success=" + result.isSuccess() + " log=" + result.getLog());
        }
        SqlBuilder detail = new SqlBuilder().append("select fid, fpermitemid, fbizappid, fuserid, fdimid from t_perm_userpermdetail where fentitytypeid = ?",
                "eb_approvebill_manage");
        try (DataSet rows = DB.queryDataSet("example", SYS, detail)) {
            for (Row row : rows) {
                System.out.println("manage permission: header=" + row.getString("fid") + " item=" + row.getString("fpermitemid")
                        + " app=" + row.getString("fbizappid") + " user=" + row.getLong("fuserid") + " model=" + row.getLong("fdimid"));
            }
        }

        System.out.println("== open API: model query");
        System.out.println(new ModelQueryApi().doCustomService(Map.of("modelNumber", "M01", "dataSetNumber", "DS01", "dataSetName", "预算数据集")));
        System.out.println(new ModelQueryApi().doCustomService(Map.of("modelNumber", "M01", "dataSetNumber", "DS09", "dataSetName", "无")));

        System.out.println("== open API pre-check");
        ICubeCheckApi checkApi = new ICubeCheckApi() { };
        DynamicObject model = checkApi.check(Map.of("modelNumber", "M01"), "eb_cubeapi", "pi-7");
        System.out.println("check M01: model id=" + model.getLong("id") + " shownumber=" + model.getString("shownumber"));
        try {
            checkApi.check(Map.of("modelNumber", "M01"), "eb_cubeapi", "pi-1");
        } catch (KDBizException e) {
            System.out.println("check M01 without permission: " + e.getMessage());
        }
    }

    static DynamicObject save(String entity, Long id, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        object.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    static DynamicObject load(String entity, Long id) {
        return BusinessDataServiceHelper.loadSingle(id, BusinessDataServiceHelper.newDynamicObject(entity).getDataEntityType());
    }

    static void sql(DBRoute route, String sql) {
        DB.execute(route, sql, new Object[0]);
    }
}
