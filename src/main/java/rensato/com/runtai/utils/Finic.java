/*
 * Hides the soft keyboard through the application context, toggling only when the input method
 * reports it is active.
 */
package rensato.com.runtai.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import rensato.com.runtai.application.APP;

/**
 * 结束输入：开始搜索时收起搜索页弹出的软键盘
 */
public class Finic {

    public static void over() {
        InputMethodManager imm = (InputMethodManager) APP.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
