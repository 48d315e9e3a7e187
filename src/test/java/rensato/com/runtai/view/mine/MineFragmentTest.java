/*
 * Checks the mine tab of MainActivity and the screens its rows open, for an ordinary user, an
 * enterprise user, a signed-out app and an account being closed. A test signs in through the base
 * class or writes a token into SPUtils, and then mineTab opens the tab and waits for the expected
 * nickname. mineTab empties the queue of started Intents, so each later tap reads only its own
 * Intent. Login state lives in SPUtils under user_token and enterprise_certification, and in the
 * server, which the tests query directly with post to confirm what the app changed.
 */
package rensato.com.runtai.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.mine.child.EnterpriseCertificationActivity;
import rensato.com.runtai.view.mine.child.InvoiceManagerActivity;
import rensato.com.runtai.view.mine.child.LoginCodeActivity;
import rensato.com.runtai.view.mine.child.OrderListActivity;
import rensato.com.runtai.view.mine.child.ReceiveAddressActivity;
import rensato.com.runtai.view.splash.Rivacy;
import rensato.com.runtai.view.splash.UserAgreement;

public class MineFragmentTest extends MallTestBase {

    /**
     * Order rows in screen order; each row's index is the flag extra it passes to
     * OrderListActivity, from 0 for all orders to 5 for after-sales.
     */
    private static final int[] ORDER_ROWS = {R.id.ll_mine_all_order, R.id.ll_mine_wait_pay, R.id.ll_mine_wait_send,
            R.id.ll_mine_finish_send, R.id.ll_mine_complete, R.id.ll_mine_after_sales};

    /**
     * The application's shadow records every started Intent, and SPUtils reads and writes the same
     * stored values the app uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens Main on the mine tab and waits for the nickname (a login screen it asks for is not started). */
    private Activity mineTab(String nickname) {
        Activity main = launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.rb_mine).performClick();
        // The nickname view may not exist until the tab's fragment is attached, hence the null
        // check; an exact nickname match shows that the user answer has arrived.
        waitUntil(() -> main.findViewById(R.id.tv_mine_nickname) != null && nickname.equals(text(main, R.id.tv_mine_nickname)));
        // Any Intent started while the tab loaded, such as a login screen, is dropped so it cannot
        // be taken for the first tap's result.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row and answers the Intent it asked for (null if none). */
    private Intent tap(Activity main, int id) {
        main.findViewById(id).performClick();
        // Returns null when the click started nothing, which the tests use for rows that only show
        // a toast.
        return shadowOf(app).getNextStartedActivity();
    }

    private String opened(Activity main, int id) {
        // For rows known to start a screen only, since a null Intent fails here.
        return tap(main, id).getComponent().getClassName();
    }

    private static int avatar(Activity main) {
        // getCreatedFromResId gives the resource the drawable was inflated from, so placeholder
        // avatars compare directly with R.mipmap ids.
        return shadowOf(((ImageView) main.findViewById(R.id.civ_mine_avatar)).getDrawable()).getCreatedFromResId();
    }

    /** Whether Glide has set the picture it loaded; the app's clock moves on, as Glide sizes the view on a drawn frame. */
    private static boolean loaded(Activity activity, int id) {
        // Each poll moves the main looper 20 ms forward so frames run between checks; without
        // that, Glide's load would not be set on the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return ((ImageView) activity.findViewById(id)).getDrawable() instanceof GlideDrawable;
    }

