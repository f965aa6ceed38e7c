/*
 * Turns the per-bill audit check reports into one notification. A success message shows when no
 * report failed; otherwise a tip names each failed bill with its failed rules.
 */
package kd.epm.eb.formplugin.approveBill;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.enums.ExamineExecTypeEnum;

/**
 * 审核校验结果的展示
 */
public class CommitExaminCheck {

    public void handleCheckReport(List<ExamineCheckReport> reports, IFormView view, String callBackId, AbstractFormPlugin plugin,
                                  ExamineExecTypeEnum execType) {
        // A failed bill gives e.g. "B2：平衡校验": rule names are joined with 、 and bills with ；. No
        // failed reports, including an empty list, give an empty string and so the success
        // message.
        String failed = reports.stream().filter(report -> !report.isPassed())
                .map(report -> report.getBillNo() + "：" + String.join("、", report.getFailedExamines())).collect(Collectors.joining("；"));
        if (failed.isEmpty()) {
            view.showSuccessNotification(ResManager.loadKDString("审核校验通过", "CommitExaminCheck_0", "epm-eb-formplugin"));
        } else {
            view.showTipNotification(ResManager.loadKDString("审核校验未通过：%s", "CommitExaminCheck_1", "epm-eb-formplugin", failed));
        }
    }
}
