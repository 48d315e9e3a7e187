package rensato.com.runtai.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rensato.com.runtai.R;

@RunWith(RobolectricTestRunner.class)
public class AgreementPagesTest {

    private <T extends android.app.Activity> T open(Class<T> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void userAgreementShowsItsTitleAndClosesFromTheTitleBar() {
        UserAgreement page = open(UserAgreement.class);
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title_text)).getText().toString());
        page.findViewById(R.id.tv_title_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyPageLoadsItsAddressAndClosesFromTheTitleBar() {
        Rivacy page = open(Rivacy.class);
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_title_text)).getText().toString());
        WebView web = page.findViewById(R.id.webview_rivacy);
        assertEquals("https://www.app-host.example/yinsi.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.tv_title_back).performClick();
        assertTrue(page.isFinishing());
    }
}
