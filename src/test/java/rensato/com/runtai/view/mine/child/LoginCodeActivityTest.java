package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.SPUtils;

public class LoginCodeActivityTest extends MallTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message.getType());
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private LoginCodeActivity openLogin() {
        return Robolectric.buildActivity(LoginCodeActivity.class, new Intent(app, LoginCodeActivity.class)).setup().get();
    }

    /** Types the phone, asks for the SMS code and waits until the server has sent it. */
    private String requestCode(Activity screen, int phoneId, int smsId, String phone) {
        ((EditText) screen.findViewById(phoneId)).setText(phone);
        screen.findViewById(smsId).performClick();
        waitUntil(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        return server.smsCode(phone);
    }

    @Test
    public void wrongCodeIsRefusedThenTheRightCodeSignsInAndTellsTheMineTab() throws Exception {
        LoginCodeActivity login = openLogin();
        String code = requestCode(login, R.id.et_phone_login_code, R.id.tv_login_code_sms, "13800000000");
        EditText codeField = login.findViewById(R.id.et_code_login_code);
        ((CheckBox) login.findViewById(R.id.cb_login_code)).setChecked(true);

        codeField.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.bt_login_code).performClick();
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginUtil.cheakLogin(app));
        assertFalse(login.isFinishing());

        codeField.setText(code);
        login.findViewById(R.id.bt_login_code).performClick();
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(events.contains(20));
        String token = (String) SPUtils.get(app, "user_token", "");
        assertEquals("演示用户", post("/mall/user/queryUser", "token", token).getJSONObject("data").getString("nickname"));
    }

    @Test
    public void registeringFromTheLoginScreenClosesItSignedIn() {
        LoginCodeActivity login = openLogin();
        login.findViewById(R.id.tv_login_code_register).performClick();
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterCodeActivity.class.getName(), toRegister.intent.getComponent().getClassName());

        RegisterCodeActivity register = Robolectric.buildActivity(RegisterCodeActivity.class, toRegister.intent).setup().get();
        String code = requestCode(register, R.id.et_phone_register_code, R.id.tv_register_code_sms, "13700000000");
        ((EditText) register.findViewById(R.id.et_code_register_code)).setText(code);
        ((CheckBox) register.findViewById(R.id.cb_register_code)).setChecked(true);
        register.findViewById(R.id.bt_register_code).performClick();
        waitUntil(register::isFinishing);

        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(LoginUtil.cheakLogin(app));
    }
}
