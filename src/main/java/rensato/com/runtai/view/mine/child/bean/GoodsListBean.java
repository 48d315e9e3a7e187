/*
 * Holds one order together with its goods as a single Serializable value, flattening the header
 * and item data that AllOrderListDataBean keeps in nested classes. Fields are set one by one
 * through setters with no checks, and the time fields are kept as numbers rather than as the
 * Object values of the list reply. With no serialVersionUID declared, the runtime derives one from
 * the class shape, so adding or renaming a field breaks reading previously serialized instances.
 */
package rensato.com.runtai.view.mine.child.bean;

import java.io.Serializable;
import java.util.List;
import rensato.com.runtai.view.cart.bean.GoodsBean;

/** One order of the order lists, with its goods. */
public class GoodsListBean implements Serializable {
    /**
     * Serializing an instance also serializes this list and its GoodsBean elements, so those
     * elements must be Serializable or writing throws NotSerializableException.
     */
    private List<GoodsBean> goodsBeanList;
    private int id;
    private String orderSn;
    private int status;
    private int payType;
    /**
     * goodsTotalPrice, payAmount and freightAmount are independent doubles, and this class never
     * adds or compares them.
     */
    private double goodsTotalPrice;
    private double payAmount;
    private double freightAmount;
    private String createTime;
    private String payTime;
    /**
     * notPayingTime and hasBeenShippedTime are longs that read 0 when unset, so an unset time
     * cannot be told apart from a real zero value.
     */
    private long notPayingTime;
    private long hasBeenShippedTime;
    /**
     * getDataTime is a separate long with no link to the other times; its accessor is
     * getGetDataTime because the field name already starts with get.
     */
    private long getDataTime;
    private boolean delay;
    private String billType;
    private String billContent;
    private String deliverySn;

    public List<GoodsBean> getGoodsBeanList() {
        return goodsBeanList;
    }

    public void setGoodsBeanList(List<GoodsBean> goodsBeanList) {
        this.goodsBeanList = goodsBeanList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public double getGoodsTotalPrice() {
        return goodsTotalPrice;
    }

    public void setGoodsTotalPrice(double goodsTotalPrice) {
        this.goodsTotalPrice = goodsTotalPrice;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public double getFreightAmount() {
        return freightAmount;
    }

    public void setFreightAmount(double freightAmount) {
        this.freightAmount = freightAmount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public long getNotPayingTime() {
        return notPayingTime;
    }

    public void setNotPayingTime(long notPayingTime) {
        this.notPayingTime = notPayingTime;
    }

    public long getHasBeenShippedTime() {
        return hasBeenShippedTime;
    }

    public void setHasBeenShippedTime(long hasBeenShippedTime) {
        this.hasBeenShippedTime = hasBeenShippedTime;
    }

    public long getGetDataTime() {
        return getDataTime;
    }

    public void setGetDataTime(long getDataTime) {
        this.getDataTime = getDataTime;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillContent() {
        return billContent;
    }

    public void setBillContent(String billContent) {
        this.billContent = billContent;
    }

    public String getDeliverySn() {
        return deliverySn;
    }

    public void setDeliverySn(String deliverySn) {
        this.deliverySn = deliverySn;
    }
}
