/*
 * Mutable bean with a no-arg constructor and setters, so a JSON parser can fill the status code
 * and the raw data string.
 */
package rensato.com.runtai.pay;

/**
 * 支付下单接口的返回：支付宝时 data 为订单串，微信时 data 为 PayWXData 的JSON文本
 */
public class PayBean {

    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
