// Stand-in for the host platform's OperateErrorInfo: one message of an operation's result.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {

    private String errorLevel;
    private String message;
    private Object pkValue;

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }
}
