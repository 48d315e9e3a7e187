/*
 * Carries only an integer code, which reads 0 until setCode is called.
 */
package rensato.com.runtai.view.child.bean;

/** Answer of /mall/pay/payApp. */
public class OfflinePayDataBean {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
