/*
 * Runs each subclass's setup in a fixed order. onCreateView inflates the layout the subclass
 * names, then onViewCreated hands the new view to initView and the host activity to initData.
 * Subclasses therefore bind views before loading anything into them.
 */
package rensato.com.runtai.view.splash;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 引导页fragment基类
 */
public abstract class BaseFragment1 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Passing true would attach it twice.
        return inflater.inflate(layoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initData, so fields bound here are set before initData uses them.
        initView(view);
        initData(getActivity());
    }

    protected abstract int layoutId();

    protected abstract void initView(View view);

    protected abstract void initData(Context context);
}
