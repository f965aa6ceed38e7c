// Stand-in for the host platform's ApiResult: the data and message an open API returns.
package kd.bos.entity.api;

public class ApiResult {

    private Object data;
    private String message;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ApiResult{data=" + data + ", message=" + message + "}";
    }
}
