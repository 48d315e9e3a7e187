/*
 * Holds one grid cell's id, title and image URL. When the id is never set it reads as 0, and the
 * title and URL stay null.
 */
package rensato.com.runtai.view.sort.bean;

/** One subcategory cell of the sort grid. */
public class CategoryBean {
    private int id;
    private String title;
    private String imgUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
