/*
 * Tests the SMS-code login screen, the SMS-code register screen and the password register screen.
 * The tests cover input checks, the agreement checkbox, server refusals, the 60-second resend
 * countdown and how each screen closes after success. requestCode types a phone number, asks for a
 * code, waits for the send toast and reads the code back from the test server. Screens opened for
 * a result are built directly, and their results are handed back by hand with receiveResult. A
 * successful flow is checked through LoginUtil, the stored token and the server's user record.
 */
package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.MainActivity;

public class LoginCodeActivityTest extends MallTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private LoginCodeActivity openLogin() {
        // Builds the login screen on its own, not from the main screen, and takes it through setup
        // so its views are ready.
        return Robolectric.buildActivity(LoginCodeActivity.class, new Intent(app, LoginCodeActivity.class)).setup().get();
    }

    /** Types the phone, asks for the SMS code and waits until the server has sent it. */
    private String requestCode(Activity screen, int phoneId, int smsId, String phone) {
        ((EditText) screen.findViewById(phoneId)).setText(phone);
        screen.findViewById(smsId).performClick();
        waitUntil(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the test server only after the send toast appears, so the server
        // has created it by then.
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

        // Whichever code was sent, the other of 000000 and 111111 is sure to be wrong.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.bt_login_code).performClick();
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginUtil.cheakLogin(app));
        assertFalse(login.isFinishing());

        codeField.setText(code);
        login.findViewById(R.id.bt_login_code).performClick();
        waitUntil(login::isFinishing);
        // The login screen closes with RESULT_OK, which is how the mine tab learns to show the
        // user.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertSame(main, top());
        waitUntil(() -> "演示用户".equals(((TextView) main.findViewById(R.id.tv_mine_nickname)).getText().toString()));
    }

    @Test
    public void registeringFromTheLoginScreenClosesItSignedIn() throws Exception {
        LoginCodeActivity login = openLogin();
        login.findViewById(R.id.tv_login_code_register).performClick();
        // Register is started for a result, so the login screen can close once registration
        // succeeds.
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterCodeActivity.class.getName(), toRegister.intent.getComponent().getClassName());

        RegisterCodeActivity register = Robolectric.buildActivity(RegisterCodeActivity.class, toRegister.intent).setup().get();
        String code = requestCode(register, R.id.et_phone_register_code, R.id.tv_register_code_sms, "13700000000");
        ((EditText) register.findViewById(R.id.et_code_register_code)).setText(code);
        ((CheckBox) register.findViewById(R.id.cb_register_code)).setChecked(true);
        register.findViewById(R.id.bt_register_code).performClick();
        waitUntil(register::isFinishing);

        // Feeding register's result back to login must make login finish with RESULT_OK, leaving
        // the user signed in.
        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(LoginUtil.cheakLogin(app));
        String token = (String) SPUtils.get(app, "user_token", "");
        // The stored token belongs to the newly registered phone.
        assertEquals("13700000000", post("/mall/user/queryUser", "token", token).getJSONObject("data").getString("phone"));
    }

    /** Taps the view and answers the toast it shows. */
    private static String toastOf(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper lets the click's toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginChecksPhoneAndAgreementAndAnUnregisteredPhoneGetsTheServersMessage() {
        LoginCodeActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_phone_login_code)).setText("1380000");
        assertEquals("请输入正确的手机号", toastOf(login, R.id.tv_login_code_sms));
        String code = requestCode(login, R.id.et_phone_login_code, R.id.tv_login_code_sms, "13600000000");
        ((EditText) login.findViewById(R.id.et_code_login_code)).setText(code);
        // A valid code is still refused while the agreement box is unchecked.
        assertEquals("请勾选已仔细阅读《用户协议》和《隐私政策》!", toastOf(login, R.id.bt_login_code));
        ((CheckBox) login.findViewById(R.id.cb_login_code)).setChecked(true);
        login.findViewById(R.id.bt_login_code).performClick();
        // A number with no account gets the server's message, and the screen stays open.
        waitUntil(() -> "该手机号未注册，请先注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginUtil.cheakLogin(app) || login.isFinishing());
    }

    @Test
    public void registerChecksPhoneAndAgreementAndTimesTheCodeLinkFor60Seconds() throws Exception {
        RegisterCodeActivity register = Robolectric.buildActivity(RegisterCodeActivity.class, new Intent(app, RegisterCodeActivity.class)).setup().get();
        EditText phone = register.findViewById(R.id.et_phone_register_code);
        TextView sms = register.findViewById(R.id.tv_register_code_sms);
        // a number of the wrong form is wiped when the field loses focus; typed spaces are dropped
        phone.setText("12812345678");
        phone.requestFocus();
        // Moving focus to the code field triggers the phone check.
        register.findViewById(R.id.et_code_register_code).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("", phone.getText().toString());
        // Typed spaces raise a warning and are removed, leaving eleven digits.
        phone.setText("136 0000 0000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请勿输入非法字符串！", ShadowToast.getTextOfLatestToast());
        assertEquals("13600000000", phone.getText().toString());
        // The spaced paste holds twelve digits; it is cut back to eleven.
        phone.setText("136 0000 0000 1");                            // and a spaced paste over 11 digits is cut
        assertEquals("13600000000", phone.getText().toString());

        sms.performClick();
        waitUntil(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        // After a send, the link counts down from 60 and stays disabled.
        assertEquals("60秒后重新获取", sms.getText().toString());
        assertFalse(sms.isEnabled());
        // 59 seconds later it reads 1. One more second re-enables it with the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("1秒后重新获取", sms.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取验证码", sms.getText().toString());
        assertTrue(sms.isEnabled());

        String code = server.smsCode("13600000000");
        ((EditText) register.findViewById(R.id.et_code_register_code)).setText(code.equals("000000") ? "111111" : "000000");
        assertEquals("请勾选已仔细阅读《用户协议》和《隐私政策》!", toastOf(register, R.id.bt_register_code));
        ((CheckBox) register.findViewById(R.id.cb_register_code)).setChecked(true);
        register.findViewById(R.id.bt_register_code).performClick();
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        // no account was made for the phone
        assertEquals("该手机号未注册，请先注册", post("/mall/login/loginMsg", "phone", "13600000000", "code", code).getString("msg"));
    }

    private static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static void fill(Activity screen, String user, String pwd, String again) {
        field(screen, R.id.et_register_for_password_user).setText(user);
        field(screen, R.id.et_register_for_password_password).setText(pwd);
        field(screen, R.id.et_register_for_password_enter_password).setText(again);
    }

    /** Hands the finished screen's result to the one that started it, as the system does. */
    private static void deliver(Activity caller, Activity finished) {
        // The finished screen's own intent stands in for the request intent when its result code
        // and data are passed to the caller.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void registeringWithAPasswordFromTheMineTabSignsInAndClosesTheLoginScreens() throws Exception {
        Activity main = launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.rb_mine).performClick();
        waitUntil(() -> main.findViewById(R.id.tv_mine_nickname) != null);
        Activity login = follow();
        login.findViewById(R.id.tv_login_code_register).performClick();
        Activity byCode = follow();
        byCode.findViewById(R.id.tv_register_code_for_password).performClick();
        Activity byPassword = follow();
        // The account, password and confirmation are filled, with both passwords equal.
        fill(byPassword, "liming2024", "Lm2024pass", "Lm2024pass");
        // each eye shows and hides its own field
        EditText pwd = field(byPassword, R.id.et_register_for_password_password);
        // Each eye toggles only its own field, and a second tap hides the password again.
        byPassword.findViewById(R.id.iv_register_for_password_isvisiable).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertTrue(field(byPassword, R.id.et_register_for_password_enter_password).getTransformationMethod() instanceof PasswordTransformationMethod);
        byPassword.findViewById(R.id.iv_register_for_password_isvisiable).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        byPassword.findViewById(R.id.iv_register_for_password_isvisiable1).performClick();
        assertTrue(field(byPassword, R.id.et_register_for_password_enter_password).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        ((CheckBox) byPassword.findViewById(R.id.cb_register_for_password)).setChecked(true);
        byPassword.findViewById(R.id.bt_register_for_password).performClick();

        waitUntil(byPassword::isFinishing);
        // Results are passed innermost first: password register to code register, then code
        // register to login. Both then finish.
        deliver(byCode, byPassword);
        deliver(login, byCode);
        assertTrue(byCode.isFinishing() && login.isFinishing());
        assertSame(main, top());
        // The stored token is accepted by the server, which answers code 10000.
        assertEquals(10000, post("/mall/user/queryUser", "token", (String) SPUtils.get(app, "user_token", "")).getIntValue("code"));
        // The mine tab shows "User" as the new account's nickname.
        waitUntil(() -> "User".equals(((TextView) main.findViewById(R.id.tv_mine_nickname)).getText().toString()));
        // Registering the same account name again is refused.
        assertEquals("该账号已注册", post("/mall/login/registerPwd", "userName", "liming2024", "pwd", "other123").getString("msg"));
    }

    @Test
    public void passwordRegisterChecksLengthsSpacesMatchAndAgreementAndTheServerRefusesATakenAccount() {
        Activity screen = Robolectric.buildActivity(RegisterForPasswordActivity.class, new Intent(app, RegisterForPasswordActivity.class)).setup().get();
        int register = R.id.bt_register_for_password;
        fill(screen, "wang5", "abc12345", "abc12345");
        // "wang5" has five characters, below the minimum of six.
        assertEquals("帐号长度需要在6-18之间!", toastOf(screen, register));
        // Spaces are removed from the account, giving "wangwu88", and the five-character password
        // is refused.
        fill(screen, "wang wu 88", "abc12", "abc12");
        assertEquals("wangwu88", field(screen, R.id.et_register_for_password_user).getText().toString());
        assertEquals("密码长度需要在6-18之间!", toastOf(screen, register));
        // The twenty-character password is cut to 18 characters. The mismatch with the
        // confirmation is then refused.
        fill(screen, "wangwu88", "abcdefghij0123456789", "abc12345");
        assertEquals("abcdefghij01234567", field(screen, R.id.et_register_for_password_password).getText().toString());
        assertEquals("两次输入的密码不一致!", toastOf(screen, register));
        // pasted text with spaces over 18 characters keeps its characters without the spaces, at most 18
        for (int id : new int[]{R.id.et_register_for_password_user, R.id.et_register_for_password_password, R.id.et_register_for_password_enter_password}) {
            // Nineteen characters with spaces become 16 without them.
            field(screen, id).setText("abcd efgh ijkl mnop");
            assertEquals("abcdefghijklmnop", field(screen, id).getText().toString());
            // Twenty characters remain after the spaces are removed, and they are cut to 18.
            field(screen, id).setText("abcd efgh ijkl mnop qrst");
            assertEquals("abcdefghijklmnopqr", field(screen, id).getText().toString());
        }
        // "company" passes every screen check but needs the agreement box.
        fill(screen, "company", "abc12345", "abc12345");
        assertEquals("请勾选已仔细阅读《用户协议》和《隐私政策》!", toastOf(screen, register));
        ((CheckBox) screen.findViewById(R.id.cb_register_for_password)).setChecked(true);
        // The server refuses the taken account, so the screen stays open and nobody is signed in.
        screen.findViewById(register).performClick();
        waitUntil(() -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing() || LoginUtil.cheakLogin(app));
    }
}
