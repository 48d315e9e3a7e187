/*
 * Wraps the tracking reply as a code, a message and a list of LogisticsInfoBean steps; the list is
 * stored and returned as is, so this class never reorders it.
 */
package rensato.com.runtai.view.mine.child.bean;

import java.util.List;

/** Answer of /mall/order/queryLogistics: the parcel's tracking steps, newest first. */
public class LogisticsDataBean {
    private int code;
    private String msg;
    private List<LogisticsInfoBean> data;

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

    public List<LogisticsInfoBean> getData() {
        return data;
    }

    public void setData(List<LogisticsInfoBean> data) {
        this.data = data;
    }
}
