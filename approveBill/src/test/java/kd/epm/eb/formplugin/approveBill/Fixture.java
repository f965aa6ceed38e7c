/*
 * Seeds the shared test data and opens list views for the tests in this package. seed clears the
 * entity store, sets user 1 as current and writes the model-permission rows with plain SQL. It
 * then saves users, models, orgs, a member permission, sources, templates, report processes, seven
 * bills, workflow tasks and comments. save and bill write by id, so calling them on an existing id
 * changes that record instead of adding one; tests use this to add or adjust data after seed.
 */
package kd.epm.eb.formplugin.approveBill;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.list.ListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * User 1 manages model 10; model 20 is in admin mode, managed by user 2, and user 1 reads its org 22 only.
 */
final class Fixture {

    static void seed() {
        EntityStore.clear();
        RequestContext.get().setCurrUserId(1L);
        // The deletes run before the inserts so each seed starts these two tables from the same
        // rows.
        DB.execute(DBRoute.of("epm"), "delete from t_eb_modelperm; delete from t_eb_modelpermentry;"
                + " insert into t_eb_modelperm values (1, 10), (2, 20); insert into t_eb_modelpermentry values (1, 1), (2, 2)", new Object[0]);
        save("bos_user", 1L, "name", "甲");
        save("bos_user", 3L, "name", "丙");
        save("epm_model", 10L, "adminmode", false);
        save("epm_model", 20L, "adminmode", true);
        save("eb_businessmodel", 21L, "model", load("epm_model", 20L));
        // Org 11 is the root of model 10 (parent 0) with child 12; model 20 has two roots, 22 and
        // 23.
        save("epm_entitymembertree", 11L, "name", "总部", "model", load("epm_model", 10L), "parent", 0L);
        save("epm_entitymembertree", 12L, "name", "东区", "model", load("epm_model", 10L), "parent", 11L);
        save("epm_entitymembertree", 22L, "name", "北区", "model", load("epm_model", 20L), "parent", 0L);
        save("epm_entitymembertree", 23L, "name", "南区", "model", load("epm_model", 20L), "parent", 0L);
        // Gives user 1 the Entity member 22 in model 20, the one org of that model user 1 reads.
        save("eb_memberperm", 24L, "user", load("bos_user", 1L), "model", load("epm_model", 20L), "bizmodel", load("eb_businessmodel", 21L),
                "dimension", "Entity", "member", load("epm_entitymembertree", 22L));
        save("eb_userselect", 25L, "user", load("bos_user", 1L), "model", null);
        save("eb_rptscheme", 30L, "name", "方案");
        save("eb_tasklist", 33L, "name", "任务");
        save("eb_templatemodel", 31L, "name", "利润表");
        save("eb_templatemodel", 32L, "name", "资产表");
        save("eb_reportprocess", 41L, "name", "利润表-东区", "status", "A");
        // Process 42 starts in status B, 43 and 44 in D. Their approvebill links are set further
        // down or by the tests.
        save("eb_reportprocess", 42L, "name", "资产表-东区", "status", "B", "approvebill", null);
        save("eb_reportprocess", 43L, "name", "利润表-驳回", "status", "D", "approvebill", null);
        save("eb_reportprocess", 44L, "name", "资产表-驳回", "status", "D", "approvebill", null);
        // Argument order: id, bill number, status, model, creator, org, source, template, report
        // process.
        bill(51L, "B1", "A", 10L, 1L, null, 30L, 31L, 41L);
        bill(52L, "B2", "B", 10L, 2L, 12L, 33L, 32L, 42L);
        bill(53L, "B3", "C", 10L, 2L, 12L, 30L, 31L, null);
        bill(54L, "B4", "E", 10L, 1L, 12L, 30L, 31L, null);
        bill(55L, "B5", "B", 20L, 3L, 22L, 30L, 31L, null);
        bill(56L, "B6", "B", 20L, 3L, 23L, 30L, 31L, null);
        bill(57L, "B7", "B", 10L, 2L, 12L, 30L, 32L, null);
        // B3's central org is set after creation because bill always resets centralorg to null.
        save("eb_approvebill", 53L, "centralorg", load("epm_entitymembertree", 12L));
        // The link to B2 is made only after B2 is saved, since the value is the loaded bill
        // object.
        save("eb_reportprocess", 42L, "approvebill", load("eb_approvebill", 52L));
        // Open tasks on B2 for users 1 and 3, a submit comment by user 2 on B2 and an approve
        // decision by user 1 on B3, each keyed by the bill id as text.
        save("wf_task", 61L, "businesskey", "52", "userid", 1L);
        save("wf_task", 62L, "businesskey", "52", "userid", 3L);
        save("wf_hicomment", 63L, "businesskey", "52", "userid", 2L, "resultnumber", "submit");
        save("wf_hicomment", 64L, "businesskey", "53", "userid", 1L, "decisiontype", "approve");
    }

    /**
     * Writes a bill whose reference fields are loaded by id, so a null org gives a null eborgid.
     * Source 30 is read as eb_rptscheme and any other source id as eb_tasklist.
     */
    static DynamicObject bill(Long id, String billNo, String status, Long model, Long creator, Long org, Long source, Long template, Long process) {
        DynamicObject bill = save("eb_approvebill", id, "billno", billNo, "billstatus", status, "modelid", load("epm_model", model),
                "createrid", load("bos_user", creator), "eborgid", load("epm_entitymembertree", org), "dim_period", "P1",
                "source", load(source == 30L ? "eb_rptscheme" : "eb_tasklist", source), "sourcename", "", "handlertext", "", "centralorg", null);
        // Clears existing entry rows so rewriting an id leaves at most one row instead of
        // appending; a null template leaves the bill with none.
        bill.getDynamicObjectCollection("entryentity").clear();
        if (template != null) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("eb_approvebill_entry");
            row.set("tempid", load("eb_templatemodel", template));
            // A null process leaves rptprocess empty, which is the state the upgrade looks for.
            row.set("rptprocess", load("eb_reportprocess", process));
            bill.getDynamicObjectCollection("entryentity").add(row);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /**
     * Loads the record by id or creates it with that id, then applies the name/value pairs of
     * values in order. Each even index must hold a String name; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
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
        // A null id gives null without a lookup, so callers can pass optional references straight
        // into set.
        return id == null ? null : BusinessDataServiceHelper.loadSingle(id, EntityMetadataCache.getDataEntityType(entity));
    }

    static ListView open(AbstractListPlugin plugin, Long model) {
        ListView view = new ListView(plugin, "eb_approvebill", "id", "billno", "billstatus", "modelid", "eborgid", "createrid", "centralorg",
                "source", "sourcename", "handlertext", "entryentity.tempid");
        // A null model leaves the parameter null, the no-model case in the tests.
        view.showParameter.setCustomParam("model", model);
        view.open();
        return view;
    }

    static List<String> billNos(ListView view) {
        // Sorted so that assertions do not depend on row order.
        return view.rows.stream().map(row -> row.getString("billno")).sorted().collect(Collectors.toList());
    }
}
