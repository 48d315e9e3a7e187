/*
 * Holds one address as a mutable, serializable value that screens can hand to each other; every
 * field is set through its setter and read back unchanged, with no checks or derived values.
 */
package rensato.com.runtai.view.mine.child.bean;

import java.io.Serializable;

/** One receiving address as the screens pass it around. */
public class AddressListBean implements Serializable {
    /**
     * Unlike AddressListDataBean.DataBean, which names these id, name and phoneNumber, this class
     * uses addressId, userName and phoneNum, so any copy between the two must map the names by
     * hand.
     */
    private int addressId;
    private String userName;
    private String phoneNum;
    private String province;
    private String city;
    private String region;
    private String detailAddress;
    /**
     * userAddress has no counterpart in AddressListDataBean.DataBean, so it stays null unless it
     * is set explicitly.
     */
    private String userAddress;
    /**
     * defaultStatus is an int and reads 0 when it is never set.
     */
    private int defaultStatus;

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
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

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public int getDefaultStatus() {
        return defaultStatus;
    }

    public void setDefaultStatus(int defaultStatus) {
        this.defaultStatus = defaultStatus;
    }
}
