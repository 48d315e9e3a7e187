/*
 * Abstract fragment that inflates its layout in onCreateView, runs initView at once and scopes
 * findViewById to that layout. Visibility hints from the pager update isVisible and trigger
 * lazyLoad.
 */
package rensato.com.runtai.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager里的订单列表基类。setUserVisibleHint(true) 即页面切到可见时调用 lazyLoad，且只在这里调用；
 * onResume 时是否加载、isPrepare 的维护都由子类自己决定（同时调两次会把每行追加两遍）。
 */
public abstract class LazyLoadFragment extends Fragment {

    protected Activity mActivity;
    /** 当前页是否对用户可见 */
    protected boolean isVisible;
    /** 是否可以加载数据，由子类在 onResume/onPause 里维护 */
    protected boolean isPrepare;
    private View contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(setContentView(), container, false);
        // initView runs before the view is returned, so its lookups search only contentView.
        initView();
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before lazyLoad runs so the subclass can read it there.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // Nothing here checks that the view exists, so lazyLoad must cope with a hint that
            // arrives before onCreateView.
            lazyLoad();
        }
    }

    /**
     * contentView is null until onCreateView, so a call before that throws NullPointerException.
     */
    protected View findViewById(int id) {
        return contentView.findViewById(id);
    }

    protected abstract int setContentView();

    protected abstract void initView();

    protected abstract void lazyLoad();
}
