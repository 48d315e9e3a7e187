/*
 * Mirrors the version answer: a status code and a list of entries, each with a version number. The
 * version is kept as unparsed text, so any comparison happens in the caller.
 */
package rensato.com.runtai.view.splash.bean;

import java.util.List;

/** Answer of /mall/admin/queryVersion. */
public class VersionDataBean {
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
        private String versionNumber;

        public String getVersionNumber() {
            return versionNumber;
        }

        public void setVersionNumber(String versionNumber) {
            this.versionNumber = versionNumber;
        }
    }
}
