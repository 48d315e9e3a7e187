/*
 * Describes one goods line as a flat set of fields: name, picture, price, count, chosen spec,
 * stock, limits, fee, and the product, spec and cart ids. Implementing Serializable lets an
 * instance travel in an Intent extra or a Bundle. Every field is a primitive or a String, so the
 * whole object serializes without extra work.
 */
package rensato.com.runtai.view.child.bean;

import java.io.Serializable;

/** One goods line handed to the confirm-order screen. */
public class OrderGoodsBean implements Serializable {
    private String goodsName;
    private String picUrl;
    /**
     * goodsPrice and count are stored separately; no total is kept or computed in this class.
     */
    private double goodsPrice;
    private int count;
    private String specName;
    private String specValue;
    /**
     * stock is a plain int held in this line, so it keeps whatever value was set and never follows
     * later stock changes.
     */
    private int stock;
    private int usePointLimit;
    private double transfee;
    private int productId;
    /**
     * sp1Id and sp2Id are separate ints that default to 0 when not set.
     */
    private int sp1Id;
    private int sp2Id;
    private int cartId;
    /**
     * Defaults to false like any unset boolean, so a line built without setCartOrder reads as not
     * a cart order. cartId is likewise 0 until set.
     */
    private boolean cartOrder;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public int getUsePointLimit() {
        return usePointLimit;
    }

    public void setUsePointLimit(int usePointLimit) {
        this.usePointLimit = usePointLimit;
    }

    public double getTransfee() {
        return transfee;
    }

    public void setTransfee(double transfee) {
        this.transfee = transfee;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getSp1Id() {
        return sp1Id;
    }

    public void setSp1Id(int sp1Id) {
        this.sp1Id = sp1Id;
    }

    public int getSp2Id() {
        return sp2Id;
    }

    public void setSp2Id(int sp2Id) {
        this.sp2Id = sp2Id;
    }

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public boolean isCartOrder() {
        return cartOrder;
    }

    public void setCartOrder(boolean cartOrder) {
        this.cartOrder = cartOrder;
    }
}
