/*
 * Connection kinds reported by NetworkManager; having no connection is shown by null, not by a
 * constant.
 */
package rensato.com.runtai.eum;

/**
 * 网络类型
 */
public enum NetType {
    WIFI, MOBILE
}
