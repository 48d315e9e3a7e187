/*
 * Tests the advert screen that comes between splash and home, against the test server. Each test
 * drives time with run() and idleFor and reads started activities from the application's shadow.
 * The cases cover the normal path, where the advert picture loads and a 3-to-0 countdown ends on
 * MainActivity, and a skip that starts home once. A screen finished by back and then destroyed
 * must start nothing. With an emptied advert list or an unreachable server the picture stays empty
 * but home still follows. A deep link with a product id opens the goods page on top of home.
 */
package rensato.com.runtai.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mall.MallServer;
import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.child.GoodsDetailActivity;

public class ActivitiesActivityTest extends MallTestBase {

    /** Opens the advert screen with the Intent SplashActivity sends. */
    private Activity open() {
        // The Intent carries no extras.
        return launch(new Intent(RuntimeEnvironment.getApplication(), ActivitiesActivity.class));
    }

    private static String countdown(Activity page) {
        return ((TextView) page.findViewById(R.id.tv_activities_time)).getText().toString();
    }

    private static Drawable picture(Activity page) {
        return ((ImageView) page.findViewById(R.id.iv_activities_pic)).getDrawable();
    }

    /** Names of the activities the app asked for since the last call, without starting them. */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void showsTheServersAdvertAndCountsDownToHome() {
        Activity page = open();
        // Glide set the picture it loaded from the first advert's picUrl: a bitmap, not the shape network_error.
        waitUntil(() -> picture(page) instanceof BitmapDrawable);

        List<String> seen = new ArrayList<>();
        seen.add(countdown(page));
        // Each run(1000) advances one second. assertSame proves the page is still on top after
        // each of the first three, and together with the first reading this gives four values, 3,
        // 2, 1, 0.
        for (int second = 0; second < 3; second++) {
            assertSame(page, run(1000));
            seen.add(countdown(page));
        }
        assertEquals(List.of("3", "2", "1", "0"), seen);
        // The fourth second, four seconds in all, ends the countdown on home.
        Activity home = run(1000);
        assertTrue(home instanceof MainActivity);
        assertEquals("优选商城", ((TextView) home.findViewById(R.id.tv_title_text)).getText().toString());
    }

    @Test
    public void skipStartsHomeAtOnceAndOnlyOnceAndBackStartsNothingLater() {
        Activity skipped = open();
        skipped.findViewById(R.id.rl_activities_layout).performClick();
        // The second click checks that home is asked for once only: the drained list holds a
        // single name.
        skipped.findViewById(R.id.rl_activities_layout).performClick();
        assertEquals(List.of(MainActivity.class.getName()), started());

        // back, then the system destroys the finished screen: its countdown stops there
        ActivityController<ActivitiesActivity> left = Robolectric.buildActivity(ActivitiesActivity.class).setup();
        left.get().onBackPressed();
        assertTrue(left.get().isFinishing());
        // Pause, stop and destroy are what the system does after the screen finishes.
        left.pause().stop().destroy();

        // Five seconds is longer than the 3-second countdown. An empty list therefore shows no
        // start came from the destroyed screen, and the text still reading "3" shows its countdown
        // never ticked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(), started());
        assertEquals("3", countdown(left.get()));
    }

    @Test
    public void anEmptyAdvertListKeepsThePictureEmptyAndTheCountdownGoesOn() throws ReflectiveOperationException {
        // Reflection reaches MallServer's private field seed and, through getField, a public list
        // named startup on its value. Clearing that list before opening makes the server answer
        // with no adverts.
        Field seed = MallServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((List<?>) seed.getType().getField("startup").get(seed.get(server))).clear();
        Activity page = open();
        // Waits until the app has logged, under tag "cuican", a message starting with "code2:0".
        // The test takes this as the point the empty answer was handled.
        waitUntil(() -> ShadowLog.getLogsForTag("cuican").stream().anyMatch(log -> log.msg.startsWith("code2:0")));
        // Runs anything the handler posted before the picture is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(picture(page));
        // 4000 ms covers the countdown from 3.
        assertTrue(run(4000) instanceof MainActivity);
    }

    @Test
    public void deepLinkWithProductIdOpensThatGoodsAfterHome() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("runtai://goods?productid=3"));
        // The handling activity is resolved from the manifest so the link goes where the system
        // would send it. A null ResolveInfo would fail here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        link.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        launch(link);
        Activity goods = run(4000);
        assertTrue(goods instanceof GoodsDetailActivity);
        // The product id from the link's query arrives as the goods_id extra.
        assertEquals(3, goods.getIntent().getIntExtra("goods_id", 0));
        goods.finish();
        // Home lies under the goods page once that closes, so home was started first.
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void unreachableServerToastsAndTheCountdownStillGoesOn() {
        // Points the runtai.server property at loopback port 1, so the connection fails.
        System.setProperty("runtai.server", "http://127.0.0.1:1");
        Activity page = open();
        waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(picture(page));
        assertTrue(run(4000) instanceof MainActivity);
    }
}
