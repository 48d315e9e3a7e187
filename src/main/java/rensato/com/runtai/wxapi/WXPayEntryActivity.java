/*
 * Gives the WeChat SDK an entry screen. onCreate and onNewIntent both pass the incoming intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp. Only a pay response is posted to the
 * event bus, and the screen closes after any response.
 */
package rensato.com.runtai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import rensato.com.runtai.pay.EventPay;
import rensato.com.runtai.pay.KV;

/**
 * 微信支付回调页：微信把支付结果交给本页，本页以 EventPay(errCode) 通知等待中的支付页面后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created once in onCreate and reused by onNewIntent, so a reused instance still has it.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id must match the one registered with WeChat, or the SDK cannot hand this app
        // its results.
        api = WXAPIFactory.createWXAPI(this, KV.WXAPPID);
        // When the SDK cannot handle the intent, no callback will come, so the screen closes at
        // once and does not stay open empty.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest delivery, not the one
        // that created this instance.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of other types are dropped without an event but still close the screen below.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode is passed on unchanged, so subscribers interpret its value themselves.
            EventBus.getDefault().post(new EventPay(baseResp.errCode));
        }
        finish();
    }
}
