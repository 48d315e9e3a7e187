/*
 * Builds a rounded-rectangle background whose paint carries a shadow layer. getInstance returns a
 * fresh builder, each setter stores a value and returns the builder for chaining, and into
 * switches the view to a software layer and installs a ShadowDrawable made from the current
 * values. Values left unset stay 0, which gives transparent colours and square corners.
 */
package rensato.com.runtai.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 给控件设置带阴影的圆角背景：getInstance() 后链式设置，最后 into(view)
 */
public class ShadowHelper {

    private int bgColor;
    private int shapeRadius;
    private int shadowColor;
    private int shadowRadius;

    /**
     * Each call returns a new builder, so settings never carry over between views.
     */
    public static ShadowHelper getInstance() {
        return new ShadowHelper();
    }

    public ShadowHelper setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public ShadowHelper setShapeRadius(int shapeRadius) {
        this.shapeRadius = shapeRadius;
        return this;
    }

    public ShadowHelper setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public ShadowHelper setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public void into(View view) {
        // setShadowLayer 画图形阴影需要软件绘制
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new ShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius));
    }

    /**
     * Draws the shape inset by the shadow radius on every side so the blur stays inside the view
     * bounds.
     */
    private static class ShadowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int shapeRadius;
        private final int shadowRadius;

        ShadowDrawable(int bgColor, int shapeRadius, int shadowColor, int shadowRadius) {
            this.shapeRadius = shapeRadius;
            this.shadowRadius = shadowRadius;
            paint.setColor(bgColor);
            // With a zero offset the shadow spreads evenly on all sides; shadowRadius is its blur
            // radius.
            paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        }

        @Override
        public void draw(Canvas canvas) {
            RectF rect = new RectF(getBounds());
            // e.g. bounds of 100x50 with shadowRadius 8 give an 84x34 rectangle starting at (8,8).
            rect.inset(shadowRadius, shadowRadius);
            canvas.drawRoundRect(rect, shapeRadius, shapeRadius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners and the shadow leave pixels partly or fully
            // uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
