/*
 * Models the reply for one after-sales request as a code, a message and a single DataBean holding
 * the order, product, amount, status and handling details. The bean stores values exactly as given
 * and parses nothing, so createTime stays a string and proofPics stays one string.
 */
package rensato.com.runtai.view.mine.child.bean;

/** Answer of /mall/order/queryByReturnOrderDetails. */
public class AfterSalesDetailDataBean {
    private int code;
    private String msg;
    /**
     * data is a single object, not a list, and is null until set, so check it before reading any
     * of its fields.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String orderSn;
        private String createTime;
        private String productPic;
        private String productName;
        private String productAttr;
        /**
         * productRealPrice is a primitive double and reads 0.0 when absent, whereas returnAmount
         * below is a Double and can be null.
         */
        private double productRealPrice;
        private int productCount;
        /**
         * Passing returnAmount to AfterSalesGoodsBean.setReturnAmount(double) unboxes it, so a
         * null value throws NullPointerException there; check for null first.
         */
        private Double returnAmount;
        /**
         * status is a plain int with no enumeration here; 0 is both its default and a possible
         * value, so an unset field cannot be told apart from a real 0.
         */
        private int status;
        /**
         * type is a nullable Integer; compare it with equals or unbox it after a null check, since
         * == on two Integer objects compares references outside the small cached range.
         */
        private Integer type;
        private String reason;
        private String description;
        private String proofPics;
        /**
         * expressName, expressSn and handleNote are typed Object, so their runtime type depends on
         * how the bean is filled; check instanceof before casting, since a direct cast to String
         * fails with ClassCastException on any other type.
         */
        private Object expressName;
        private Object expressSn;
        private Object handleNote;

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

        public String getProductAttr() {
            return productAttr;
        }

        public void setProductAttr(String productAttr) {
            this.productAttr = productAttr;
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

        public Double getReturnAmount() {
            return returnAmount;
        }

        public void setReturnAmount(Double returnAmount) {
            this.returnAmount = returnAmount;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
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

        public Object getExpressSn() {
            return expressSn;
        }

        public void setExpressSn(Object expressSn) {
            this.expressSn = expressSn;
        }

        public Object getHandleNote() {
            return handleNote;
        }

        public void setHandleNote(Object handleNote) {
            this.handleNote = handleNote;
        }
    }
}
