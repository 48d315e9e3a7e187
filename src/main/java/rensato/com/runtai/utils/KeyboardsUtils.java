/*
 * Two helpers for use from a touch handler: one decides whether a touch fell outside the focused
 * text field's rectangle in the window, the other hides the keyboard for a view's window.
 */
package rensato.com.runtai.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 点击输入框以外的区域时收起软键盘
 */
public class KeyboardsUtils {

    /**
     * 当前焦点是输入框且点击落在它外面时返回true
     */
    public static boolean isShouldHideKeyBord(View v, MotionEvent ev) {
        // Focus on anything but an EditText, or on null, returns false, so the keyboard is left
        // alone.
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        float x = ev.getX();
        float y = ev.getY();
        // Edges count as inside: x equal to the left edge returns false.
        return x < location[0] || x > location[0] + v.getWidth() || y < location[1] || y > location[1] + v.getHeight();
    }

    public static void hintKeyBoards(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
