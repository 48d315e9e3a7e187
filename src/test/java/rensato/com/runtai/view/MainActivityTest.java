package rensato.com.runtai.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.child.SearchActivity;

public class MainActivityTest extends MallTestBase {

    /**
     * The toast text expected whenever WeChat is missing, too old, or not signed with the expected
     * certificate.
     */
    private static final String NO_WECHAT = "检查到您手机没有安装微信/版本过低，请安装/更新后使用该功能";

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity openMain() {
        // Goes through launch so the base class tracks the activity's lifecycle and destroys it
        // after the test.
        return (MainActivity) launch(new Intent(app, MainActivity.class));
    }

    private void addRow(String token, int productId, int sp1Id, int sp2Id) throws IOException {
        // Every row has quantity 1 and its own product and spec ids, so each call adds one cart
        // row and the badge counts below match the number of calls.
        assertEquals(10000, post("/mall/cart/addCart", "token", token, "productId", "" + productId, "quantity", "1",
                "sp1Id", "" + sp1Id, "sp1", "", "sp2Id", "" + sp2Id).getIntValue("code"));
    }

    private static String title(Activity main) {
        // The title sits inside the included main_titleview, so the lookup is scoped to it.
        return ((TextView) main.findViewById(R.id.main_titleview).findViewById(R.id.tv_title_text)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        // Idling runs the click's posted work, but it does not wait for network answers. Callers
        // use waitUntil for those.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers 0 when the list is not in the view tree, for example on another tab, or has no
     * adapter yet. That lets waitUntil poll it before the data arrives. Any view that is not a
     * RecyclerView is cast to ListView.
     */
    private static int count(Activity activity, int listId) {
        View list = activity.findViewById(listId);
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        return list == null || ((ListView) list).getAdapter() == null ? 0 : ((ListView) list).getAdapter().getCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ tabs

    @Test
    public void eachTabShowsItsFragmentTitleAndServiceIcon() throws IOException {
        // Two distinct rows are added here so the cart tab later has exactly 2 rows to wait for.
        String token = signIn("13800000000");
        addRow(token, 1, 11, 101);
        addRow(token, 2, 21, 201);
        MainActivity main = openMain();

        waitUntil(() -> count(main, R.id.rv_home_brandList) == 3 && count(main, R.id.recyclerView_home_recommend_brand) == 6);
        assertEquals("优选商城", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_main_kefu).getVisibility());

        tap(main, R.id.rb_sort);
        waitUntil(() -> count(main, R.id.lv_menu) == 3);
        assertEquals("五金工具", ((ListView) main.findViewById(R.id.lv_menu)).getAdapter().getItem(0));
        // The home list is gone from the view tree, showing that the sort tab's view has replaced
        // the home tab's.
        assertNull(main.findViewById(R.id.rv_home_brandList));
        assertEquals("分类", title(main));
        assertEquals(View.GONE, main.findViewById(R.id.iv_main_kefu).getVisibility());

        tap(main, R.id.rb_cart);
        waitUntil(() -> count(main, R.id.rv_cart_list) == 2);
        assertEquals("购物车", title(main));
        assertEquals(View.GONE, main.findViewById(R.id.iv_main_kefu).getVisibility());

        tap(main, R.id.rb_mine);
        waitUntil(() -> main.findViewById(R.id.tv_mine_nickname) != null && "演示用户".equals(text(main, R.id.tv_mine_nickname)));
        assertEquals("1000", text(main, R.id.tv_mine_integration));
        assertEquals("我的", title(main));

        tap(main, R.id.rb_home);
        // Coming back to home fills the brand list again, so the home tab reloads its content and
        // does not keep stale content.
        waitUntil(() -> count(main, R.id.rv_home_brandList) == 3);
        assertEquals("优选商城", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_main_kefu).getVisibility());
    }

    @Test
    public void flagBroughtBackWithClearTopSwitchesTheTabAndOthersKeepIt() throws IOException {
        signIn("13800000000");
        MainActivity main = openMain();
        RadioGroup tabs = main.findViewById(R.id.rg_main);
        // Opening SearchActivity puts a screen above MainActivity, so each relaunch below has
        // something to clear.
        tap(main, R.id.tv_home_search);
        assertTrue(follow() instanceof SearchActivity);

        int[] tabIds = {R.id.rb_home, R.id.rb_sort, R.id.rb_cart, R.id.rb_mine};
        String[] titles = {"优选商城", "分类", "购物车", "我的"};
        // The flags are taken out of order, so every index from 0 to 3 must pick its tab by
        // position: 2 selects rb_cart and the cart title, 0 selects rb_home.
        for (int flag : new int[]{2, 1, 3, 0}) {
            Intent back = new Intent(app, MainActivity.class).putExtra("flag", flag)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With CLEAR_TOP the base class finishes what is above main and delivers the intent to
            // the same instance, so the tab switch must come from onNewIntent.
            assertSame(main, launch(back));
            assertEquals(tabIds[flag], tabs.getCheckedRadioButtonId());
            assertEquals(titles[flag], title(main));
        }

        tap(main, R.id.rb_sort);
        // A flag of 7 matches no tab, and the currently checked sort tab stays checked.
        launch(new Intent(app, MainActivity.class).putExtra("flag", 7).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertEquals(R.id.rb_sort, tabs.getCheckedRadioButtonId());
        // An intent without a flag extra selects home.
        launch(new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertEquals(R.id.rb_home, tabs.getCheckedRadioButtonId());
        assertSame(main, top());
    }

    // ------------------------------------------------------------------ version check

    /** Clicks the dialog button with System.exit trapped; answers the exit status asked for, or null. */
    private static Integer exitStatusOfClicking(AlertDialog dialog, int button) {
        // A one-element array, because the anonymous SecurityManager can only write to an
        // effectively final local.
        Integer[] status = {null};
        // Every permission is allowed except exit, so the click runs normally while System.exit is
        // caught instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing is what stops the exit. Code after System.exit in the click handler
                // therefore never runs in the test.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            // A SecurityException with no exit recorded came from something else, so it is
            // rethrown and not reported as an exit.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            // Removed in finally so later tests, and the runner itself, are not still under this
            // manager.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    private static AlertDialog updateDialog() {
        // The version answer arrives from OkHttp's threads, so the dialog is polled for rather
        // than read straight after launch.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerServerVersionOffersTheMarketAndEndsTheProcess() {
        server.setVersion("1.1");
        MainActivity main = openMain();

        AlertDialog dialog = updateDialog();
        assertEquals("前往APP中心下载更新", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be dismissed with back, so the user must pick update or cancel.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(Integer.valueOf(0), exitStatusOfClicking(dialog, DialogInterface.BUTTON_POSITIVE));

        // The market intent is found even though the click ended in exit, so the app started it
        // before calling System.exit. The same holds for finish, checked below.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=rensato.com.runtai"), market.getData());
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelEndsTheProcessWithoutTheMarket() {
        server.setVersion("2.0");
        MainActivity main = openMain();
        AlertDialog dialog = updateDialog();
        // Clears what was started during launch, so the null check below sees only what the cancel
        // click starts.
        shadowOf(app).clearNextStartedActivities();

        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(Integer.valueOf(0), exitStatusOfClicking(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void versionsCompareByDottedNumbersAndAnUnreadableOneOffersNothing() {
        for (String notNewer : new String[]{"1.0.0", "1.0", "0.9.9", ""}) {
            server.setVersion(notNewer);
            // Clears the log so a devlog line from an earlier iteration cannot satisfy this
            // iteration's wait.
            ShadowLog.clear();
            openMain();
            // the version answer is handled (and the dialog shown or not) right after its devlog line
            waitUntil(() -> ShadowLog.getLogsForTag("devlog").stream().anyMatch(log -> log.msg.startsWith("code2:0") && log.msg.contains("versionNumber")));
            // Each value in the loop, the blank one included, must show no dialog. The assertion
            // message names the failing version.
            assertNull(notNewer, ShadowAlertDialog.getLatestAlertDialog());
        }
        // After the four values that showed no dialog, 1.0.10 must show one, so the check tells
        // versions apart by their dotted parts.
        server.setVersion("1.0.10");
        openMain();
        assertEquals("前往APP中心下载更新", shadowOf(updateDialog()).getMessage().toString());
    }

    // ------------------------------------------------------------------ cart badge

    /** The user opens another screen and comes back: MainActivity pauses, stops, restarts and resumes. */
    private void leaveAndComeBack(MainActivity main) {
        // Launching pauses and stops main. The finished SearchActivity is then dropped by top,
        // which restarts and resumes main.
        launch(new Intent(app, SearchActivity.class)).finish();
        assertSame(main, top());
    }

    @Test
    public void badgeCountsCartRowsOnEachResume() throws IOException {
        String token = signIn("13800000000");
        addRow(token, 1, 11, 101);
        addRow(token, 4, 41, 401);
        MainActivity main = openMain();
        waitUntil(() -> "2".equals(badge(main)));

        // This row is added on the server while main is on screen, so the badge can only show 3
        // after another resume asks again.
        addRow(token, 7, 71, 701);
        leaveAndComeBack(main);
        waitUntil(() -> "3".equals(badge(main)));
    }

    @Test
    public void badgeHiddenForAStaleTokenAfterLogoutAndWhileLoggedOut() throws IOException {
        String token = signIn("13800000000");
        addRow(token, 1, 11, 101);
        MainActivity main = openMain();
        waitUntil(() -> "1".equals(badge(main)));

        // A token the server does not know must hide the dot, not leave the old count of 1
        // showing.
        SPUtils.put(app, "user_token", "no-such-token");
        leaveAndComeBack(main);
        waitUntil(() -> badge(main) == null);
        // Putting the real token back and resuming brings the count back, so hiding it was not
        // permanent.
        SPUtils.put(app, "user_token", token);
        leaveAndComeBack(main);
        waitUntil(() -> "1".equals(badge(main)));

        tap(main, R.id.rb_mine);
        waitUntil(() -> main.findViewById(R.id.ll_mine_login_out) != null && "演示用户".equals(text(main, R.id.tv_mine_nickname)));
        tap(main, R.id.ll_mine_login_out);
        // Checked without waiting: logging out must clear the dot on the spot, with no server
        // answer involved.
        assertNull(badge(main));

        // logged out, onResume hides the dot at once and asks the server nothing: no answer can come to wait for
        leaveAndComeBack(main);
        assertNull(badge(main));
    }

    // ------------------------------------------------------------------ customer service

    /** Records what the app asks of WeChat's content provider. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Copy-on-write, so the test can iterate over it without a concurrent-modification failure
         * while queries are still being added.
         */
        final List<String> asked = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Records the URI together with its selection arguments, so tests can check both in
            // one string.
            asked.add(uri + " " + Arrays.toString(selectionArgs));
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The component the app must start after asking WeChat to open the chat. It gets a launcher
     * filter in installWeChat so it can resolve.
     */
    private static final ComponentName WECHAT_LAUNCHER = new ComponentName("com.tencent.mm", "com.tencent.mm.Launcher");

    /** Installs a package named com.tencent.mm signed with the given certificate, reporting an SDK level as WeChat does. */
    private void installWeChat(String certificate, int openSdkVersion) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(certificate)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        // Tests vary this metadata value to check whether the app accepts the installed WeChat.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(wechat);
        // Without a MAIN/LAUNCHER activity, a launch intent for com.tencent.mm would not resolve,
        // and the test could not check which component is started.
        packages.addActivityIfNotPresent(WECHAT_LAUNCHER);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(WECHAT_LAUNCHER, launcher);
    }

    private static WeChatProvider weChatProvider() {
        // Registered under the authority whose URI the app's query targets, so those queries reach
        // WeChatProvider.
        return Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    private static String tencentCertificate() throws ClassNotFoundException {
        // Read from the SDK class by reflection, so the installed package is signed with exactly
        // the certificate the SDK checks against.
        return ReflectionHelpers.getStaticField(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
    }

    @Test
    public void serviceIconWithoutWeChatToasts() {
        MainActivity main = openMain();
        tap(main, R.id.iv_main_kefu);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceIconAsksWeChatForTheCustomerServiceChat() throws ClassNotFoundException {
        installWeChat(tencentCertificate(), 671090490);
        WeChatProvider wechat = weChatProvider();
        MainActivity main = openMain();
        // Drops intents from startup, so the next started activity is the one the tap caused.
        shadowOf(app).clearNextStartedActivities();

        tap(main, R.id.iv_main_kefu);

        // The app must query the openCustomerServiceChat path with exactly these three selection
        // arguments.
        assertTrue(wechat.asked.contains("content://com.tencent.mm.sdk.comm.provider/openCustomerServiceChat "
                + Arrays.toString(new String[]{"YOUR_WX_APPID", "YOUR_CORP_ID", "https://work.weixin.qq.com/kfid/YOUR_KFID"})));
        assertEquals(WECHAT_LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(ShadowToast.showedToast(NO_WECHAT));
    }

    @Test
    public void olderWeChatOrOneNotSignedByTencentGetsTheToast() throws ClassNotFoundException {
        // One below the level that succeeds in the previous test, so the check is at the boundary.
        installWeChat(tencentCertificate(), 671090489);
        WeChatProvider wechat = weChatProvider();
        MainActivity main = openMain();
        tap(main, R.id.iv_main_kefu);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());

        // The toast count is compared, not just the latest text, because the text would still
        // match from the first tap even if the second showed nothing.
        int toasts = ShadowToast.shownToastCount();
        // Installing the same package name again with altered certificate text leaves a current
        // SDK level but a signature that no longer matches.
        installWeChat(tencentCertificate().replace("3082", "3083"), 671090490);
        tap(main, R.id.iv_main_kefu);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        // Neither rejected install may get as far as asking for the chat.
        for (String asked : wechat.asked) {
            assertFalse(asked, asked.contains("openCustomerServiceChat"));
        }
    }

    // ------------------------------------------------------------------ network

    private void network(boolean connected) {
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Sets the active network first, then broadcasts, so a receiver that reads the
        // connectivity state sees the new one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast receiver before the caller asserts on toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void losingTheNetworkToastsAndRegainingItReloadsTheTab() {
        MainActivity main = openMain();
        waitUntil(() -> count(main, R.id.rv_home_brandList) == 3);
        View brandsBefore = main.findViewById(R.id.rv_home_brandList);

        network(false);
        assertEquals("网络断开连接了", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // A second disconnect with nothing changed must not show another toast.
        network(false);
        assertEquals(toasts, ShadowToast.shownToastCount());

        network(true);
        // A new list view, not just a refilled one, shows that the home tab was rebuilt when the
        // network came back.
        waitUntil(() -> main.findViewById(R.id.rv_home_brandList) != brandsBefore && count(main, R.id.rv_home_brandList) == 3
                && count(main, R.id.recyclerView_home_recommend_brand) == 6);
        assertEquals("优选商城", title(main));
    }

    @Test
    public void regainedNetworkReloadsTheTabEvenBehindAnotherScreen() {
        MainActivity main = openMain();
        tap(main, R.id.rb_sort);
        waitUntil(() -> count(main, R.id.lv_menu) == 3);
        ListView menuBefore = main.findViewById(R.id.lv_menu);
        // Main is now stopped under SearchActivity, so the reload below must happen while it is
        // not on screen.
        launch(new Intent(app, SearchActivity.class));
        network(false);
        network(true);
        waitUntil(() -> main.findViewById(R.id.lv_menu) != menuBefore && count(main, R.id.lv_menu) == 3);
        top().finish();
        assertSame(main, top());
        // The reload keeps the sort tab selected rather than going back to home.
        assertEquals("分类", title(main));
        assertNotSame(menuBefore, main.findViewById(R.id.lv_menu));
    }
}
