/*
 * Models the upload-token answer as two levels. The outer object holds only data, and the nested
 * DataBean carries the token and bucket URL as strings. getData stays null when the answer has no
 * data object.
 */
package rensato.com.runtai.view.mine.child.bean;

/** Answer of /mall/qiniu/upload: an upload token and the bucket URL. */
public class QiNiuTokenDataBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String token;
        private String bucketUrl;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getBucketUrl() {
            return bucketUrl;
        }

        public void setBucketUrl(String bucketUrl) {
            this.bucketUrl = bucketUrl;
        }
    }
}
