/*
 * Abstract fragment that inflates getContentViewId, can render it in greyscale through a hardware
 * layer, and keeps its host as an Activity for subclasses.
 */
package rensato.com.runtai.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 主页各tab的基类：视图挂到activity上之后（onActivityCreated）依次调用 initView、initData，
 * 子类通过 mActivity.findViewById 找控件。MainActivity 切换tab时用 replace 重用同一实例，
 * 每次重新挂上都会再走一遍 initView、initData。
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    private boolean isGrey = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; the field is not cleared on detach.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentViewId(), container, false);
        // Grey must be set before the view is created; changing it later does not alter a view
        // already made.
        if (isGrey) {
            // 黑白化：饱和度为0
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            // The layer paint's colour filter applies to the whole view tree when the layer is
            // composited.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    public void setGrey(boolean grey) {
        isGrey = grey;
    }

    protected abstract int getContentViewId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void lazyLoad();
}
