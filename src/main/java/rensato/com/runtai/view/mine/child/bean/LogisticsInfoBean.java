/*
 * Holds one trace step as two unparsed strings, the station text and its time, exposed through
 * plain getters and setters with no checks or conversion.
 */
package rensato.com.runtai.view.mine.child.bean;

/** One step of a parcel trace, newest first. */
public class LogisticsInfoBean {
    private String acceptStation;
    private String acceptTime;

    public String getAcceptStation() {
        return acceptStation;
    }

    public void setAcceptStation(String acceptStation) {
        this.acceptStation = acceptStation;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }
}
