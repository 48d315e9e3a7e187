/*
 * Keeps normal ScrollView scrolling but lets horizontal drags through to children. It records the
 * down point and, on each move, declines to intercept when the horizontal distance from that point
 * is larger than the vertical one; all other cases go to the normal ScrollView logic.
 */
package rensato.com.runtai.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖向滑动的ScrollView，横向滑动留给里面的轮播图和横向列表
 */
public class ScrollInterceptScrollView extends ScrollView {

    /**
     * The down-point coordinates are shared between calls, and each ACTION_DOWN resets them.
     */
    private float downX;
    private float downY;

    public ScrollInterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For a move 30px sideways and 10px down, dx wins, so the child keeps the gesture.
                // Equal distances fall through to the ScrollView's own decision.
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
