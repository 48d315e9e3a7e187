/*
 * Holds one invoice header as a Serializable value with the same fields as
 * InvoiceManagerDataBean.DataBean, so a list entry can be copied across field by field.
 */
package rensato.com.runtai.view.mine.child.bean;

import java.io.Serializable;

/** One invoice header (type 1 company, 2 personal). */
public class InvoiceDataDataBean implements Serializable {
    private int id;
    private int userId;
    /**
     * type is an int with no check, so values other than the two named ones are stored as given,
     * and an unset type reads 0.
     */
    private int type;
    private String titleName;
    private String creditCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getCreditCode() {
        return creditCode;
    }

    public void setCreditCode(String creditCode) {
        this.creditCode = creditCode;
    }
}