    private static int shown(Activity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheServersUserAndItsRowsOpenTheirScreens() throws Exception {
        // This number is the ordinary user: nickname, 1000 points, no certification badge and the
        // default avatar resource.
        signIn("13800000000");
        Activity main = mineTab("演示用户");
        assertEquals("1000", text(main, R.id.tv_mine_integration));
        assertEquals(View.VISIBLE, shown(main, R.id.ll_mine_integration));
        assertEquals(View.GONE, shown(main, R.id.iv_enterprise_certification));
        assertEquals(R.mipmap.logo2, avatar(main));

        for (int flag = 0; flag < ORDER_ROWS.length; flag++) {
            Intent next = tap(main, ORDER_ROWS[flag]);
            // Joining class name and flag into one string checks both for each row, for example
            // OrderListActivity with 3 for the fourth row; -1 would mean the flag was missing.
            assertEquals(OrderListActivity.class.getName() + flag, next.getComponent().getClassName() + next.getIntExtra("flag", -1));
        }
        Intent address = tap(main, R.id.ll_mine_function_address);
        // The default of true makes the check fail if the extra is absent, because the row has to
        // pass isBack false explicitly.
        assertEquals(ReceiveAddressActivity.class.getName() + false, address.getComponent().getClassName() + address.getBooleanExtra("isBack", true));
        assertEquals(InvoiceManagerActivity.class.getName(), opened(main, R.id.ll_mine_function_invoice_manager));
        assertEquals(UserAgreement.class.getName(), opened(main, R.id.ll_mine_function_user_agreement));
        assertEquals(Rivacy.class.getName(), opened(main, R.id.ll_mine_function_privacy_policy));
        assertEquals(EnterpriseCertificationActivity.class.getName(), opened(main, R.id.ll_mine_company));
        // The customer service row starts no screen here; instead it shows the toast about the
        // required messaging app being absent or too old.
        assertNull(tap(main, R.id.ll_mine_contact_service));
        waitUntil(() -> "检查到您手机没有安装微信/版本过低，请安装/更新后使用该功能".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void enterpriseUsersPictureReachesUserInfoAndLogoutClearsTokenAndFlagThenGatedRowsOpenTheLogin() throws Exception {
        // This number is the enterprise user, with 0 points, a certification badge and an avatar
        // picture loaded through Glide.
        signIn("13900000000");
        Activity main = mineTab("企业用户");
        waitUntil(() -> loaded(main, R.id.civ_mine_avatar));
        // By the time the avatar is in, the app has stored the certification flag as "1".
        assertEquals("1", SPUtils.get(app, "enterprise_certification", ""));
        assertEquals(View.VISIBLE, shown(main, R.id.iv_enterprise_certification));
        assertEquals("0", text(main, R.id.tv_mine_integration));
        // For a certified user the company row shows a toast instead of opening certification.
        assertNull(tap(main, R.id.ll_mine_company));
        waitUntil(() -> "企业已认证,无需重复认证！".equals(ShadowToast.getTextOfLatestToast()));
        // The avatar row's Intent is launched for real so the user info screen can be checked;
        // after it finishes, top() must be the tab's activity again.
        Activity info = launch(tap(main, R.id.ll_mine_avatar));
        assertEquals("企业用户", text(info, R.id.tv_user_info_nickname));
        waitUntil(() -> loaded(info, R.id.civ_user_info_avatar));
        info.finish();
        assertSame(main, top());

        // Logging out starts no screen; it shows a toast and resets the tab in place.
        assertNull(tap(main, R.id.ll_mine_login_out));
        waitUntil(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both keys must be removed outright, not just set to empty values.
        assertFalse(SPUtils.contains(app, "user_token") || SPUtils.contains(app, "enterprise_certification"));
        assertEquals("请登录", text(main, R.id.tv_mine_nickname));
        assertEquals(R.mipmap.icon_no_checkin, avatar(main));
        assertEquals(View.GONE, shown(main, R.id.ll_mine_integration));
        assertEquals(View.GONE, shown(main, R.id.iv_enterprise_certification));
        // Rows that must send a signed-out user to the code login; together with every order row,
        // each tap below has to start LoginCodeActivity.
        int[] gated = {R.id.ll_mine_avatar, R.id.ll_mine_function_address, R.id.ll_mine_company, R.id.ll_mine_function_user_agreement,
                R.id.ll_mine_function_privacy_policy, R.id.ll_mine_function_log_off, R.id.ll_mine_login_out};
        for (int[] rows : new int[][]{ORDER_ROWS, gated}) {
            for (int id : rows) {
                assertEquals(LoginCodeActivity.class.getName(), opened(main, id));
            }
        }
        waitUntil(() -> "请您先登录".equals(ShadowToast.getTextOfLatestToast()));
        // the invoice headers screen does its own check
        assertTrue(launch(tap(main, R.id.ll_mine_function_invoice_manager)).isFinishing());
        // The invoice screen is launched, finishes itself, and starts the login; that login Intent
        // is still queued and is read here.
        assertEquals(LoginCodeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarRowWithAnEmptyTokenOpensTheLogin() {
        // An empty token counts as signed out: the tab shows the sign-in prompt and the avatar row
        // opens the login.
        SPUtils.put(app, "user_token", "");
        Activity main = mineTab("请登录");
        assertEquals(LoginCodeActivity.class.getName(), opened(main, R.id.ll_mine_avatar));
    }

    private Dialog logOff(Activity main, String pwd) {
        // Opens the password dialog from the log-off row, types pwd and confirms; the dialog is
        // returned so the caller can see whether it stayed open.
        main.findViewById(R.id.ll_mine_function_log_off).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_custom_pwd_dialog)).setText(pwd);
        dialog.findViewById(R.id.tv_custom_pwd_dialog_yes).performClick();
        return dialog;
    }

    @Test
    public void logOffKeepsTheAccountOnAWrongPasswordAndRemovesItOnTheRightOne() throws Exception {
        // Registers a new account by name and password, and its data is the token, which is stored
        // as if the app had logged in; the tab then shows the nickname "User".
        String token = post("/mall/login/registerPwd", "userName", "zhangwei88", "pwd", "mima2024").getString("data");
        SPUtils.put(app, "user_token", token);
        Activity main = mineTab("User");
        Dialog dialog = logOff(main, "");
        // An empty password is refused with a toast, and the dialog stays open.
        waitUntil(() -> "请输入账号密码!".equals(ShadowToast.getTextOfLatestToast()) && dialog.isShowing());
        dialog.dismiss();

        // Clearing the log first means the wrong-password line found below comes from this
        // attempt.
        ShadowLog.clear();
        // With a password entered, the dialog closes right away, before the server answers.
        assertFalse(logOff(main, "mima2025").isShowing());
        waitUntil(() -> ShadowLog.getLogsForTag("appdebug").stream().anyMatch(log -> log.msg.contains("密码错误")));
        waitUntil(() -> "帐号注销失败：密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The same query gives 10000 while the account still exists, and 20001 after the right
        // password removes it.
        assertEquals(10000, post("/mall/user/queryUser", "token", token).getIntValue("code"));
        assertEquals(token, SPUtils.get(app, "user_token", ""));

        logOff(main, "mima2024");
        waitUntil(() -> "帐号注销成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20001, post("/mall/user/queryUser", "token", token).getIntValue("code"));
        // Registering the same name again succeeds, so the name was freed by the removal.
        assertEquals(10000, post("/mall/login/registerPwd", "userName", "zhangwei88", "pwd", "mima2024").getIntValue("code"));
        assertFalse(SPUtils.contains(app, "user_token"));
        assertEquals("请登录", text(main, R.id.tv_mine_nickname));
        assertNull(badge(main));
    }
}
