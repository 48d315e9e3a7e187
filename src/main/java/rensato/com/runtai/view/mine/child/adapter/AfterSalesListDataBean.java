/*
 * Maps a paged answer onto nested plain objects. The outer class holds a code and a DataBean;
 * DataBean holds a total count and a list of RowsBean, one per after-sales entry. No class here
 * holds validation or logic, only private fields with getter and setter pairs. Those pairs follow
 * bean naming, so a bean-based JSON mapper can fill them by field name, and callers read them back
 * the same way.
 */
package rensato.com.runtai.view.mine.child.adapter;

import java.util.List;

/** Answer of /mall/order/queryByReturnOrderList: a page of after-sales requests. */
public class AfterSalesListDataBean {
    /**
     * Unlike AfterSalesDataBean there is no message field here, so only the code and the data are
     * kept.
     */
    private int code;
    /**
     * Stays null until set, so callers must check it before reading total or rows.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The total is stored on its own and is not derived from the size of rows.
         */
        private int total;
        /**
         * Stays null until set; nothing here replaces a missing list with an empty one.
         */
        private List<RowsBean> rows;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * One after-sales entry for an order item, holding product details, price fields, a count
         * and the handling fields.
         */
        public static class RowsBean {
            private int orderItemId;
            private String orderSn;
            private String createTime;
            private String memberUsername;
            private String productPic;
            private String productName;
            private String productBrand;
            private String productAttr;
            /**
             * Both prices are plain doubles with no currency or rounding applied here.
             */
            private double productPrice;
            private double productRealPrice;
            /**
             * An omitted count stays at the int default of 0.
             */
            private int productCount;
            /**
             * Fields typed as Object take whatever value the mapper produces, such as a number, a
             * string or null, so callers must check the runtime type before use.
             */
            private Object returnAmount;
            /**
             * If the answer omits the status, it stays 0 and cannot be told apart from an explicit
             * 0.
             */
            private int status;
            private Object type;
            private String reason;
            private String description;
            /**
             * The proof pictures are held as a single string, not a list.
             */
            private String proofPics;
            private Object expressName;
            private Object handleNote;

            public int getOrderItemId() {
                return orderItemId;
            }

            public void setOrderItemId(int orderItemId) {
                this.orderItemId = orderItemId;
            }

            public String getOrderSn() {
                return orderSn;
            }

            public void setOrderSn(String orderSn) {
                this.orderSn = orderSn;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getMemberUsername() {
                return memberUsername;
            }

            public void setMemberUsername(String memberUsername) {
                this.memberUsername = memberUsername;
            }

            public String getProductPic() {
                return productPic;
            }

            public void setProductPic(String productPic) {
                this.productPic = productPic;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public String getProductBrand() {
                return productBrand;
            }

            public void setProductBrand(String productBrand) {
                this.productBrand = productBrand;
            }

            public String getProductAttr() {
                return productAttr;
            }

            public void setProductAttr(String productAttr) {
                this.productAttr = productAttr;
            }

            public double getProductPrice() {
                return productPrice;
            }

            public void setProductPrice(double productPrice) {
                this.productPrice = productPrice;
            }

            public double getProductRealPrice() {
                return productRealPrice;
            }

            public void setProductRealPrice(double productRealPrice) {
                this.productRealPrice = productRealPrice;
            }

            public int getProductCount() {
                return productCount;
            }

            public void setProductCount(int productCount) {
                this.productCount = productCount;
            }

            public Object getReturnAmount() {
                return returnAmount;
            }

            public void setReturnAmount(Object returnAmount) {
                this.returnAmount = returnAmount;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public Object getType() {
                return type;
            }

            public void setType(Object type) {
                this.type = type;
            }

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getProofPics() {
                return proofPics;
            }

            public void setProofPics(String proofPics) {
                this.proofPics = proofPics;
            }

            public Object getExpressName() {
                return expressName;
            }

            public void setExpressName(Object expressName) {
                this.expressName = expressName;
            }

            public Object getHandleNote() {
                return handleNote;
            }

            public void setHandleNote(Object handleNote) {
                this.handleNote = handleNote;
            }
        }
    }
}
