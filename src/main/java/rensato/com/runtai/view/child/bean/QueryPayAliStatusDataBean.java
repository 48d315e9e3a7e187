/*
 * Holds only an integer code, and getCode returns 0 until setCode has been called.
 */
package rensato.com.runtai.view.child.bean;

/** Answer of /mall/pay/queryPayAliStatus and /mall/pay/queryPayOrder. */
public class QueryPayAliStatusDataBean {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
