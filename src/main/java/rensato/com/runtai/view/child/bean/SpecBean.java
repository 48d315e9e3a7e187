/*
 * Groups a name and an sp1Id with the list of options that belong under them.
 */
package rensato.com.runtai.view.child.bean;

import java.util.List;

/** A spec group of the spec popup. */
public class SpecBean {
    private String specName;
    private int sp1Id;
    /**
     * Kept by reference as passed in, so options keep the list's order. It is null until
     * setSpecList runs.
     */
    private List<SpecItemBean> specList;

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public int getSp1Id() {
        return sp1Id;
    }

    public void setSp1Id(int sp1Id) {
        this.sp1Id = sp1Id;
    }

    public List<SpecItemBean> getSpecList() {
        return specList;
    }

    public void setSpecList(List<SpecItemBean> specList) {
        this.specList = specList;
    }
}
