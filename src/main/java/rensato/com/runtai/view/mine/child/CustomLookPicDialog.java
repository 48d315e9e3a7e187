/*
 * Shows one image, loaded from a path, in a centered dialog over a half-dimmed background; tapping
 * the image or the area outside it closes the dialog.
 */
package rensato.com.runtai.view.mine.child;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import rensato.com.runtai.R;
import rensato.com.runtai.application.APP;

public class CustomLookPicDialog extends Dialog {
    private ImageView iv_dialog_look_pic;

    /**
     * Protected, so only this package or subclasses can create it.
     */
    protected CustomLookPicDialog(Activity activity, String path) {
        super(activity);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.look_pic_dialog);
        iv_dialog_look_pic = findViewById(R.id.iv_dialog_look_pic);
        // Glide is bound to the application context, not the activity; the image is decoded as a
        // bitmap and shown without a fade.
        Glide.with(APP.mContext).load(path).asBitmap().dontAnimate().into(iv_dialog_look_pic);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().getAttributes().dimAmount = 0.5f;
        iv_dialog_look_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomLookPicDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
