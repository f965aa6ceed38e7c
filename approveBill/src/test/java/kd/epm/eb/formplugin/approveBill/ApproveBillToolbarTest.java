/*
 * Tests the list toolbar buttons for batch approval, export, audit check and the upgrade of old
 * data, as user 1 on model 10 of the Fixture. click presses an item and returns the last message
 * shown, or an empty string when none was shown.
 */
package kd.epm.eb.formplugin.approveBill;

import static kd.epm.eb.formplugin.approveBill.Fixture.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApproveBillToolbarTest {

    ListView list;

    @BeforeEach
    void seed() {
        Fixture.seed();
        list = Fixture.open(new ApproveBillListPlugin(), 10L);
    }

    @Test
    void batchApproveNeedsOneModelAndLogsTheConfirmedBills() {
        // A search with no model leaves no single model, so batch approval stops with a tip.
        list.search(List.of());
        assertEquals("tip: 请选择一个体系", click("btn_audit"));
        list.search(List.of(10L));
        list.select("B2");
        click("btn_audit");
        FormShowParameter form = list.forms.get(0);
        assertEquals(List.of("eb_batchapprove", List.of(52L)), List.of(form.getFormId(), form.getCustomParam("billIds")));
        int shown = list.shown.size();
        // A false return is no confirmation and adds no message. The string "true" counts as one:
        // it must clear the selection and write exactly one bos_log row for B2.
        list.closeForm(form, false);
        assertEquals(shown, list.shown.size());
        list.closeForm(form, "true");
        assertEquals("success: 审核成功", last());
        assertTrue(list.billList.getSelectedRows().isEmpty());
        assertEquals(1, QueryServiceHelper.query("bos_log", "opname", new QFilter("opdescription", "=", "审核单据【B2】成功").toArray()).size());
    }

    @Test
    void exportNeedsOneBillAndOpensTheDownloadListWhenDataComesBack() {
        // Nothing selected gives a tip. With B1 selected, the export form gets bill 51; its
        // non-null return opens the download list, and the toolbar item opens it a second time.
        assertEquals("tip: 请选择一行数据", click("btn_exportdata"));
        list.select("B1");
        click("btn_exportdata");
        assertEquals(51L, list.forms.get(0).getCustomParam("bill"));
        list.closeForm(list.forms.get(0), "file");
        click("exportdownloadlist");
        assertEquals(List.of("eb_approvebillexport", "eb_exportdownloadlist", "eb_exportdownloadlist"),
                list.forms.stream().map(FormShowParameter::getFormId).toList());
    }

    @Test
    void examineCheckNamesEachFailingBill() {
        assertEquals("tip: 请选择要执行的数据", click("examinecheck"));
        // Id 99 has no stored bill, so the tip names it by its bill number GONE.
        list.billList.getSelectedRows().add(new ListSelectedRow(99L, "GONE"));
        assertEquals("tip: 单据[GONE]已不存在，请刷新后重试。", click("examinecheck"));
        list.billList.clearSelection();
        // A failed 平衡校验 result for model 10, org 12, period P1 and template 32 matches B2, which
        // uses template 32. B3 is also in org 12 but uses template 31, so it does not match.
        Fixture.save("eb_examineresult", 70L, "model", 10L, "org", 12L, "period", "P1", "template", 32L, "examine", "平衡校验", "pass", false);
        list.select("B2", "B3");
        assertEquals("tip: 审核校验未通过：B2：平衡校验", click("examinecheck"));
        list.billList.clearSelection();
        list.select("B3");
        assertEquals("success: 审核校验通过", click("examinecheck"));
    }

    @Test
    void upgradeGivesOldRowsTheirReportProcessOnce() {
        // B3 (id 53) has template 31 and no process, so it gets a new 利润表 process carrying its
        // status C. A second run finds no such row left and reports failure.
        assertEquals("success: 升级成功", click("updata"));
        assertEquals(List.of("利润表", "C"), List.of(
                load("eb_approvebill", 53L).getString("entryentity.rptprocess.name"), load("eb_approvebill", 53L).getString("entryentity.rptprocess.status")));
        assertEquals("tip: 升级失败,无旧数据或查看日志", click("updata"));
    }

    private String click(String item) {
        list.click(item);
        return last();
    }

    private String last() {
        return list.shown.isEmpty() ? "" : list.shown.get(list.shown.size() - 1);
    }
}
