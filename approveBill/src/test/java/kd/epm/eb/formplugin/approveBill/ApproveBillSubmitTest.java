/*
 * Tests the submit operation of the approve-bill list on Fixture data, as user 1 with model 10. It
 * covers what a successful submit writes to the bill and its report process, how rejected and
 * already-submitted reports are handled, which selections are refused with a tip, and the message
 * after a bill form closes. The submit helper refreshes, reselects the given bill numbers, invokes
 * submit and returns the last message shown, or an empty string.
 */
package kd.epm.eb.formplugin.approveBill;

import static kd.epm.eb.formplugin.approveBill.Fixture.load;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApproveBillSubmitTest {

    ListView list;

    @BeforeEach
    void seed() {
        Fixture.seed();
        list = Fixture.open(new ApproveBillListPlugin(), 10L);
    }

    @Test
    void submitRecordsTheReportsOrgAndAuditTypeAndAddsReminders() {
        OperateOption option = new OperateOption();
        // remindMes is a JSON array of strings; its first entry is expected back as the first
        // error info of the result.
        option.setVariableValue("remindMes", "[\"请注意期间\"]");
        list.select("B1");
        list.doOperation("submit", option);
        assertEquals(List.of(51L), list.lastResult.getSuccessPkIds());
        DynamicObject bill = load("eb_approvebill", 51L);
        // B1 had no org and afterwards holds 11, the model-10 org whose parent is 0; its status is
        // B and its audit type 0.
        assertEquals(List.of("B", 11L, "0"), List.of(bill.getString("billstatus"), bill.getLong("eborgid"), bill.getString("audittype")));
        DynamicObject process = load("eb_reportprocess", 41L);
        // Process 41 moves from A to B and now points back at bill 51.
        assertEquals(List.of("B", 51L), List.of(process.getString("status"), process.getLong("approvebill.id")));
        assertEquals("true", option.getVariables().get("fromApprove"));
        assertEquals("请注意期间", list.lastResult.getAllErrorInfo().get(0).getMessage());
    }

    @Test
    void aRejectedBillResubmitsItsRejectedReports() {
        // Process 43 is in B10's own entry row and is linked to B10, so resubmitting B10 succeeds
        // and moves 43 from D to B.
        Fixture.bill(60L, "B10", "D", 10L, 1L, 12L, 30L, 31L, 43L);
        Fixture.save("eb_reportprocess", 43L, "approvebill", load("eb_approvebill", 60L));
        submit("B10");
        assertEquals(List.of(60L), list.lastResult.getSuccessPkIds());
        assertEquals("B", load("eb_reportprocess", 43L).getString("status"));
    }

    @Test
    void reportsSubmittedThroughAnotherBillAreConfirmedAndDroppedOnYes() {
        // B8 uses process 42, which is already in status B and linked to B2. Submit therefore
        // first asks for confirmation and leaves B8 in status A.
        Fixture.bill(58L, "B8", "A", 10L, 1L, 12L, 30L, 32L, 42L);
        assertEquals("confirm: 当前选择审批单包含的资产表-东区，本次提交将不再重复提交，请知悉", submit("B8"));
        assertEquals("A", load("eb_approvebill", 58L).getString("billstatus"));
        list.answerConfirm(MessageBoxResult.No);
        // No keeps B8's entry row; Yes removes it.
        assertEquals(1, load("eb_approvebill", 58L).getDynamicObjectCollection("entryentity").size());
        submit("B8");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(0, load("eb_approvebill", 58L).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void refusesBillsWithoutReportsOverlappingBillsAndUndealtRejections() {
        // B8 has no entry rows, and B9 uses process 41 like B1. B10 has rejected process 44 linked
        // to it, although 44 is not in its entry rows.
        Fixture.bill(58L, "B8", "A", 10L, 1L, 12L, 30L, null, null);
        Fixture.bill(59L, "B9", "A", 10L, 1L, 12L, 30L, 31L, 41L);
        Fixture.bill(60L, "B10", "D", 10L, 1L, 12L, 30L, 31L, 43L);
        Fixture.save("eb_reportprocess", 43L, "approvebill", load("eb_approvebill", 60L));
        Fixture.save("eb_reportprocess", 44L, "approvebill", load("eb_approvebill", 60L));
        assertEquals("tip: 审批单B8中不存在未提交的报表，不允许提交", submit("B8"));
        assertEquals("tip: 当前选择审批单报表存在交集，请检查。", submit("B1", "B9"));
        assertEquals("tip: 提交失败，当前单据存在如下未处理完成的驳回报表：\r\n资产表-驳回", submit("B10"));
        // None of the refused submits reaches the operation, so no result is recorded.
        assertEquals(null, list.lastResult);
    }

    @Test
    void aBillFormClosingWithSuccessTellsSo() {
        // Opening B1 through its link and closing that form with "success" must show the submit
        // success message.
        list.clickBillLink(51L);
        list.closeForm(list.forms.get(0), "success");
        assertEquals("success: 提交成功", list.shown.get(list.shown.size() - 1));
    }

    private String submit(String... billNos) {
        list.refresh();
        list.billList.clearSelection();
        list.select(billNos);
        list.invokeOperation("submit");
        return list.shown.isEmpty() ? "" : list.shown.get(list.shown.size() - 1);
    }
}
