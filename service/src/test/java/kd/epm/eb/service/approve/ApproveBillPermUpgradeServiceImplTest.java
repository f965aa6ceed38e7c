/*
 * Tests ApproveBillPermUpgradeServiceImpl on sys and epm tables that are cleared and reseeded
 * before each test. User 7 holds details on model 1 and user 8 on model 2, with items p4 and p9
 * under apps a-eb and a-bgm. The checks read back every permission row filed under
 * "eb_approvebill_manage". They expect exactly one copied row, and a repeat run to add none. A run
 * that fails for lack of an app must leave nothing behind and allow a later retry.
 */
package kd.epm.eb.service.approve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApproveBillPermUpgradeServiceImplTest {

    static final DBRoute SYS = DBRoute.of("sys");
    static final DBRoute EPM = DBRoute.of("epm");

    @BeforeEach
    void seed() {
        // Clearing t_eb_updaterecord too means no upgrade record carries over between tests, so
        // each test's first run always executes.
        for (String table : new String[]{"t_meta_bizapp", "t_perm_permitem", "t_perm_userperm", "t_perm_userpermdetail"}) {
            DB.execute(SYS, "delete from " + table, new Object[0]);
        }
        for (String table : new String[]{"t_eb_model", "t_eb_modelperm", "t_eb_modelpermentry", "t_eb_updaterecord"}) {
            DB.execute(EPM, "delete from " + table, new Object[0]);
        }
        DB.execute(EPM, "insert into t_eb_model values (1, '7'), (2, '1')", new Object[0]);
        DB.execute(EPM, "insert into t_eb_modelperm values (10, 1), (20, 2)", new Object[0]);
        DB.execute(EPM, "insert into t_eb_modelpermentry values (10, 7), (20, 8)", new Object[0]);
        DB.execute(SYS, "insert into t_meta_bizapp values ('a-eb', 'eb'), ('a-bgm', 'bgm')", new Object[0]);
        DB.execute(SYS, "insert into t_perm_permitem values ('p4', 'QXX0004'), ('p9', 'QXX0009')", new Object[0]);
        DB.execute(SYS, "insert into t_perm_userperm values ('h7', 7, 1, '1', 'DIM'), ('h8', 8, 2, '1', 'DIM')", new Object[0]);
        // Header h7 has two detail rows, d1 (p4 under a-bgm) and d2 (p9 under a-eb). Header h8 has
        // one, d3 (p4 under a-eb).
        DB.execute(SYS, "insert into t_perm_userpermdetail values ('h7', 'd1', 1, '1', 'p4', 'eb_report', 'a-bgm', '1', 0, 7, 'DIM', 1, '1'),"
                + " ('h7', 'd2', 2, '1', 'p9', 'eb_report', 'a-eb', '1', 0, 7, 'DIM', 1, '1'),"
                + " ('h8', 'd3', 1, '1', 'p4', 'eb_report', 'a-eb', '1', 0, 8, 'DIM', 2, '1')", new Object[0]);
    }

    @Test
    void copiesPermissionsOfReportModelsToTheManageEntityOnce() {
        assertTrue(upgrade().isSuccess());
        // Of the three seeded details, only d1 of header h7 is expected under the manage entity.
        // The permission check then confirms user 7 holds p4 on model 1 for that entity.
        assertEquals(List.of("h7 p4 a-bgm"), manageRows());
        assertEquals(1, PermissionServiceHelper.checkPermission(7L, "DIM", 1L, "a-bgm", "eb_approvebill_manage", "p4"));

        // The second run must add no row, so the count stays at 1.
        upgrade();
        assertEquals(1, manageRows().size());
    }

    @Test
    void aMissingAppFailsWithoutRecordSoTheNextRunTriesAgain() {
        // Deleting the "eb" app makes the upgrade fail, and the failed run must record error info
        // and copy no rows.
        DB.execute(SYS, "delete from t_meta_bizapp where fnumber = 'eb'", new Object[0]);
        UpgradeResult failed = upgrade();
        assertFalse(failed.isSuccess());
        assertNotNull(failed.getErrorInfo());
        assertTrue(manageRows().isEmpty());

        DB.execute(SYS, "insert into t_meta_bizapp values ('a-eb', 'eb')", new Object[0]);
        // Once the app is back, the same upgrade succeeds. This shows the failed run left no
        // record that would have skipped it.
        assertTrue(upgrade().isSuccess());
        assertEquals(List.of("h7 p4 a-bgm"), manageRows());
    }

    private static UpgradeResult upgrade() {
        return new ApproveBillPermUpgradeServiceImpl().beforeExecuteSqlWithResult("1.0", "1", "epm", "upgrade.sql");
    }

    private static List<String> manageRows() {
        List<String> rows = new ArrayList<>();
        // Each manage-entity row becomes "header item app", in query order, so the tests can
        // compare it with a list.
        SqlBuilder sql = new SqlBuilder().append("select fid, fpermitemid, fbizappid from t_perm_userpermdetail where fentitytypeid = ?", "eb_approvebill_manage");
        try (DataSet dataSet = DB.queryDataSet("test", SYS, sql)) {
            for (Row row : dataSet) {
                rows.add(row.getString("fid") + " " + row.getString("fpermitemid") + " " + row.getString("fbizappid"));
            }
        }
        return rows;
    }
}
