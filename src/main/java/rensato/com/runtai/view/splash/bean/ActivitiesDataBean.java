/*
 * Mirrors the advert answer: a status code and a list of entries, each holding only a picture URL.
 * The list stays null when the answer has none.
 */
package rensato.com.runtai.view.splash.bean;

import java.util.List;

/** Answer of /mall/CreateStartup/queryList: the start-up advert. */
public class ActivitiesDataBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String picUrl;

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }
    }
}
