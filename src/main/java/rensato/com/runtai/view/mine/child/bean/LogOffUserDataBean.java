package rensato.com.runtai.view.mine.child.bean;

/** Answer of /mall/user/deleteUer. */
public class LogOffUserDataBean {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
