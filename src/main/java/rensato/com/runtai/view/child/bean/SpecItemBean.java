/*
 * Holds one option with its name, price, spec and product ids, image and a selected flag.
 */
package rensato.com.runtai.view.child.bean;

/** One choosable option of a spec group. */
public class SpecItemBean {
    private String itemName;
    /**
     * itemPrice reads 0.0 when unset, the same as a real zero price.
     */
    private double itemPrice;
    private int specId;
    private int productId;
    private String imgUrl;
    /**
     * Defaults to false. Setting it on one option does not touch any other, so keeping a single
     * selection per group is up to the code that calls setSelected.
     */
    private boolean selected;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getSpecId() {
        return specId;
    }

    public void setSpecId(int specId) {
        this.specId = specId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
