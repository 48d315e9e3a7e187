/*
 * Event object that carries the WeChat pay result code, which is fixed at construction.
 */
package rensato.com.runtai.pay;

/**
 * 微信支付结果事件，errCode 0 为支付成功
 */
public class EventPay {

    private int errCode;

    public EventPay(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
