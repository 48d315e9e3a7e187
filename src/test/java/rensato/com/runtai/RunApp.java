package rensato.com.runtai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the stand-in mall server, launches the manifest's launcher activity
 * through the launcher Intent, lets the app's own timers run, and prints what the screen then shows.
 * Not a test: surefire runs it only when asked for by name (-Dtest=RunApp).
 */
public class RunApp extends MallTestBase {

    @Test
    public void start() {
        System.out.println("stand-in mall server: " + server.baseUrl());
        // setPackage limits resolving to this app's own launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest must declare a launcher activity; otherwise info is null and this throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // launch() needs an explicit component, and NEW_TASK is set as a home screen would set it.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(launcher);
        // Ten seconds on the app's clock lets splash timers fire and the screens they start
        // follow.
        Activity top = run(10000);
        System.out.println("top activity: " + (top == null ? "none" : top.getClass().getName()));
        // A showing dialog covers the screen, so it is printed instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        } else if (top != null) {
            System.out.println("screen:");
            print(top.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // Both INVISIBLE and GONE views are skipped, together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
