/*
 * Mirrors a login answer: a numeric status code, a message, and data read as one plain string.
 * When the answer carries no data field, getData returns null.
 */
package rensato.com.runtai.view.mine.child.bean;

/** Answer of /mall/login/registerPwd; data is the token. */
public class RegisterForPasswordDataBean {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
