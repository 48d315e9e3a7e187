/*
 * Keeps only the reply's status code; any other reply content is not retained.
 */
package rensato.com.runtai.view.mine.child.bean;

/** Answer of /mall/user/updateInvoice with isValid=F. */
public class InvoiceDeleteDataBean {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
