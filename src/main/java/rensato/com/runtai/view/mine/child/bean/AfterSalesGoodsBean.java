/*
 * Holds one after-sales list row as plain mutable fields, with numeric values in primitive form so
 * that none of them can be null and each reads 0 or 0.0 when never set. It overlaps with
 * AfterSalesDetailDataBean.DataBean but adds the order item id, member username, brand and list
 * price, and it uses String for the express name and handling note where the detail reply uses
 * Object.
 */
package rensato.com.runtai.view.mine.child.bean;

/** One row of the after-sales list. */
public class AfterSalesGoodsBean {
    /**
     * orderItemId is an int that defaults to 0, so a row built without it carries 0 rather than an
     * absent marker.
     */
    private int orderItemId;
    private String orderSn;
    private String createTime;
    private String memberUsername;
    private String productPic;
    private String productName;
    private String productBrand;
    private String productAttr;
    /**
     * productPrice and productRealPrice are kept apart and neither is computed from the other; the
     * bean does no rounding, so a sum like 0.1 + 0.2 keeps its binary double error
     * (0.30000000000000004) until it is formatted.
     */
    private double productPrice;
    private double productRealPrice;
    private int productCount;
    /**
     * returnAmount is a primitive double here; filling it from the detail reply's nullable Double
     * needs a null check first, because unboxing null throws NullPointerException.
     */
    private double returnAmount;
    private int status;
    /**
     * type is an int here but an Integer in the detail reply, so a missing type becomes 0 only if
     * the copying code chooses that.
     */
    private int type;
    private String reason;
    private String description;
    private String proofPics;
    private String expressName;
    private String handleNote;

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

    public double getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(double returnAmount) {
        this.returnAmount = returnAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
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

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public String getHandleNote() {
        return handleNote;
    }

    public void setHandleNote(String handleNote) {
        this.handleNote = handleNote;
    }
}
