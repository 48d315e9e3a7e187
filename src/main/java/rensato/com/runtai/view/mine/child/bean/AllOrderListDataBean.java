/*
 * Models one page of the order-list reply in three nested levels: the top holds code, message and
 * a DataBean; DataBean holds a total count and the rows; each RowsBean pairs one OmsOrderBean
 * header with its OmsOrderItemsBean lines, plus timing fields and a delay flag. Every getter
 * returns the stored reference, so lists read out are the same objects held here. None of these
 * classes is Serializable, unlike GoodsListBean, so rows have to be copied into that class before
 * they go anywhere that requires Serializable.
 */
package rensato.com.runtai.view.mine.child.bean;

import java.util.List;

/** Answer of /mall/order/queryOrderStatus: a page of orders. */
public class AllOrderListDataBean {
    private int code;
    private String msg;
    /**
     * data is null until set; calling getData().getRows() without a check throws
     * NullPointerException.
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
        /**
         * total is stored as delivered and is not computed from rows, so nothing here stops total
         * being 37 while rows holds 10 entries.
         */
        private int total;
        /**
         * rows may be null or empty; an empty page and an unset list are different states and need
         * separate handling.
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

        public static class RowsBean {
            /**
             * omsOrder is null until set, in which case a row can have items but no header.
             */
            private OmsOrderBean omsOrder;
            /**
             * omsOrderItems holds the lines of this one order; nothing links each item's orderId
             * to omsOrder.id, so a mismatch would not be caught here.
             */
            private List<OmsOrderItemsBean> omsOrderItems;
            /**
             * notPayingTime and hasBeenShippedTime are typed Object, while GoodsListBean keeps
             * them as long; moving them across needs a type check and a conversion, such as
             * Number.longValue() when the value is a Number.
             */
            private Object notPayingTime;
            private Object hasBeenShippedTime;
            /**
             * delay is a primitive boolean and reads false when unset, so an absent flag and an
             * explicit false look the same.
             */
            private boolean delay;

            public OmsOrderBean getOmsOrder() {
                return omsOrder;
            }

            public void setOmsOrder(OmsOrderBean omsOrder) {
                this.omsOrder = omsOrder;
            }

            public List<OmsOrderItemsBean> getOmsOrderItems() {
                return omsOrderItems;
            }

            public void setOmsOrderItems(List<OmsOrderItemsBean> omsOrderItems) {
                this.omsOrderItems = omsOrderItems;
            }

            public Object getNotPayingTime() {
                return notPayingTime;
            }

            public void setNotPayingTime(Object notPayingTime) {
                this.notPayingTime = notPayingTime;
            }

            public Object getHasBeenShippedTime() {
                return hasBeenShippedTime;
            }

            public void setHasBeenShippedTime(Object hasBeenShippedTime) {
                this.hasBeenShippedTime = hasBeenShippedTime;
            }

            public boolean isDelay() {
                return delay;
            }

            public void setDelay(boolean delay) {
                this.delay = delay;
            }

            /**
             * Stores the order header with no validation or derived values; the receiver fields
             * are split into name, phone, province, city, region and detail, matching the split in
             * AddressListDataBean.DataBean.
             */
            public static class OmsOrderBean {
                private int id;
                private String orderSn;
                /**
                 * status and payType are plain ints with no constants in these classes, so their
                 * meaning has to come from the code that reads them; both read 0 when unset.
                 */
                private int status;
                private int payType;
                /**
                 * totalAmount, payAmount and freightAmount are separate doubles and none is
                 * derived from the others; GoodsListBean names the first goodsTotalPrice, so a
                 * copy must map that name.
                 */
                private double totalAmount;
                private double payAmount;
                private double freightAmount;
                /**
                 * createTime is a String while paymentTime is Object; GoodsListBean keeps the
                 * latter as String payTime, so moving it across needs a conversion guarded by an
                 * instanceof check.
                 */
                private String createTime;
                private Object paymentTime;
                /**
                 * billType, billContent and deliverySn are typed Object; GoodsListBean holds all
                 * three as String, so a direct cast fails with ClassCastException if the stored
                 * value is of any other type.
                 */
                private Object billType;
                private Object billContent;
                private Object deliverySn;
                private String receiverName;
                private String receiverPhone;
                private String receiverProvince;
                private String receiverCity;
                private String receiverRegion;
                private String receiverDetailAddress;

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

