package rensato.com.runtai.view.mine.child.bean;

/** Plain answer of deleteUserIdAddress, deleteOrder, confirmReceipt and delayedReceipt. */
public class DeleteAddressDataBean {
    /**
     * Four calls share this class, so changing it changes how all four answers are read.
     */
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
