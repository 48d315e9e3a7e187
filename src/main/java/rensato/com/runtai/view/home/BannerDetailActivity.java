/*
 * Full-screen banner viewer: reads an image URL and a title from the launching intent, downloads
 * the image to a local file with Glide and shows it in a zoomable, tile-decoding view. Layout,
 * view lookup, data loading and listener setup run through the base activity's hook methods. Both
 * the title-bar back button and the hardware back key just finish the screen.
 */
package rensato.com.runtai.view.home;

import android.graphics.PointF;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;

public class BannerDetailActivity extends BaseActivity {

    private CustomTitleView titleview_banner_detail;
    private SubsamplingScaleImageView iv_banner_detail;

    @Override
    protected int initLayout() {
        return R.layout.activity_banner_detail;
    }

    @Override
    protected void initView() {
        titleview_banner_detail = (CustomTitleView) findViewById(R.id.titleview_banner_detail);
        iv_banner_detail = (SubsamplingScaleImageView) findViewById(R.id.iv_banner_detail);
        titleview_banner_detail.setNormalTitle(false, this, R.color.white);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            // Both extras are optional and checked separately, so a title can be shown even
            // without an image URL.
            String extra = getIntent().getStringExtra("banner_detail_url");
            if (extra != null) {
                // downloadOnly hands back the cached file rather than a decoded bitmap, because
                // SubsamplingScaleImageView decodes regions from a file URI itself.
                Glide.with(context).load(extra).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {
                        // The initial state pins scale 0, centre (0,0) and orientation 0 rather
                        // than leaving the view to pick its own starting position.
                        iv_banner_detail.setImage(ImageSource.uri(Uri.fromFile(file)), new ImageViewState(0, new PointF(0, 0), 0));
                    }
                });
            }
            String name = getIntent().getStringExtra("name");
            // Without a name extra, the title text is left unchanged.
            if (name != null) {
                titleview_banner_detail.setTitleText(name);
            }
        }

    }

    @Override
    protected void setListener() {
        titleview_banner_detail.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; other keys are left unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onConnected(NetType netType) {

    }

    @Override
    public void onDisConnected() {

    }
}
