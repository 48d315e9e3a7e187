/*
 * Mirrors the category query answer: a status code and one flat list of categories. Callers
 * rebuild the tree by matching each entry's parentId against another entry's id.
 */
package rensato.com.runtai.view.sort.bean;

import java.util.List;

/** Answer of /mall/productType/queryProductType: all categories, top level with a null parentId. */
public class DataListBeanBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Boxed Integer, so an id missing from the answer stays null instead of becoming 0 and
         * colliding with a real id.
         */
        private Integer id;
        /**
         * Must stay an Integer: the null here is what marks a top-level entry, and an int would
         * turn it into 0.
         */
        private Integer parentId;
        private String name;
        private String imgUrl;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Integer getParentId() {
            return parentId;
        }

        public void setParentId(Integer parentId) {
            this.parentId = parentId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
