/*
 * Holds one product row as flat fields with getters and setters and no logic. Most fields use
 * underscore names while promotionPrice does not, and both spellings stand as written.
 */
package rensato.com.runtai.view.child.bean;

/** One row of a product list. */
public class ProductListBean {
    private int id;
    private String goods_name;
    /**
     * goods_price and promotionPrice are independent doubles; this class never picks one for
     * display.
     */
    private double goods_price;
    private double promotionPrice;
    /**
     * sale_count and stock_count are ints that read 0 when never set, which cannot be told apart
     * from a real zero.
     */
    private int sale_count;
    private int stock_count;
    private String goods_pic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public double getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(double promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public int getSale_count() {
        return sale_count;
    }

    public void setSale_count(int sale_count) {
        this.sale_count = sale_count;
    }

    public int getStock_count() {
        return stock_count;
    }

    public void setStock_count(int stock_count) {
        this.stock_count = stock_count;
    }

    public String getGoods_pic() {
        return goods_pic;
    }

    public void setGoods_pic(String goods_pic) {
        this.goods_pic = goods_pic;
    }
}