                public double getTotalAmount() {
                    return totalAmount;
                }

                public void setTotalAmount(double totalAmount) {
                    this.totalAmount = totalAmount;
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

                public Object getPaymentTime() {
                    return paymentTime;
                }

                public void setPaymentTime(Object paymentTime) {
                    this.paymentTime = paymentTime;
                }

                public Object getBillType() {
                    return billType;
                }

                public void setBillType(Object billType) {
                    this.billType = billType;
                }

                public Object getBillContent() {
                    return billContent;
                }

                public void setBillContent(Object billContent) {
                    this.billContent = billContent;
                }

                public Object getDeliverySn() {
                    return deliverySn;
                }

                public void setDeliverySn(Object deliverySn) {
                    this.deliverySn = deliverySn;
                }

                public String getReceiverName() {
                    return receiverName;
                }

                public void setReceiverName(String receiverName) {
                    this.receiverName = receiverName;
                }

                public String getReceiverPhone() {
                    return receiverPhone;
                }

                public void setReceiverPhone(String receiverPhone) {
                    this.receiverPhone = receiverPhone;
                }

                public String getReceiverProvince() {
                    return receiverProvince;
                }

                public void setReceiverProvince(String receiverProvince) {
                    this.receiverProvince = receiverProvince;
                }

                public String getReceiverCity() {
                    return receiverCity;
                }

                public void setReceiverCity(String receiverCity) {
                    this.receiverCity = receiverCity;
                }

                public String getReceiverRegion() {
                    return receiverRegion;
                }

                public void setReceiverRegion(String receiverRegion) {
                    this.receiverRegion = receiverRegion;
                }

                public String getReceiverDetailAddress() {
                    return receiverDetailAddress;
                }

                public void setReceiverDetailAddress(String receiverDetailAddress) {
                    this.receiverDetailAddress = receiverDetailAddress;
                }
            }

            /**
             * No line total is stored; if productPrice is a unit price, a caller multiplies it by
             * productQuantity itself, so 12.5 and 4 give 50.0.
             */
            public static class OmsOrderItemsBean {
                private int id;
                private int orderId;
                private String productName;
                private double productPrice;
                private String productPic;
                private int productQuantity;
                /**
                 * sp1 and sp2 are free strings kept as given, and either may be null.
                 */
                private String sp1;
                private String sp2;
                /**
                 * type is a nullable Integer, unlike the other numeric fields of this class, so
                 * unboxing it without a null check throws NullPointerException.
                 */
                private Integer type;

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

                public String getProductName() {
                    return productName;
                }

                public void setProductName(String productName) {
                    this.productName = productName;
                }

                public double getProductPrice() {
                    return productPrice;
                }

                public void setProductPrice(double productPrice) {
                    this.productPrice = productPrice;
                }

                public String getProductPic() {
                    return productPic;
                }

                public void setProductPic(String productPic) {
                    this.productPic = productPic;
                }

                public int getProductQuantity() {
                    return productQuantity;
                }

                public void setProductQuantity(int productQuantity) {
                    this.productQuantity = productQuantity;
                }

                public String getSp1() {
                    return sp1;
                }

                public void setSp1(String sp1) {
                    this.sp1 = sp1;
                }

                public String getSp2() {
                    return sp2;
                }

                public void setSp2(String sp2) {
                    this.sp2 = sp2;
                }

                public Integer getType() {
                    return type;
                }

                public void setType(Integer type) {
                    this.type = type;
                }
            }
        }
    }
}
