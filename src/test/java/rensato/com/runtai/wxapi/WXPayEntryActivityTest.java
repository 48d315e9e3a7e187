/*
 * Checks how WXPayEntryActivity handles a payment result sent back from WeChat. The test registers
 * itself on the default EventBus and opens PayMethodActivity as the pay screen waiting for the
 * result. intentFromWeChat builds the Intent through the SDK's own send channel, using a context
 * that reports WeChat's package name. With the token, a cancelled payment reaches the test as an
 * EventPay, shows "支付失败" and finishes both screens. Without the token nothing is posted, the entry
 * screen closes and the pay screen stays.
 */
package rensato.com.runtai.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rensato.com.runtai.pay.EventPay;
import rensato.com.runtai.view.child.PayMethodActivity;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in setUp and destroyed in tearDown, one per test.
     */
    private ActivityController<PayMethodActivity> payMethod;
    private EventPay received;

    @Subscribe
    public void onEvent(EventPay eventPay) {
        received = eventPay;
    }

    @Before
    public void setUp() {
        // Registers before the pay screen is built, and unregisters in tearDown. The default
        // EventBus is shared, so an instance left registered would keep receiving events in later
        // tests.
        EventBus.getDefault().register(this);
        payMethod = Robolectric.buildActivity(PayMethodActivity.class,
                new Intent(app, PayMethodActivity.class)).setup();
    }

    @After
    public void tearDown() {
        payMethod.destroy();
        EventBus.getDefault().unregister(this);
    }

    /** What the WeChat app sends back: the result's bundle, sent by the SDK's own channel from WeChat's package. */
    public static Intent intentFromWeChat(BaseResp resp, boolean withToken) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        if (withToken) {
            // Added only on request. Leaving it out is how the second test makes the Intent look
            // as if it did not come from WeChat.
            bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.launchMode = 1;
        // The wrapper reports WeChat's package as the sender. The send ends in a startActivity
        // that Robolectric records on the application without performing it, read back below.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void payResultReachesTheWaitingPayScreenAsEventPay() {
        PayResp resp = new PayResp();
        // A user cancel, expected to show the failure toast and close the pay screen.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intentFromWeChat(resp, true)).setup().get();

        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, received.getErrCode());
        assertTrue(entry.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(payMethod.get().isFinishing());
    }

    @Test
    public void intentNotFromWeChatPostsNothingAndCloses() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intentFromWeChat(resp, false)).setup().get();

        assertNull(received);
        assertTrue(entry.isFinishing());
        // The pay screen keeps waiting when the result is rejected.
        assertFalse(payMethod.get().isFinishing());
    }
}
