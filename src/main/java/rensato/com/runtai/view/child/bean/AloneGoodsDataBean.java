/*
 * Holds an integer code and a nested object carrying one integer id, the only values this reply
 * exposes.
 */
package rensato.com.runtai.view.child.bean;

/** Answer of /mall/order/addOrderByProduct and /mall/order/addCartOrder: the new order. */
public class AloneGoodsDataBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns null until setData runs, so getData().getId() needs data to be present first.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
