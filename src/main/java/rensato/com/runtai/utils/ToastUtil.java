/*
 * Posts a short toast to the main looper using an application context, so the toast never holds
 * the caller's own context.
 */
package rensato.com.runtai.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import rensato.com.runtai.application.APP;

/**
 * 吐司提示，任意线程都可调用（转到主线程显示）
 */
public class ToastUtil {

    public static void showToast(final String msg, Context context) {
        // 回调到达时fragment可能已脱离activity，此时用Application
        final Context app = context != null ? context.getApplicationContext() : APP.mContext;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
