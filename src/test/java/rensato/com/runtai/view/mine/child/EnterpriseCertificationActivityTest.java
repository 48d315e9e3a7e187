package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.MainActivity;

public class EnterpriseCertificationActivityTest extends MallTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void certifyingFromTheMineTabStoresTheMemberLevelAndShowsPromotionPrices() throws IOException {
        signIn("13800000000");
        Activity main = launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.rb_mine).performClick();
        waitUntil(() -> main.findViewById(R.id.tv_mine_nickname) != null
                && "演示用户".equals(((TextView) main.findViewById(R.id.tv_mine_nickname)).getText().toString()));
        assertFalse(SPUtils.contains(app, "enterprise_certification"));

        main.findViewById(R.id.ll_mine_company).performClick();
        Activity certification = follow();
        assertEquals(EnterpriseCertificationActivity.class, certification.getClass());
        ((EditText) certification.findViewById(R.id.et_enterprise_certification_name)).setText("某某科技有限公司");
        ((EditText) certification.findViewById(R.id.et_enterprise_certification_code)).setText("91310000MA1FL4XQ3B");
        certification.findViewById(R.id.bt_enterprise_certification_commit).performClick();

        waitUntil(certification::isFinishing);
        assertSame(main, top());
        waitUntil(() -> "1".equals(SPUtils.get(app, "enterprise_certification", "")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_enterprise_certification).getVisibility());

        // the home tab's recommended products now show the enterprise price (25.00 for the screwdriver set)
        main.findViewById(R.id.rb_home).performClick();
        waitUntil(() -> main.findViewById(R.id.recyclerView_home_recommend_brand) != null
                && OrderListActivityTest.shownTexts(main.findViewById(R.id.recyclerView_home_recommend_brand)).contains("25.00"));
    }
}
