// Stand-in for the host platform's FormOperate: an operation of a page, its type and option.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {

    private final String type;
    private OperateOption option;

    public FormOperate(String type, OperateOption option) {
        this.type = type;
        this.option = option;
    }

    public String getType() {
        return type;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }
}
