/*
 * Holds a product search or listing reply as a code, a msg and a data object with a total and a
 * list of rows. Each row is one product with an id, a name, two prices, sale and stock counts and
 * a picture string. Nothing here parses or validates, so every unset number is 0 and every unset
 * string or list is null.
 */
package rensato.com.runtai.view.child.bean;

import java.util.List;

/** Answer of /mall/product/queryByProductLike and /mall/product/queryProductList. */
public class SearchGoodsListDataBean {
    private int code;
    private String msg;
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
         * total is stored apart from rows, and nothing here ties it to rows.size(). A caller
         * paging through results should not assume the two match.
         */
        private int total;
        /**
         * Held by reference. getRows() returns null when never set, so loops over it need a null
         * check.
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
            private int id;
            private String name;
            /**
             * price and promotionPrice are both kept; choosing which one to show is left to
             * callers.
             */
            private double price;
            private double promotionPrice;
            private int sale;
            private int stock;
            private String pic;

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

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public double getPromotionPrice() {
                return promotionPrice;
            }

            public void setPromotionPrice(double promotionPrice) {
                this.promotionPrice = promotionPrice;
            }

            public int getSale() {
                return sale;
            }

            public void setSale(int sale) {
                this.sale = sale;
            }

            public int getStock() {
                return stock;
            }

            public void setStock(int stock) {
                this.stock = stock;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }
        }
    }
}
