/*
 * Serializable row holder that fastjson fills from the cart list reply through GoodsBeanDataBen.
 * CartFragment reads and edits it, and copies the checked rows into OrderGoodsBean at settle time.
 */
package rensato.com.runtai.view.cart.bean;

import java.io.Serializable;

/** One goods row: a cart row, or an item of an order. */
public class GoodsBean implements Serializable {
    private String goodsName;
    /**
     * Unit price; showTotalPrice multiplies it by goodCount for each checked row.
     */
    private double goodsPrice;
    private String goodsPic;
    /**
     * Row quantity. CartFragment writes it only after updateCart is accepted, never straight from
     * the edit box.
     */
    private int goodCount;
    private String specName;
    private String specValue;
    /**
     * Upper bound for the quantity typed in the cart and for the enabled state of the plus button.
     */
    private int stock;
    /**
     * Client-side check state. getCartList sets it on every fetched row from the ids checked
     * before, so whatever the reply holds for it is overwritten.
     */
    private boolean selected;
    private int productId;
    /**
     * Cart row id, separate from productId. It is the key for carrying selection across fetches,
     * is sent as id to updateCart and as ids to deleteCart, and is passed on as cartId.
     */
    private int id;
    private int orderId;
    private int type;
    private boolean offline;
    private boolean invoiced;
    /**
     * Copied unchanged into OrderGoodsBean at settle time, as is usePointLimit.
     */
    private double transfee;
    private int usePointLimit;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getSpecValue() {
        return specValue;
    }

    public void setSpecValue(String specValue) {
        this.specValue = specValue;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isInvoiced() {
        return invoiced;
    }

    public void setInvoiced(boolean invoiced) {
        this.invoiced = invoiced;
    }

    public double getTransfee() {
        return transfee;
    }

    public void setTransfee(double transfee) {
        this.transfee = transfee;
    }

    public int getUsePointLimit() {
        return usePointLimit;
    }

    public void setUsePointLimit(int usePointLimit) {
        this.usePointLimit = usePointLimit;
    }
}
