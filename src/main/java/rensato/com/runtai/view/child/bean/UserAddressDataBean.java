/*
 * Holds an address reply as an integer code and a list of address records, with data itself a list
 * rather than a wrapper object. Each record keeps the recipient name, phone number, province,
 * city, region and detail address as separate strings, plus an id and a defaultStatus int.
 */
package rensato.com.runtai.view.child.bean;

import java.util.List;

/** Answer of /mall/user/queryByUserIdAddress, read by the confirm-order screen. */
public class UserAddressDataBean {
    private int code;
    /**
     * Null until setData runs, and stored by reference. An empty list and an unset list are
     * different states that callers must check separately.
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

    public static class DataBean {
        private int id;
        private String name;
        private String phoneNumber;
        /**
         * Address parts are not joined here. A caller wanting one line must concatenate them and
         * handle any null part.
         */
        private String province;
        private String city;
        private String region;
        private String detailAddress;
        /**
         * Kept as an int; this class attaches no meaning to its values.
         */
        private int defaultStatus;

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

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getDetailAddress() {
            return detailAddress;
        }

        public void setDetailAddress(String detailAddress) {
            this.detailAddress = detailAddress;
        }

        public int getDefaultStatus() {
            return defaultStatus;
        }

        public void setDefaultStatus(int defaultStatus) {
            this.defaultStatus = defaultStatus;
        }
    }
}
