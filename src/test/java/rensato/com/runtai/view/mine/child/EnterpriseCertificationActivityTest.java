package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.mine.MineFragment;

public class EnterpriseCertificationActivityTest extends MallTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);

    @After
    public void closeMineTab() {
        // MineFragment stays on EventBus until its host is destroyed
        host.destroy();
    }

    @Test
    public void certifyingMakesTheMineTabStoreTheMemberLevel() throws Exception {
        String token = signIn("13800000000");
        FragmentActivity tab = host.setup().get();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        TextView nickname = tab.findViewById(R.id.tv_mine_nickname);
        waitUntil(() -> "演示用户".equals(nickname.getText().toString()));
        assertFalse(SPUtils.contains(app, "enterprise_certification"));

        EnterpriseCertificationActivity certification = Robolectric.buildActivity(EnterpriseCertificationActivity.class,
                new Intent(app, EnterpriseCertificationActivity.class)).setup().get();
        ((EditText) certification.findViewById(R.id.et_enterprise_certification_name)).setText("某某科技有限公司");
        ((EditText) certification.findViewById(R.id.et_enterprise_certification_code)).setText("91310000MA1FL4XQ3B");
        certification.findViewById(R.id.bt_enterprise_certification_commit).performClick();

        waitUntil(() -> SPUtils.contains(app, "enterprise_certification"));
        assertTrue(certification.isFinishing());
        assertEquals("1", SPUtils.get(app, "enterprise_certification", ""));
        assertEquals(1, post("/mall/user/queryUser", "token", token).getJSONObject("data").getIntValue("memberLevelId"));
    }
}
