/*
 * Displays a full-screen popup anchored at the bottom that offers two after-sales types. The
 * constructor inflates the layout, makes the window focusable and dismissible from outside with a
 * transparent background and an animation, then binds clicks. The dismiss area only closes the
 * window, while each option closes it and reports 0 or 1 to the registered OnSelectItemListener.
 * showPopupWindow toggles the window and dims the host activity while it is open.
 */
package rensato.com.runtai.view.mine.child;

import android.app.Activity;
import android.content.Context;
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
 * 功能：售后 PopupWindow
 */

public class AfterSalesTypePopupWindow extends PopupWindow {

    private Activity activity;
    private RelativeLayout popup_after_sales_dismiss,rl_after_sales_return_money_no_goods,rl_after_sales_return_money_with_goods;
    private OnSelectItemListener onSelectItemListener;

    private final View content;

    public AfterSalesTypePopupWindow(Activity context) {
        super();
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = inflater.inflate(R.layout.popwin_menu_after_sales_type, null);// 窗口布局
        setContentView(content);
        // 设置弹出窗体的宽和高
        /*
         * 设置弹出窗体可点击
		 */
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-screen size lets the layout's dismiss area cover the whole activity.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Outside touches dismiss the window together with the background drawable set below.
        this.setOutsideTouchable(true);
        this.update();
        /*
         * 实例化一个ColorDrawable颜色为透明
		 */
        ColorDrawable dw = new ColorDrawable(0x00000000);
        /*
         * 设置弹出窗体的背景
		 */
        this.setBackgroundDrawable(dw);

        /*
         * 设置弹出窗体显示时的动画
		 */
        this.setAnimationStyle(R.style.popupAnimation);

        iniView();

        initData();
    }

    private void iniView() {
        popup_after_sales_dismiss = (RelativeLayout) content.findViewById(R.id.popup_after_sales_dismiss);
        rl_after_sales_return_money_no_goods = (RelativeLayout) content.findViewById(R.id.rl_after_sales_return_money_no_goods);
        rl_after_sales_return_money_with_goods = (RelativeLayout) content.findViewById(R.id.rl_after_sales_return_money_with_goods);
        // Closes the window only if it is currently showing.
        popup_after_sales_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        rl_after_sales_return_money_no_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, which restores the activity's alpha through the dismiss
                // listener, then reports 0; with no listener set the click only closes the window.
                dismiss();
                if (onSelectItemListener!=null){
                    onSelectItemListener.onSelectItem(0);
                }
            }
        });
        rl_after_sales_return_money_with_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the other option, but reports 1.
                dismiss();
                if (onSelectItemListener!=null){
                    onSelectItemListener.onSelectItem(1);
                }
            }
        });
    }

    /**
     * Acts as a toggle: if hidden it shows at the bottom of root's window and dims the activity,
     * and if already showing it dismisses.
     */
    public void showPopupWindow(View root){
        if (!isShowing()){
            this.showAtLocation(root, Gravity.BOTTOM, 0, 0);
            addBackground();
        }else{
            this.dismiss();
        }
    }

    /**
     * Sets the alpha of the whole activity window (1 is opaque, 0.4 is dimmed) and adds
     * FLAG_DIM_BEHIND.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void addBackground(){
        backgroundAlpha(0.4f);
        //添加pop窗口关闭事件
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
    }

    private void initData() {

    }


    /**
     * May be null; the option clicks check for null before calling it.
     */
    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }

    public interface OnSelectItemListener{
        void onSelectItem(int position);
    }
}
