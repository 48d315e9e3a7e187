/*
 * Shows a full-screen, bottom-anchored picture-source menu over an activity and reports the user's
 * choice through OnSelectItemListener: 0 for taking a photo, 1 for picking one. The constructor
 * inflates the layout and wires the clicks. showPopupWindow then toggles the popup and, when
 * showing it, dims the activity window to 0.4 alpha. A dismiss listener installed at that moment
 * restores full opacity, so any later dismiss, including the ones made by the two choice rows,
 * undoes the dim.
 */
package rensato.com.runtai.view.child;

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

public class SelectPicPopupWindow extends PopupWindow {

    /**
     * The host activity whose window is dimmed while the popup is up and restored when it closes.
     */
    private Activity activity;

    private RelativeLayout rl_select_pic_cancel;

    private RelativeLayout rl_select_pic_take_photo;

    private RelativeLayout rl_select_pic_select_photo;

    private OnSelectItemListener onSelectItemListener;

    private RelativeLayout popup_select_pic_dismiss;

    private final View content;

    public SelectPicPopupWindow(Activity context) {
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = inflater.inflate(R.layout.popwin_menu_select_pic, null);
        this.setContentView(content);
        // Match-parent width and height make the content cover the whole screen, so the area
        // around the menu rows belongs to the popup and can catch taps itself.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Color value 0 is fully transparent, so the popup paints no fill of its own; the
        // darkening comes from the activity window's alpha set in addBackground.
        ColorDrawable dw = new ColorDrawable(0);

        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popupAnimation);
        iniView();
        initData();
    }

    private void iniView() {
        rl_select_pic_cancel = (RelativeLayout) content.findViewById(R.id.rl_select_pic_cancel);
        rl_select_pic_take_photo = (RelativeLayout) content.findViewById(R.id.rl_select_pic_take_photo);
        rl_select_pic_select_photo = (RelativeLayout) content.findViewById(R.id.rl_select_pic_select_photo);
        popup_select_pic_dismiss = (RelativeLayout) content.findViewById(R.id.popup_select_pic_dismiss);

        rl_select_pic_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        // Tapping the surrounding area closes the popup just as Cancel does, without calling the
        // selection listener.
        popup_select_pic_dismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        rl_select_pic_take_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener, so the activity is back at full
                // opacity before the selection callback starts.
                dismiss();
                if (onSelectItemListener != null) {
                    onSelectItemListener.onSelectItem(0);
                }
            }
        });
        rl_select_pic_select_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (onSelectItemListener != null) {
                    onSelectItemListener.onSelectItem(1);
                }
            }
        });
    }



    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        // Works as a toggle: a call while the popup is showing closes it instead of showing it a
        // second time.
        if (!this.isShowing()) {

            // BOTTOM with zero offsets anchors the content to the bottom edge of the screen;
            // parent is used only to reach its window.
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            addBackground();
        } else {
            this.dismiss();
        }
    }
    /**
     * Sets the alpha of the whole activity window, e.g. 0.4f draws it at 40% opacity and 1f fully
     * opaque. It turns on FLAG_DIM_BEHIND on every call, even with 1f; only the dismiss listener
     * clears that flag.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    //添加黑色半透明背景
    private void addBackground() {
        backgroundAlpha(0.4f);
        // Installed on each show and replaces any dismiss listener set earlier on this popup.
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




    public interface OnSelectItemListener {
        void onSelectItem(int position);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns the choice callbacks
     * off.
     */
    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }
}
