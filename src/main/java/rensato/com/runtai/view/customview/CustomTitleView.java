/*
 * Inflates a back view and a title text into this RelativeLayout and lets the page colour it.
 * setNormalTitle paints the bar with a colour resource, paints the activity's status bar the same
 * colour on Lollipop and newer, picks a text colour that contrasts with it, and hides the back
 * view on a root page. The title text and the back-click handler are set separately.
 */
package rensato.com.runtai.view.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rensato.com.runtai.R;

/**
 * 页面标题栏：返回 + 标题
 */
public class CustomTitleView extends RelativeLayout {

    public interface OnBackListener {
        void backListener(View v);
    }

    private TextView tv_title_back;
    private TextView tv_title_text;

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated views children of this layout, which is why the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.custom_title_view, this, true);
        tv_title_back = (TextView) findViewById(R.id.tv_title_back);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
    }

    /**
     * @param isRoot   首页标题栏不显示返回
     * @param colorRes 标题栏和状态栏的颜色
     */
    public void setNormalTitle(boolean isRoot, Activity activity, int colorRes) {
        // colorRes is a colour resource id, resolved here to an ARGB int for the given activity.
        int color = ContextCompat.getColor(activity, colorRes);
        setBackgroundColor(color);
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
        // Only exact opaque white gets black text; any other colour, even a light grey, gets white
        // text.
        int textColor = color == Color.WHITE ? Color.BLACK : Color.WHITE;
        tv_title_back.setTextColor(textColor);
        tv_title_text.setTextColor(textColor);
        // GONE rather than INVISIBLE, so a root page's back view takes up no space.
        tv_title_back.setVisibility(isRoot ? GONE : VISIBLE);
    }

    public void setTitleText(String title) {
        tv_title_text.setText(title);
    }

    /**
     * Each tap forwards the back view itself to the listener; a second call replaces the earlier
     * listener.
     */
    public void setOnBackListener(final OnBackListener listener) {
        tv_title_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.backListener(v);
            }
        });
    }
}
