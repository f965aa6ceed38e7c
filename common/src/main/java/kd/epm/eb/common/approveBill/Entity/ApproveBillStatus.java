/*
 * One-letter status codes shared by approval bills ("billstatus") and report processes ("status");
 * getNumber gives the stored value that queries compare against.
 */
package kd.epm.eb.common.approveBill.Entity;

/**
 * 审批单、报表提交过程的状态
 */
public enum ApproveBillStatus {
    SUBMIT("B"),
    REJECT("D"),
    DISCARD("E");

    private final String number;

    ApproveBillStatus(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
