/*
 * Shows a full-screen popup, anchored at the bottom, that asks the user to confirm or cancel
 * clearing messages and reports the choice through OnSelectItemListener. The constructor inflates
 * the layout, sets up the window and wires the clicks before any show. showPopupWindow toggles the
 * popup. Each show dims the activity window through backgroundAlpha and installs a dismiss
 * listener that restores it, so the buttons, ll_clear, the back key and an outside touch all undo
 * the dim.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import rensato.com.runtai.R;

public class ClearMessagePopupWindow extends PopupWindow
{
    /**
     * Inflated root of the popup; iniView finds every child inside it, so it must be set before
     * iniView runs.
     */
    private final View content;
    private Activity activity;
    private LinearLayout ll_clear;
    private Button bt_clear_message;
    private Button bt_cancle;
    /**
     * Optional; while it is null the buttons still close the popup but report nothing.
     */
    private OnSelectItemListener onSelectItemListener;

    public ClearMessagePopupWindow(Activity activity)
    {
        this.activity = activity;

        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = mInflater.inflate(R.layout.popwin_menu_clear_message,
                null);
        this.setContentView(content);
        // Both sizes match the parent, so the popup fills the window it is shown in.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体显示时的动画
        this.setAnimationStyle(R.style.popupAnimation);

        iniView();
        initData();
    }

    private void iniView()
    {
        ll_clear = (LinearLayout) content.findViewById(R.id.ll_clear);
        bt_clear_message = (Button) content.findViewById(R.id.bt_clear_message);
        bt_cancle = (Button) content.findViewById(R.id.bt_cancle);

        // Tapping ll_clear only closes the popup and reports no choice; the isShowing guard skips
        // dismiss when the popup is already closed.
        ll_clear.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (isShowing())
                {
                    dismiss();//取消dialog
                }
            }
        });

        bt_clear_message.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // dismiss runs before the callback and fires the dismiss listener, so the window
                // is undimmed by the time the listener reacts to index 0 (clear).
                dismiss();
                if (onSelectItemListener!=null)
                {
                    //确定清除
                    onSelectItemListener.onSelectItem(0);
                }
            }
        });

        bt_cancle.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same order as the clear button, but it reports index 1 (cancel).
                dismiss();
                if (onSelectItemListener!=null)
                {
                    //取消清除
                    onSelectItemListener.onSelectItem(1);
                }
            }
        });
    }

    private void initData()
    {

    }

    /**
     * 显示popupWindow
     * @param parent 父控件
     */
    public void showPopupWindow(View parent)
    {
        // Acts as a toggle: a call while the popup is showing closes it, which also runs the
        // dismiss listener and restores the window alpha.
        if(!this.isShowing())
        {
            // Shown at the bottom of the parent's window with no offset; addBackground follows so
            // the restoring listener exists for this showing.
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            addBackground();
        }
        else
        {
            this.dismiss();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // Changes the whole activity window, so the dim covers everything behind the popup; the
        // added flag stays until the dismiss listener clears it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    private void addBackground()
    {
        // 设置背景颜色变暗
        backgroundAlpha(0.4f);
        // 添加pop窗口关闭事件
        this.setOnDismissListener(new OnDismissListener()
        {
            public void onDismiss()
            {
                // Full opacity and a cleared dim flag return the activity window to its state
                // before the show.
                backgroundAlpha(1f);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            }
        });
    }


    public interface OnSelectItemListener{
        /**
         *
         * @param index 0 确定清除 1取消清除
         */
        public void onSelectItem(int index);
    }

    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }
}
