/*
 * Holder of static payment constants; it has no state or behaviour.
 */
package rensato.com.runtai.pay;

public class KV {
    // 微信开放平台注册的应用ID
    public static final String WXAPPID = "YOUR_WX_APPID";
}
