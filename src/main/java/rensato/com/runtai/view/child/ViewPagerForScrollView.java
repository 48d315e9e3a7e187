/*
 * A ViewPager that can take its height from one page's content and can have paging switched off.
 * After measuredCurrentView hands it a container, each measure pass sizes the pager to the summed
 * height of that container's children. setScrollable(false) makes the pager ignore touches, so
 * they fall through to other views.
 */
package rensato.com.runtai.view.child;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerForScrollView extends ViewPager {

    private ViewGroup mContainer;
    private boolean scrollable = true;

    public ViewPagerForScrollView(Context context) {
        super(context);
    }

    public ViewPagerForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call with the current page's container whenever that page changes; requestLayout makes the
     * next measure pass use it.
     */
    public void measuredCurrentView(ViewGroup container) {
        mContainer = container;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (mContainer == null)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Each child gets the pager's width spec and an unspecified height, so it reports its full
        // natural height; children of 300 and 200 px give an exact pager height of 500 px.
        int h = 0;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (null != child) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                h += child.getMeasuredHeight();
            }
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here and in onInterceptTouchEvent means the pager neither claims nor
        // handles drags, so swipes don't change pages.
        if (scrollable)
        return super.onTouchEvent(ev);
        else
           return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable)
        return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

}
