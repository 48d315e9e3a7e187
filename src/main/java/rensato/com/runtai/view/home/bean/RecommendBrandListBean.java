/*
 * Holds one parsed recommended-brand response: an integer status code and a list of brands, each
 * with an id, name, logo and large picture. Only getter and setter pairs, used for bean-style
 * mapping.
 */
package rensato.com.runtai.view.home.bean;

import java.util.List;

/** Answer of /mall/activity/queryRecommendBrand. */
public class RecommendBrandListBean {
    private int code;
    /**
     * Null until set; each element describes one brand.
     */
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

    /**
     * One brand entry; brandId is an int and defaults to 0 until set, while the three strings
     * default to null.
     */
    public static class DataBean {
        private int brandId;
        private String name;
        private String logo;
        private String bigPic;

        public int getBrandId() {
            return brandId;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getBigPic() {
            return bigPic;
        }

        public void setBigPic(String bigPic) {
            this.bigPic = bigPic;
        }
    }
}
