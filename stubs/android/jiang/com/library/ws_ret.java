/*
 * Stand-in for the unpublished android.jiang.com.library HTTP helper, written from this app's calls:
 * the server's answer envelope ({"code", "msg", "data"}) with the whole body kept as JSON text.
 */
package android.jiang.com.library;

public class ws_ret {

    private final int code;
    private final String msg;
    private final String json;

    public ws_ret(int code, String msg, String json) {
        this.code = code;
        this.msg = msg;
        this.json = json;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getJson() {
        return json;
    }
}
