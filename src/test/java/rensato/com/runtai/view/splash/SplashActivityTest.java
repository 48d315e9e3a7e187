/*
 * Tests the splash screen started the way a launcher starts it. On first start a consent dialog
 * shows, and its two links open the agreement and privacy pages, each of which returns to splash.
 * Agreeing stores the consent and moves through the advert screen to home, while stored consent
 * skips the dialog and moves on after about two seconds. Back leaves the dialog open. Declining
 * removes the stored key and calls System.exit(0), which a temporary SecurityManager turns into an
 * exception so the test JVM survives.
 */
package rensato.com.runtai.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.MainActivity;

public class SplashActivityTest extends MallTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the app from the launcher Intent, resolved from the manifest as the home screen does. */
    private Activity startFromLauncher() {
        // setPackage limits the lookup to this app's own launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // Takes the class from the manifest's resolved entry and adds FLAG_ACTIVITY_NEW_TASK, as a
        // launcher does.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launch(launcher);
    }

    @Test
    public void firstStartAsksConsentAndAgreeingGoesThroughTheAdvertToHome() {
        Activity splash = startFromLauncher();
        assertTrue(splash instanceof SplashActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // The leading spaces are part of the dialog text's start.
        assertTrue(text.toString().startsWith("       请您务必审慎阅读、充分理解《用户协议》和《隐私政策》各条款"));

        List<String> opened = new ArrayList<>();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Calls the span's onClick directly, as a tap on the link would.
            link.onClick(content);
            Activity page = follow();
            // Each entry records the link text, the opened class and the page title, checked
            // together after the loop.
            opened.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + " " + page.getClass().getSimpleName()
                    + " " + ((TextView) page.findViewById(R.id.tv_title_text)).getText());
            if (page instanceof Rivacy) {
                WebView web = page.findViewById(R.id.webview_rivacy);
                // Robolectric's WebView shadow records the last URL passed to loadUrl.
                assertEquals("https://www.app-host.example/yinsi.html", shadowOf(web).getLastLoadedUrl());
            }
            page.findViewById(R.id.tv_title_back).performClick();
            // The title's back button must return to this same splash instance.
            assertSame(splash, top());
        }
        assertEquals(List.of("《用户协议》 UserAgreement 用户协议", "《隐私政策》 Rivacy 隐私政策"), opened);

        dialog.findViewById(R.id.submit).performClick();
        // The stored value is the string "isAgree" under the key "isAgree". The "" default makes a
        // missing key fail.
        assertEquals("isAgree", SPUtils.get(app, "isAgree", ""));
        assertTrue(follow() instanceof ActivitiesActivity);
        // 4000 ms covers the advert countdown.
        Activity home = run(4000);
        assertTrue(home instanceof MainActivity);
        assertEquals("优选商城", ((TextView) home.findViewById(R.id.tv_title_text)).getText().toString());
    }

    @Test
    public void withConsentStoredTheNextStartSkipsTheDialogAndGoesOnAfterTwoSeconds() {
        SPUtils.put(app, "isAgree", "isAgree");
        Activity splash = startFromLauncher();
        assertNull(ShadowDialog.getLatestDialog());
        // Still splash after 1900 ms and the advert screen after 2100 ms, so the delay lies
        // between those two times.
        assertSame(splash, run(1900));
        assertTrue(run(200) instanceof ActivitiesActivity);
    }

    @Test
    public void backDoesNotCloseTheDialogAndDecliningClearsConsentAndEndsTheProcess() {
        SPUtils.put(app, "isAgree", "");
        startFromLauncher();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Every permission is allowed except exit, which throws with the status in the message.
        // This lets performClick return through the catch instead of stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.cancel).performClick();
            // Reached only if the decline click returned without calling exit.
            fail("the process was not ended");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed in finally so a leftover manager cannot turn exits in later code into
            // exceptions.
            System.setSecurityManager(null);
        }
        // Declining removes the key, not just its value.
        assertFalse(SPUtils.contains(app, "isAgree"));
        assertFalse(dialog.isShowing());
        // Nothing was started before the exit call.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
