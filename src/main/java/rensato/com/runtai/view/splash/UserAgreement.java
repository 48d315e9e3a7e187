/*
 * Shows the user agreement screen with a titled bar. The back arrow or the back key finishes it,
 * and the delete key is swallowed. Any agreement body comes from the layout, since the code sets
 * only the title.
 */
package rensato.com.runtai.view.splash;

import android.view.KeyEvent;
import android.view.View;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;

public class UserAgreement extends BaseActivity {

    private CustomTitleView titleview_useragreement;

    @Override
    protected void initView() {
        titleview_useragreement = (CustomTitleView) findViewById(R.id.titleview_useragreement);
        titleview_useragreement.setNormalTitle(false, this, R.color.white);
        titleview_useragreement.setTitleText("用户协议");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        // The title bar's back arrow closes the screen the same way as the back key.
        titleview_useragreement.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View v) {
                finish();
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.useragreement;
    }

    @Override
    public void onConnected(NetType netType) {

    }

    @Override
    public void onDisConnected() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽删除键，返回键直接关闭页面
        if (keyCode == KeyEvent.KEYCODE_DEL
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes directly and reports the key as handled; other keys fall through as
            // unhandled.
            finish();
            return true;
        }
        return false;
    }
}
