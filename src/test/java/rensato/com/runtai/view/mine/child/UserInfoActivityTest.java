package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.manager.EventMessage;

public class UserInfoActivityTest extends MallTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private volatile int lastEvent;

    @Subscribe
    public void onEvent(EventMessage message) {
        lastEvent = message.getType();
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void editedNicknameIsSavedOnTheServerAndTheMineTabIsTold() throws Exception {
        String token = signIn("13800000000");
        Intent intent = new Intent(app, UserInfoActivity.class).putExtra("nickname", "演示用户");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        TextView nickname = info.findViewById(R.id.tv_user_info_nickname);
        assertEquals("演示用户", nickname.getText().toString());

        info.findViewById(R.id.ll_user_info_nickname).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(info).getNextStartedActivityForResult();
        EditNickNameActivity edit = Robolectric.buildActivity(EditNickNameActivity.class, toEdit.intent).setup().get();
        assertEquals("演示用户", ((EditText) edit.findViewById(R.id.et_edit_nickname)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_edit_nickname)).setText("小王");
        edit.findViewById(R.id.bt_edit_nickname_save).performClick();
        shadowOf(info).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        waitUntil(() -> lastEvent == 35);
        assertEquals("小王", nickname.getText().toString());
        assertEquals("小王", post("/mall/user/queryUser", "token", token).getJSONObject("data").getString("nickname"));
    }
}
