package rensato.com.runtai.view.mine.child.bean;

/** Answer of addInvoice and updateInvoice. */
public class InvoiceDataBean {
    /**
     * Shared by addInvoice and updateInvoice, so a field added for one shows up, unset, in the
     * other.
     */
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
