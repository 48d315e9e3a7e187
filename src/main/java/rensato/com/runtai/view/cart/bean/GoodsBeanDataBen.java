/*
 * Wrapper that fastjson fills from the cart list reply; a null data list leaves CartFragment's
 * cart empty.
 */
package rensato.com.runtai.view.cart.bean;

import java.util.List;

/** Answer of /mall/cart/queryListCart: the cart rows. */
public class GoodsBeanDataBen {
    private List<GoodsBean> data;

    public List<GoodsBean> getData() {
        return data;
    }

    public void setData(List<GoodsBean> data) {
        this.data = data;
    }
}
