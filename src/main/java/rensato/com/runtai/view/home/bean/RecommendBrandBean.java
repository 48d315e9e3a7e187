/*
 * Holds one product card of the home grid: id, name, image URL, list and promotion prices as
 * strings, and a sales count. Only getter and setter pairs, used for bean-style mapping.
 */
package rensato.com.runtai.view.home.bean;

/** One product card of the home grid. */
public class RecommendBrandBean {
    private int id;
    private String product_name;
    private String imageUrl;
    private String price;
    private String promotionPrice;
    /**
     * The underscored accessors getProduct_name and getSale_count give the bean property names
     * product_name and sale_count.
     */
    private int sale_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public int getSale_count() {
        return sale_count;
    }

    public void setSale_count(int sale_count) {
        this.sale_count = sale_count;
    }
}
