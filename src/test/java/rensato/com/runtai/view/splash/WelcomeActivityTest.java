/*
 * Checks that the welcome pager has three pages and that each page's fragment shows a picture once
 * selected. It runs on the plain Robolectric runner rather than MallTestBase, because the test
 * needs no server.
 */
package rensato.com.runtai.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void showsItsThreePagesEachWithItsPicture() throws InterruptedException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        List<String> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The page is selected before its fragment is read, and the user-visible-hint
            // assertion depends on that.
            pager.setCurrentItem(i);
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            ImageView picture = page.getView().findViewById(R.id.welimage);
            // Glide decodes the page's drawable (no placeholder is set) off the main thread and then posts it.
            for (int wait = 0; wait < 250 && picture.getDrawable() == null; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(page.getUserVisibleHint());
            // Recording "picture" or "empty" per page makes a failure show which page lacked its
            // image.
            pages.add(page.getClass().getSimpleName() + (picture.getDrawable() != null ? " picture" : " empty"));
        }
        assertEquals(List.of("WelcomeFragment1 picture", "WelcomeFragment2 picture", "WelcomeFragment3 picture"), pages);
    }
}
