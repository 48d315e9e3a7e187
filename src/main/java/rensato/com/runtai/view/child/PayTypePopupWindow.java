/*
 * A full-screen popup that slides up from the bottom and reports the payment choice as an index
 * through OnSelectItemListener: 0, 1 and 2 for the alipay, wechatpay and transfer_accounts rows.
 * The constructor inflates the layout, sizes the window to match the parent, makes it focusable
 * and outside-touchable, and wires up the rows. showPopupWindow toggles visibility and dims the
 * host activity's window while the popup is shown; the dismiss listener restores it.
 */
package rensato.com.runtai.view.child;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import rensato.com.runtai.R;

public class PayTypePopupWindow extends PopupWindow {
    /**
     * The inflated root view; every row is looked up inside it rather than in the activity.
     */
    private final View content;
    private Activity activity;
    private RelativeLayout popup_pay_type_dismiss;
    private RelativeLayout rl_pay_type_alipay;
    private RelativeLayout rl_pay_type_wechatpay;
    private RelativeLayout rl_pay_type_transfer_accounts;


    /**
     * 回调有参数的方法
     */
    public interface OnSelectItemListener {
        void onSelectItem(int position);
    }

    /**
     * Optional; each row click checks it for null, so the popup still closes when no listener is
     * set.
     */
    private OnSelectItemListener onSelectItemListener;

    public PayTypePopupWindow(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout params on the root are ignored and the window
        // size comes from setWidth and setHeight below.
        content = inflater.inflate(R.layout.popwin_menu_pay_type, null);
        //设置view
        this.setContentView(content);
        // 设置弹出窗体的宽和高
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 设置点击PopupWindow外侧消失
        this.setOutsideTouchable(true);
        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0000000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupAnimation);

        iniView();
        initData();
    }

    private void iniView() {
        popup_pay_type_dismiss = (RelativeLayout) content.findViewById(R.id.popup_pay_type_dismiss);
        rl_pay_type_alipay = (RelativeLayout) content.findViewById(R.id.rl_pay_type_alipay);
        rl_pay_type_wechatpay = (RelativeLayout) content.findViewById(R.id.rl_pay_type_wechatpay);
        rl_pay_type_transfer_accounts = (RelativeLayout) content.findViewById(R.id.rl_pay_type_transfer_accounts);

        popup_pay_type_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //            点击空白处时，隐藏掉pop窗口
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        rl_pay_type_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so after showPopupWindow the
                // dim is already cleared when the caller reacts to the choice.
                dismiss();
                if (onSelectItemListener != null) {
                    onSelectItemListener.onSelectItem(0);
                }
            }
        });
        rl_pay_type_wechatpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSelectItemListener != null) {
                    onSelectItemListener.onSelectItem(1);
                }
            }
        });
        rl_pay_type_transfer_accounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSelectItemListener != null) {
                    onSelectItemListener.onSelectItem(2);
                }
            }
        });
    }


    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Works as a toggle: calling it while the popup is showing dismisses it instead of showing
        // it again.
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            addBackground();
        } else {
            this.dismiss();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not only the area behind the popup;
        // FLAG_DIM_BEHIND is also set and stays until the dismiss listener clears it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 添加黑色半透明背景
     */
    private void addBackground() {
        backgroundAlpha(0.4f);// 0.0-1.0
        // A new listener is set on every show and replaces the previous one, so any dismiss
        // listener a caller set on this popup is overwritten.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
    }

    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }


    private void initData() {

    }
}
