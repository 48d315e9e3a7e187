/*
 * Reads the stored token as a string through SPUtils, with empty as the default when the key is
 * missing.
 */
package rensato.com.runtai.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 登录判断：已保存非空的 user_token 即为已登录
 */
public class LoginUtil {

    public static boolean cheakLogin(Context context) {
        return !TextUtils.isEmpty((String) SPUtils.get(context, "user_token", ""));
    }
}
