/*
 * Holds one parsed recommended-product response. Unlike the other home responses, data is a single
 * object rather than a list: it wraps an integer total and a rows list, each row being one product
 * with id, name, picture, list and promotion prices as strings, and a sales count. Only getter and
 * setter pairs, used for bean-style mapping.
 */
package rensato.com.runtai.view.home.bean;

import java.util.List;

/** Answer of /mall/activity/queryRecommendProduct. */
public class RecommendGoodsListBean {
    private int code;
    /**
     * An object, not a list, so readers reach the products through getData().getRows().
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

    /**
     * total and rows are separate fields, so total is whatever was set and is not worked out from
     * rows.size().
     */
    public static class DataBean {
        private int total;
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
         * One product row; prices stay strings as given, and sale is an int defaulting to 0.
         */
        public static class RowsBean {
            private int id;
            private String name;
            private String pic;
            private String price;
            private String promotionPrice;
            private int sale;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getPromotionPrice() {
                return promotionPrice;
            }

            public void setPromotionPrice(String promotionPrice) {
                this.promotionPrice = promotionPrice;
            }

            public int getSale() {
                return sale;
            }

            public void setSale(int sale) {
                this.sale = sale;
            }
        }
    }
}
