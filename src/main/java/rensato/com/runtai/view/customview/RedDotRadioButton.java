/*
 * Draws a radio button as usual and, when setNumberDot has turned it on, paints a rounded badge
 * with centred text over the top-right area. The badge is placed at the right edge of the top
 * compound drawable if there is one, otherwise just inside the button's right edge. The only state
 * is showDot and dotText, and setNumberDot invalidates the view so the badge redraws.
 */
package rensato.com.runtai.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * 底部tab按钮，右上角可显示带数字的红点（购物车数量）
 */
public class RedDotRadioButton extends AppCompatRadioButton {

    private boolean showDot;
    private String dotText = "";
    /**
     * Fill paint for the badge background, anti-aliased so its rounded ends look smooth.
     */
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10dp white text drawn centred on x, so the x given to drawText is the badge's centre.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RedDotRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        dotPaint.setColor(Color.parseColor("#F23030"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param show 是否显示红点
     * @param text 红点里的数字
     */
    public void setNumberDot(boolean show, String text) {
        showDot = show;
        // Null becomes an empty string, which gives a plain round dot with no text.
        dotText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showDot) {
            return;
        }
        float radius = 8 * density;
        // At least one diameter (16dp) wide; longer text widens it to the text width plus one
        // radius. At density 2 the radius is 16px, and "99" measuring 24px gives max(32, 40) =
        // 40px.
        float width = Math.max(2 * radius, textPaint.measureText(dotText) + radius);
        // 有顶部图标时贴在图标右上角，否则贴在按钮右上角
        Drawable top = getCompoundDrawables()[1];
        // A top icon is centred horizontally, so its right edge sits at (width + iconWidth) / 2.
        // With a 200px button and a 60px icon that is 130, and the badge ends one radius later at
        // 146.
        float right = top != null ? (getWidth() + top.getBounds().width()) / 2f + radius : getWidth() - 2 * density;
        // Keeps the badge's right edge inside the view when the icon is wide.
        right = Math.min(right, getWidth());
        float cy = getPaddingTop() + radius;
        RectF rect = new RectF(right - width, cy - radius, right, cy + radius);
        canvas.drawRoundRect(rect, radius, radius, dotPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their half-sum from cy moves the
        // baseline until the glyphs are centred vertically in the badge.
        canvas.drawText(dotText, rect.centerX(), cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
