/*
 * Execution types for examine checks; its only constant is CheckInList.
 */
package kd.epm.eb.common.examine.enums;

public enum ExamineExecTypeEnum {
    CheckInList
}
