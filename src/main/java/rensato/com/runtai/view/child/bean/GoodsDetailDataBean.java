/*
 * Holds a product detail reply as nested plain objects. The top level has a code and msg, and data
 * splits into one product record and a list of sale groups, each holding a list of priced options.
 * Every getter returns exactly what its setter stored, with no checks or conversions. Absent
 * values stay at Java defaults: 0 for numbers and null for strings and lists. Callers walk data,
 * then pmsProduct or salesValueVos, and must check each level for null.
 */
package rensato.com.runtai.view.child.bean;

import java.util.List;

/** Answer of the product detail call. */
public class GoodsDetailDataBean {
    /**
     * code and msg are set independently, and this class does not tie one to the other.
     */
    private int code;
    private String msg;
    /**
     * Null until setData is called, so getData().getPmsProduct() on such an instance throws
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
        private PmsProductBean pmsProduct;
        /**
         * Each entry is one group of options. The list is stored as handed in, not copied, so
         * later changes to the caller's list show through the getter.
         */
        private List<SalesValueVosBean> salesValueVos;

        public PmsProductBean getPmsProduct() {
            return pmsProduct;
        }

        public void setPmsProduct(PmsProductBean pmsProduct) {
            this.pmsProduct = pmsProduct;
        }

        public List<SalesValueVosBean> getSalesValueVos() {
            return salesValueVos;
        }

        public void setSalesValueVos(List<SalesValueVosBean> salesValueVos) {
            this.salesValueVos = salesValueVos;
        }

        /**
         * A flat product record in which stock and usePointLimit are ints and transfee is a
         * double, each 0 when never set.
         */
        public static class PmsProductBean {
            private String name;
            private int stock;
            private int usePointLimit;
            private double transfee;
            private String brandName;
            private String productCategoryName;
            private String storeName;
            /**
             * A list of picture strings kept by reference like the other lists here. It is null
             * when never set and empty only if an empty list was passed.
             */
            private List<String> detailPics;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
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

            public String getBrandName() {
                return brandName;
            }

            public void setBrandName(String brandName) {
                this.brandName = brandName;
            }

            public String getProductCategoryName() {
                return productCategoryName;
            }

            public void setProductCategoryName(String productCategoryName) {
                this.productCategoryName = productCategoryName;
            }

            public String getStoreName() {
                return storeName;
            }

            public void setStoreName(String storeName) {
                this.storeName = storeName;
            }

            public List<String> getDetailPics() {
                return detailPics;
            }

            public void setDetailPics(List<String> detailPics) {
                this.detailPics = detailPics;
            }
        }

        /**
         * id and oneName label the group, and salesProperties holds its options in the order they
         * were stored.
         */
        public static class SalesValueVosBean {
            private int id;
            private String oneName;
            private List<SalesPropertiesBean> salesProperties;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getOneName() {
                return oneName;
            }

            public void setOneName(String oneName) {
                this.oneName = oneName;
            }

            public List<SalesPropertiesBean> getSalesProperties() {
                return salesProperties;
            }

            public void setSalesProperties(List<SalesPropertiesBean> salesProperties) {
                this.salesProperties = salesProperties;
            }

            /**
             * One option of a group, carrying its own id and also a productId, so each option
             * names a product without reference to its group or parent.
             */
            public static class SalesPropertiesBean {
                private int id;
                private int productId;
                private String inputListName;
                /**
                 * salesPrice and promotionPrice are stored side by side; nothing here chooses
                 * between them or checks that one is lower.
                 */
                private double salesPrice;
                private double promotionPrice;
                /**
                 * The image string for this option, separate from the product's detailPics; null
                 * when never set.
                 */
                private String imgUrl;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public int getProductId() {
                    return productId;
                }

                public void setProductId(int productId) {
                    this.productId = productId;
                }

                public String getInputListName() {
                    return inputListName;
                }

                public void setInputListName(String inputListName) {
                    this.inputListName = inputListName;
                }

                public double getSalesPrice() {
                    return salesPrice;
                }

                public void setSalesPrice(double salesPrice) {
                    this.salesPrice = salesPrice;
                }

                public double getPromotionPrice() {
                    return promotionPrice;
                }

                public void setPromotionPrice(double promotionPrice) {
                    this.promotionPrice = promotionPrice;
                }

                public String getImgUrl() {
                    return imgUrl;
                }

                public void setImgUrl(String imgUrl) {
                    this.imgUrl = imgUrl;
                }
            }
        }
    }
}
