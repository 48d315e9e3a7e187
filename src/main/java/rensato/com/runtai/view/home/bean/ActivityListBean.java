/*
 * Holds one parsed home-banner response: an integer status code and a list of entries, each with a
 * name, picture URL and content URL. Only getter and setter pairs, the shape that bean-style JSON
 * mapping fills and the screens read.
 */
package rensato.com.runtai.view.home.bean;

import java.util.List;

/** Answer of /mall/activity/queryList: the home banner. */
public class ActivityListBean {
    private int code;
    /**
     * Stays null until set, so readers should allow for no list.
     */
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

    /**
     * One banner entry; its three strings are null until set.
     */
    public static class DataBean {
        private String name;
        private String picUrl;
        private String activityContentUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getActivityContentUrl() {
            return activityContentUrl;
        }

        public void setActivityContentUrl(String activityContentUrl) {
            this.activityContentUrl = activityContentUrl;
        }
    }
}
