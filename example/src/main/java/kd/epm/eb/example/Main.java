/*
 * Stands in for the host platform so each entry point can run on a small seeded data set and print
 * its results. The run sets the current user to 1001, then seeds users, models, a data set and
 * permission tables. It runs the permission upgrade, the model query API and the API pre-check,
 * then seeds the organization tree and approval bills and drives list views through tabs, search,
 * submit and toolbar buttons. The steps share the in-process data, so each later step sees what
 * earlier steps saved. The two seeding steps must run before the steps that read their data.
 */
package kd.epm.eb.example;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.bos.list.ListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.formplugin.approveBill.ApproveBillListManagePlugin;
import kd.epm.eb.formplugin.approveBill.ApproveBillListPlugin;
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
        // Every helper that reads the current user, such as UserUtils, sees user 1001 from here
        // on.
        RequestContext.get().setCurrUserId(1001L);
        // Permission tables must be filled before runServices, because the upgrade and the
        // pre-check read them.
        seed();
        runServices();
        seedBills();
        runLists();
    }

    static void seed() {
        save("bos_user", 1001L, "name", "张三");
        save("bos_user", 1002L, "name", "李四");
        // Model 12 is saved with adminmode true and model 11 with false; runLists later opens
        // lists on both models.
        save("epm_model", 11L, "number", "M01", "shownumber", "M01", "name", "预算体系", "adminmode", false);
        save("epm_model", 12L, "number", "M02", "shownumber", "M02", "name", "管理体系", "adminmode", true);
        save("eb_dataset", 21L, "number", "DS01", "name", "预算数据集", "model", load("epm_model", 11L));

        sql(EPM, "insert into t_eb_model values (11, '6'), (12, '1')");
        sql(EPM, "insert into t_eb_modelperm values (31, 11), (32, 12)");
        sql(EPM, "insert into t_eb_modelpermentry values (31, 1001), (32, 1002)");
        sql(SYS, "insert into t_meta_bizapp values ('app-eb', 'eb'), ('app-bgm', 'bgm'), ('app-bgmd', 'bgmd')");
        sql(SYS, "insert into t_perm_permitem values ('pi-1', 'QXX0001'), ('pi-7', 'QXX0007'), ('pi-c', 'BGM-SUBMIT-CANCEL'), ('pi-9', 'QXX0009')");
        // One permission header, up-1, ties user 1001 to model 11. Each detail row below points at
        // a permission item id and an app id seeded on the two lines above.
        sql(SYS, "insert into t_perm_userperm values ('up-1', 1001, 11, '1', 'epm_model')");
        sql(SYS, "insert into t_perm_userpermdetail values"
                + " ('up-1', 'e-1', 1, '1', 'pi-1', 'eb_report', 'app-eb', '1', 0, 1001, 'epm_model', 11, '1'),"
                + " ('up-1', 'e-2', 2, '1', 'pi-c', 'bgm_report', 'app-bgm', '1', 0, 1001, 'epm_model', 11, '1'),"
                + " ('up-1', 'e-3', 3, '1', 'pi-9', 'eb_report', 'app-eb', '1', 0, 1001, 'epm_model', 11, '1'),"
                + " ('up-1', 'e-4', 4, '1', 'pi-7', 'eb_cubeapi', 'app-bgmd', '1', 0, 1001, 'epm_model', 11, '1')");
    }

    static void runServices() {
        System.out.println("== upgrade: approve-bill manage permissions");
        // The upgrade runs twice, so the output shows both the first run and the result of
        // repeating it.
        for (int run = 1; run <= 2; run++) {
            UpgradeResult result = new ApproveBillPermUpgradeServiceImpl().beforeExecuteSqlWithResult("1.0", "1", "epm", "upgrade.sql");
            System.out.println("run " + run + ": success=" + result.isSuccess() + " log=" + result.getLog());
        }
        // Lists every permission detail saved under the manage entity type
        // "eb_approvebill_manage", with its header, item, app, user and model.
        SqlBuilder detail = new SqlBuilder().append("select fid, fpermitemid, fbizappid, fuserid, fdimid from t_perm_userpermdetail where fentitytypeid = ?",
                "eb_approvebill_manage");
        try (DataSet rows = DB.queryDataSet("example", SYS, detail)) {
            for (Row row : rows) {
                System.out.println("manage permission: header=" + row.getString("fid") + " item=" + row.getString("fpermitemid")
                        + " app=" + row.getString("fbizappid") + " user=" + row.getLong("fuserid") + " model=" + row.getLong("fdimid"));
            }
        }

        System.out.println("== open API: model query");
        // The first call gives a number and name that match data set 21 in model 11. The second
        // gives a number for which no data set was seeded.
        System.out.println(new ModelQueryApi().doCustomService(Map.of("modelNumber", "M01", "dataSetNumber", "DS01", "dataSetName", "预算数据集")));
        System.out.println(new ModelQueryApi().doCustomService(Map.of("modelNumber", "M01", "dataSetNumber", "DS09", "dataSetName", "无")));

        System.out.println("== open API pre-check");
        ICubeCheckApi checkApi = new ICubeCheckApi() { };
        // pi-7 matches the seeded row e-4: user 1001, model 11, entity type eb_cubeapi.
        DynamicObject model = checkApi.check(Map.of("modelNumber", "M01"), "eb_cubeapi", "pi-7");
        System.out.println("check M01: model id=" + model.getLong("id") + " shownumber=" + model.getString("shownumber"));
        try {
            // pi-1 is seeded only for eb_report, so no detail row pairs it with eb_cubeapi. The
            // catch prints the message if the check rejects the call.
            checkApi.check(Map.of("modelNumber", "M01"), "eb_cubeapi", "pi-1");
        } catch (KDBizException e) {
            System.out.println("check M01 without permission: " + e.getMessage());
        }
    }

    static void seedBills() {
        save("bos_user", 1003L, "name", "王五");
        save("eb_businessmodel", 41L, "model", load("epm_model", 11L));
        save("eb_businessmodel", 42L, "model", load("epm_model", 12L));
        // Model 11's tree is root 51 with children 52 and 53. Model 12's tree is root 54 with
        // child 55.
        save("epm_entitymembertree", 51L, "number", "Root", "name", "集团", "model", load("epm_model", 11L), "parent", 0L);
        save("epm_entitymembertree", 52L, "number", "East", "name", "华东公司", "model", load("epm_model", 11L), "parent", 51L);
        save("epm_entitymembertree", 53L, "number", "South", "name", "华南公司", "model", load("epm_model", 11L), "parent", 51L);
        save("epm_entitymembertree", 54L, "number", "Head", "name", "总部", "model", load("epm_model", 12L), "parent", 0L);
        save("epm_entitymembertree", 55L, "number", "North", "name", "北方公司", "model", load("epm_model", 12L), "parent", 54L);
        // User 1001 gets read permission on member 55 only, in model 12 under business model 42,
        // for the "Entity" dimension.
        save("eb_memberperm", 56L, "user", load("bos_user", 1001L), "model", load("epm_model", 12L), "bizmodel", load("eb_businessmodel", 42L),
                "dimension", "Entity", "member", load("epm_entitymembertree", 55L));
        save("eb_rptscheme", 61L, "name", "年度预算方案");
        save("eb_tasklist", 62L, "name", "月度编报任务");
        save("eb_templatemodel", 71L, "name", "利润表");
        save("eb_templatemodel", 72L, "name", "资产负债表");
        save("eb_templatemodel", 73L, "name", "现金流量表");
        // Processes 81, 82 and 83 are the only ones listed in bills, by 91, 92 and 93 in that
        // order.
        save("eb_reportprocess", 81L, "name", "利润表-华东", "status", "A");
        save("eb_reportprocess", 82L, "name", "资产负债表-华南", "status", "B");
        save("eb_reportprocess", 83L, "name", "现金流量表-华东", "status", "B");
        bill(91L, "AB-001", "A", 11L, 1001L, 52L, 61L, 71L, 81L);
        bill(92L, "AB-002", "B", 11L, 1002L, 53L, 62L, 72L, 82L);
        // After bill 93 is saved, it gains centralorg 53 and is saved again, so it is the only
        // bill with a centralized org.
        DynamicObject central = bill(93L, "AB-003", "B", 11L, 1001L, 52L, 61L, 73L, 83L);
        central.set("centralorg", load("epm_entitymembertree", 53L));
        SaveServiceHelper.save(new DynamicObject[]{central});
        // Bills 94 to 98 carry no process, so their entry row keeps a null rptprocess.
        bill(94L, "AB-004", "E", 11L, 1001L, 52L, 61L, 72L, null);
        bill(95L, "AB-005", "C", 11L, 1002L, 53L, 62L, 71L, null);
        bill(96L, "AB-006", "B", 12L, 1003L, 55L, 61L, 71L, null);
        bill(97L, "AB-007", "B", 12L, 1003L, 54L, 61L, 72L, null);
        bill(98L, "AB-008", "B", 11L, 1001L, 53L, 61L, 73L, null);
        // Bill 92 gets two workflow tasks, for users 1001 and 1003, keyed by the bill id as a
        // string.
        save("wf_task", 101L, "businesskey", "92", "userid", 1001L);
        save("wf_task", 102L, "businesskey", "92", "userid", 1003L);
        // History comments: a submit on bill 92 by user 1002, and an approve decision on bill 95
        // by user 1001.
        save("wf_hicomment", 103L, "businesskey", "92", "userid", 1002L, "resultnumber", "submit");
        save("wf_hicomment", 104L, "businesskey", "95", "userid", 1001L, "decisiontype", "approve");
        // One failed examine result for model 11, org 52 and template 71, the same model, org and
        // template as bill 91.
        save("eb_examineresult", 105L, "model", 11L, "org", 52L, "period", "FY2026", "template", 71L, "examine", "利润勾稽校验", "pass", false);
    }

    /** An approve bill of period FY2026 with one report; a null process leaves the row as an old bill had it. */
    static DynamicObject bill(Long id, String billNo, String status, Long model, Long creator, Long org, Long source, Long template, Long process) {
        // Builds the single entry row first, so the bill is saved together with it.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("eb_approvebill_entry");
        row.set("tempid", load("eb_templatemodel", template));
        row.set("rptprocess", process == null ? null : load("eb_reportprocess", process));
        // Source id 61 is loaded from "eb_rptscheme" and any other id from "eb_tasklist". So bills
        // from source 62 point at the task list, and every other bill points at the scheme.
        // sourcename and handlertext start as empty strings.
        DynamicObject bill = save("eb_approvebill", id, "billno", billNo, "billstatus", status, "modelid", load("epm_model", model),
                "createrid", load("bos_user", creator), "eborgid", load("epm_entitymembertree", org), "dim_period", "FY2026",
                "source", load(source == 61L ? "eb_rptscheme" : "eb_tasklist", source), "sourcename", "", "handlertext", "");
        // save has already stored the bill, so the entry row is added afterwards and the bill is
        // saved a second time.
        bill.getDynamicObjectCollection("entryentity").add(row);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    static void runLists() {
        System.out.println("== approve-bill list of 张三, model M01");
        // Opens the list as user 1001 on model 11. Each print below shows the rows after a
        // refresh, so the tab and filter changes take effect before printing.
        ListView list = listView(new ApproveBillListPlugin(), 11L);
        print("all tab", list);
        list.tab.setCurrentTab("tabpageap_wait");
        list.refresh();
        print("wait tab", list);
        list.tab.setCurrentTab(null);
        // The quick-search filter is built with the ftlike operator on handler.name. Clearing it
        // and refreshing brings back the unfiltered list.
        list.filterValues.add(new QFilter("1", "ftlike", "handler.name#张三"));
        list.refresh();
        print("quick search for next auditor 张三", list);
        list.filterValues.clear();
        list.refresh();
        System.out.println("model picker limited to: " + list.openModelPicker().get(0).getValue());

        System.out.println("== submit AB-001 from the list");
        // Selecting AB-001 before the operation makes bill 91 the target. Loading bill 91 and
        // process 81 afterwards shows the statuses saved by the submit.
        list.select("AB-001");
        list.invokeOperation("submit");
        System.out.println("success pks: " + list.lastResult.getSuccessPkIds() + ", AB-001 status=" + load("eb_approvebill", 91L).getString("billstatus")
                + ", report 利润表-华东 status=" + load("eb_reportprocess", 81L).getString("status"));
        print("all tab after the submit", list);

        System.out.println("== toolbar actions");
        list.click("btn_audit");
        // The button opens a form, and closing the last opened form with "true" feeds that value
        // back to the list.
        list.closeForm(list.forms.get(list.forms.size() - 1), "true");
        list.select("AB-002");
        list.click("btn_exportdata");
        list.closeForm(list.forms.get(list.forms.size() - 1), "exported");
        list.click("exportdownloadlist");
        // Both bills stay selected for the examine check and the two clicks that follow.
        list.select("AB-001", "AB-002");
        list.click("examinecheck");
        list.click("updata");
        // The second click repeats the first, so its output shows the same action run again on the
        // same list state.
        list.click("updata");

        System.out.println("== model M02 is in admin mode and 张三 does not manage it");
        // Model 12 has adminmode set, and user 1001 has no model permission entry for it.
        ListView admin = listView(new ApproveBillListPlugin(), 12L);
        admin.click("btn_delete");
        admin.click("exportdownloadlist");
        admin.clickBillLink(96L);

        System.out.println("== manage list of 张三, model M02 (not managed; reads 北方公司)");
        ListView manage = listView(new ApproveBillListManagePlugin(), 12L);
        // Searches the manage list with model 12 only; user 1001's sole member permission there is
        // member 55.
        manage.search(List.of(12L));
        print("manage list", manage);
    }

    /**
     * Every list opens over "eb_approvebill" with the same fields. The "model" custom parameter is
     * set before open, so the plugin can read it while the view opens.
     */
    static ListView listView(AbstractListPlugin plugin, Long model) {
        ListView view = new ListView(plugin, "eb_approvebill", "id", "billno", "billstatus", "modelid", "eborgid", "createrid", "centralorg",
                "source", "sourcename", "handlertext", "entryentity.tempid");
        view.showParameter.setCustomParam("model", model);
        view.open();
        return view;
    }

    static void print(String title, ListView view) {
        System.out.println(title + ":");
        // reportTypes is read by the same index as rows, so the two lists must stay the same
        // length and order.
        for (int i = 0; i < view.rows.size(); i++) {
            DynamicObject row = view.rows.get(i);
            System.out.println("  " + row.getString("billno") + " status=" + row.getString("billstatus") + " next auditor=" + row.getString("handlertext")
                    + " source=" + row.getString("sourcename") + " report type=" + view.reportTypes.get(i));
        }
    }

    /**
     * Upserts a record. It loads it by id, or creates it with that id when none exists, then
     * applies values as name and value pairs before saving. values must alternate field name and
     * value; an odd count runs past the end of the array.
     */
    static DynamicObject save(String entity, Long id, Object... values) {
        DynamicObject object = load(entity, id);
        if (object == null) {
            object = BusinessDataServiceHelper.newDynamicObject(entity);
            object.set("id", id);
        }
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    static DynamicObject load(String entity, Long id) {
        // A new, unsaved object of the entity supplies its data entity type, because only the
        // entity name is known here.
        return BusinessDataServiceHelper.loadSingle(id, BusinessDataServiceHelper.newDynamicObject(entity).getDataEntityType());
    }

    static void sql(DBRoute route, String sql) {
        // Runs the statement with no bound parameters, so any values must be written into the SQL
        // text.
        DB.execute(route, sql, new Object[0]);
    }
}
