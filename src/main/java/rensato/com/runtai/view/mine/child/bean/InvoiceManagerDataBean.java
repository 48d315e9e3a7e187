/*
 * Models the invoice-list reply as a status code and a list of DataBean entries whose fields
 * mirror InvoiceDataDataBean, which, unlike these entries, is Serializable.
 */
package rensato.com.runtai.view.mine.child.bean;

import java.util.List;

/** Answer of /mall/user/queryListInvoice. */
public class InvoiceManagerDataBean {
    private int code;
    /**
     * data is returned as the stored list itself and may be null when never set, so check it
     * before iterating.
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

    public static class DataBean {
        private int id;
        private int userId;
        /**
         * type is stored unchecked and reads 0 when missing; userId is likewise kept without being
         * compared to any current user.
         */
        private int type;
        private String titleName;
        private String creditCode;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitleName() {
            return titleName;
        }

        public void setTitleName(String titleName) {
            this.titleName = titleName;
        }

        public String getCreditCode() {
            return creditCode;
        }

        public void setCreditCode(String creditCode) {
            this.creditCode = creditCode;
        }
    }
}
