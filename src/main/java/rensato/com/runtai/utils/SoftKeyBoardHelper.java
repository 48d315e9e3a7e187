/*
 * Detects the keyboard showing and hiding by reading the decor view's visible window height on
 * every global layout and comparing it with the last settled height. The open and close helpers
 * call InputMethodManager directly. Nothing here removes a listener once it is added, so each one
 * stays for as long as the decor view exists.
 */
package rensato.com.runtai.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘弹出/收起监听，以及打开、关闭软键盘。
 * 每次 setListener 都单独挂一个监听，同一个activity可以挂多个。
 */
public class SoftKeyBoardHelper {

    public interface OnSoftKeyboardChangeListener {
        void keyBoardShow();

        void keyBoardHide();
    }

    public static void setListener(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        // 可见高度变化超过这个值才算键盘弹出或收起
        final int threshold = DensityUtil.dpToPx(activity, 150);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last settled height; 0 means not yet measured.
            private int visibleHeight;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                // The first layout only records the starting height and reports nothing.
                if (visibleHeight == 0) {
                    visibleHeight = height;
                } else if (visibleHeight - height > threshold) {
                    visibleHeight = height;
                    listener.keyBoardShow();
                } else if (height - visibleHeight > threshold) {
                    visibleHeight = height;
                    listener.keyBoardHide();
                }
            }
        });
    }

    public static void openKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard for this field.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so this hides the keyboard for the whole window the field
        // is in.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
