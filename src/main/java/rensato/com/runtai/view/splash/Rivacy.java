/*
 * Shows the privacy policy, loaded from a fixed web page into a WebView under a white title bar
 * with a back arrow. The back arrow and the back key both finish the screen, and the delete key is
 * swallowed.
 */
package rensato.com.runtai.view.splash;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;

public class Rivacy extends BaseActivity {

    private CustomTitleView titleview_rivacy;
    private WebView webview_rivacy;

    @Override
    protected void initView() {
        titleview_rivacy = (CustomTitleView) findViewById(R.id.titleview_rivacy);
        webview_rivacy = (WebView) findViewById(R.id.webview_rivacy);
        titleview_rivacy.setNormalTitle(false,this,R.color.white);
        titleview_rivacy.setTitleText("隐私政策");
        // The page comes from the network, so it needs a connection to appear.
        webview_rivacy.loadUrl("https://www.app-host.example/yinsi.html");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        titleview_rivacy.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View v) {
                finish();
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.rivacy;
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
            // Finishing here closes the screen in one step, even when the WebView has earlier
            // pages it could go back to.
            finish();
            return true;
        }
        // Other keys are reported as unhandled, without calling the base class.
        return false;
    }
}
