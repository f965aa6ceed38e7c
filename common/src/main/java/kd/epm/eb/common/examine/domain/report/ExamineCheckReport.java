/*
 * Result of examine checks for one bill: its bill number and the names of the examines that
 * failed.
 */
package kd.epm.eb.common.examine.domain.report;

import java.util.List;

/**
 * 一张审批单的审核校验结果
 */
public class ExamineCheckReport {

    private final String billNo;
    private final List<String> failedExamines;

    public ExamineCheckReport(String billNo, List<String> failedExamines) {
        this.billNo = billNo;
        this.failedExamines = failedExamines;
    }

    public String getBillNo() {
        return billNo;
    }

    public List<String> getFailedExamines() {
        return failedExamines;
    }

    public boolean isPassed() {
        // A bill passes only when no examine failed, so failedExamines must not be null.
        return failedExamines.isEmpty();
    }
}
