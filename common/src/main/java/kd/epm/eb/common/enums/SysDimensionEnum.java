/*
 * System dimension numbers; Entity maps to "Entity", the dimension value stored in member
 * permission rows.
 */
package kd.epm.eb.common.enums;

public enum SysDimensionEnum {
    Entity("Entity");

    private final String number;

    SysDimensionEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
