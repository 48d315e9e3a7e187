package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.MainActivity;

public class LoginCodeActivityTest extends MallTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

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
    public void wrongCodeIsRefusedThenTheRightCodeSignsInAndTellsTheMineTab() {
        // signed out, the mine tab of the main screen opens the login screen
        Activity main = launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.rb_mine).performClick();
        waitUntil(() -> main.findViewById(R.id.tv_mine_nickname) != null);
        LoginCodeActivity login = (LoginCodeActivity) follow();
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
        assertSame(main, top());
        waitUntil(() -> "演示用户".equals(((TextView) main.findViewById(R.id.tv_mine_nickname)).getText().toString()));
    }

    @Test
    public void registeringFromTheLoginScreenClosesItSignedIn() throws Exception {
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
        String token = (String) SPUtils.get(app, "user_token", "");
        assertEquals("13700000000", post("/mall/user/queryUser", "token", token).getJSONObject("data").getString("phone"));
    }
}
