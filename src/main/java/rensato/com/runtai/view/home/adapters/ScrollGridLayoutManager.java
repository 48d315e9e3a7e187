/*
 * A GridLayoutManager whose vertical scrolling can be turned off at runtime with setScrollEnabled,
 * which starts out enabled. Horizontal scrolling is untouched.
 */
package rensato.com.runtai.view.home.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class ScrollGridLayoutManager extends GridLayoutManager {

    private boolean isScrollEnabled = true;

    public ScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public ScrollGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The new value applies the next time RecyclerView asks canScrollVertically, for example on
     * the next touch.
     */
    public void setScrollEnabled(boolean isScrollEnabled) {
        this.isScrollEnabled = isScrollEnabled;
    }

    /**
     * Returning false makes RecyclerView ignore vertical drags and flings. Combining the flag with
     * super's result means the flag can only turn vertical scrolling off. It never turns it on for
     * a horizontal grid.
     */
    @Override
    public boolean canScrollVertically() {
        //默认true，如果为false RecyclerView的滚动功能就不能用滚动滑动，此方法可以限制RecyclerView的滚动与否，
        //当RecyclerView显示不全时，默认是可以上滑显示的，这里我们限制了

        return isScrollEnabled && super.canScrollVertically();
    }
}
