/*
 * Application codes, "eb" and "bgm", read through getAppnum.
 */
package kd.epm.eb.common.enums;

public enum ApplicationTypeEnum {
    EB("eb"),
    BGM("bgm");

    private final String appnum;

    ApplicationTypeEnum(String appnum) {
        this.appnum = appnum;
    }

    public String getAppnum() {
        return appnum;
    }
}
