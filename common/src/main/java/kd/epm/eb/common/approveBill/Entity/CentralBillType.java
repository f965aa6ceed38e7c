/*
 * Type code of a centralized approval bill; its only constant, Child, maps to the stored code "2".
 */
package kd.epm.eb.common.approveBill.Entity;

/**
 * 中心化审批单类型
 */
public enum CentralBillType {
    Child("2");

    private final String number;

    CentralBillType(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
