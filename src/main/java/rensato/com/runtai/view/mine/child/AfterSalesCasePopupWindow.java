/*
 * Shows a full-screen popup listing four after-sales reasons and reports the tapped one to a
 * registered listener as an index from 0 to 3, closing the popup first. The constructor inflates
 * the layout, configures the window and then wires the click handlers. showPopupWindow works as a
 * toggle: when hidden it opens the popup at the bottom and dims the host activity's window to
 * alpha 0.4. The dismiss listener installed at that point restores alpha 1 and clears the dim
 * flag.
 */
package rensato.com.runtai.view.mine.child;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import rensato.com.runtai.R;

/**
 * 选择售后原因弹窗
 */
public class AfterSalesCasePopupWindow extends PopupWindow {
    /**
     * Host activity whose window attributes are dimmed while the popup shows and restored when it
     * closes.
     */
    private Activity activity;
    private final View content;//对应的布局
    /**
     * May stay null, in which case tapping a reason only closes the popup.
     */
    private OnSelectItemListener onSelectItemListener;
    private RelativeLayout popup_after_sales_dismiss;//消失
    private RelativeLayout rl_after_sales_case1;
    private RelativeLayout rl_after_sales_case2;
    private RelativeLayout rl_after_sales_case3;
    private RelativeLayout rl_after_sales_case4;

    /**
     * The layout is inflated with a null parent, so its root size is not applied and MATCH_PARENT
     * is forced for both dimensions instead.
     */
    public AfterSalesCasePopupWindow(Activity activity) {

        this.activity = activity;
        content = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwin_menu_after_sales_case, null);
        // 设置弹窗的View
        this.setContentView(content);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);// 点击外部也能消失
        // 刷新状态
        this.update();
        // 点击外面消失
        this.setBackgroundDrawable(new ColorDrawable(0000000000));
        //设置弹出动画
        this.setAnimationStyle(R.style.popupAnimation);
        //初始控件
        iniView();
        //进行数据初始化操作
        initData();
    }

    /**
     * Must run after content is inflated, since every row is looked up inside it; a missing id
     * would make the setOnClickListener calls throw.
     */
    private void iniView() {
        popup_after_sales_dismiss = content.findViewById(R.id.popup_after_sales_case_dismiss);
        rl_after_sales_case1 = content.findViewById(R.id.rl_after_sales_case1);
        rl_after_sales_case2 = content.findViewById(R.id.rl_after_sales_case2);
        rl_after_sales_case3 = content.findViewById(R.id.rl_after_sales_case3);
        rl_after_sales_case4 = content.findViewById(R.id.rl_after_sales_case4);
        //关闭popupwindow
        popup_after_sales_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        // Each row dismisses before notifying, so the listener runs with the popup closed and the
        // dim already undone by the dismiss listener.
        rl_after_sales_case1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onSelectItemListener != null) {
                    // Rows map in order, case1 to 0 through case4 to 3.
                    onSelectItemListener.onSelectItem(0);
                }
            }
        });
        rl_after_sales_case2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onSelectItemListener != null) {
                    onSelectItemListener.onSelectItem(1);
                }
            }
        });
        rl_after_sales_case3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onSelectItemListener != null) {
                    onSelectItemListener.onSelectItem(2);
                }
            }
        });
        rl_after_sales_case4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onSelectItemListener != null) {
                    onSelectItemListener.onSelectItem(3);
                }
            }
        });
    }

    /**
     * 显示popupWindow
     *
     * @param parent 用于定位弹窗的View
     */
    public void showPopupWindow(View parent) {
        // A second call while the popup is visible closes it instead, so the same button can open
        // and close it.
        if (!this.isShowing()) {
            // 从底部显示popupwindow
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            addBackground();
        } else {
            this.dismiss();
        }
    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, not the popup, which is a separate
        // window and stays fully opaque.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 添加黑色半透明背景
     */
    private void addBackground() {
        backgroundAlpha(0.4f);
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // backgroundAlpha re-adds FLAG_DIM_BEHIND, so clearFlags must come after it to
                // leave the flag off.
                backgroundAlpha(1f);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
    }

    /**
     * The row handlers read this field at tap time, so it can be set before or after showing.
     */
    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }

    public interface OnSelectItemListener {
        /**
         * position is the zero-based index of the tapped reason row.
         */
        void onSelectItem(int position);
    }

    private void initData() {

    }
}
