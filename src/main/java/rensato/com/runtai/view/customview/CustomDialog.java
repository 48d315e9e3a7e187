/*
 * Builds a confirm dialog with no window title from the custom_dialog layout, with a transparent
 * window background so only the layout's own shape shows. Callers fill the title and message, then
 * give each of the two buttons a label and a click listener in one call. The click handlers only
 * call the listener and never dismiss the dialog, so each listener has to call dismiss itself if
 * the dialog should close.
 */
package rensato.com.runtai.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import rensato.com.runtai.R;

/**
 * 确认对话框：标题、内容、确定/取消
 */
public class CustomDialog extends Dialog {

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    private final TextView tv_title;
    private final TextView tv_message;
    private final TextView tv_yes;
    private final TextView tv_no;

    /**
     * @param cancelable 能否用返回键或点击外部关闭
     */
    public CustomDialog(Context context, boolean cancelable) {
        super(context);
        // Requesting a window feature must happen before setContentView, because Android throws
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // Without the transparent drawable, the default dialog frame would show behind the
        // layout's rounded or padded background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The one flag drives both back-key cancelling and outside-touch cancelling, so the two
        // always agree.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        tv_title = (TextView) findViewById(R.id.tv_custom_dialog_title);
        tv_message = (TextView) findViewById(R.id.tv_custom_dialog_message);
        tv_yes = (TextView) findViewById(R.id.tv_custom_dialog_yes);
        tv_no = (TextView) findViewById(R.id.tv_custom_dialog_no);
    }

    /**
     * This String overload writes into the layout's title view; the window title itself is turned
     * off above.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * The label and the listener are set together, and a second call replaces both the label and
     * the earlier listener.
     */
    public void setYesOnclickListener(String text, final onYesOnclickListener listener) {
        tv_yes.setText(text);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYesClick();
            }
        });
    }

    public void setNoOnclickListener(String text, final onNoOnclickListener listener) {
        tv_no.setText(text);
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }
}
