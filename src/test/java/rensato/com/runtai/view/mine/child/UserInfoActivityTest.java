/*
 * Checks the nickname edit round trip with a signed-in user. The test opens the mine tab and waits
 * for the server's nickname. It then opens the user info screen from the avatar and starts the
 * nickname editor from the recorded for-result Intent. It checks that an emptied nickname gives a
 * toast and keeps the editor open. Finally it saves a new name, hands the editor's result back to
 * the info screen itself, and expects the new name on both that screen and the mine tab.
 */
package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.MainActivity;

public class UserInfoActivityTest extends MallTestBase {

    /**
     * Application context used only to build the Intent that starts MainActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Casts to TextView, so it also reads an EditText. A view missing from the layout gives a
     * NullPointerException, which is why the first wait below checks for null before calling it.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyNicknameIsRefusedAndAnEditedOneIsSavedOnTheServerAndTheMineTabIsTold() throws Exception {
        signIn("13800000000");
        Activity main = launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.rb_mine).performClick();
        // The tab's views and the nickname both appear asynchronously after the click, so the wait
        // needs both conditions.
        waitUntil(() -> main.findViewById(R.id.tv_mine_nickname) != null && "演示用户".equals(text(main, R.id.tv_mine_nickname)));
        main.findViewById(R.id.ll_mine_avatar).performClick();
        UserInfoActivity info = (UserInfoActivity) follow();
        assertEquals("演示用户", text(info, R.id.tv_user_info_nickname));

        info.findViewById(R.id.ll_user_info_nickname).performClick();
        // Robolectric records startActivityForResult without starting anything. The recorded
        // Intent is kept so the editor can be launched from it and its result later matched back
        // to this request.
        ShadowActivity.IntentForResult toEdit = shadowOf(info).getNextStartedActivityForResult();
        EditNickNameActivity edit = (EditNickNameActivity) launch(toEdit.intent);
        assertEquals("演示用户", ((EditText) edit.findViewById(R.id.et_edit_nickname)).getText().toString());
        // an emptied nickname is refused and the screen stays
        edit.findViewById(R.id.iv_edit_nickname_delete).performClick();
        edit.findViewById(R.id.bt_edit_nickname_save).performClick();
        waitUntil(() -> "请输入您的昵称!".equals(ShadowToast.getTextOfLatestToast()));
        // Not finishing means the save was refused and the editor stayed on screen.
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.et_edit_nickname)).setText("小王");
        edit.findViewById(R.id.bt_edit_nickname_save).performClick();
        // Separately launched activities are not linked by Robolectric. The editor's result code
        // and Intent are therefore delivered to the info screen's onActivityResult by hand.
        shadowOf(info).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // the mine tab fetches the user again from the server when told
        waitUntil(() -> "小王".equals(text(main, R.id.tv_mine_nickname)));
        // The info screen shows the saved name too, not only the mine tab.
        assertEquals("小王", text(info, R.id.tv_user_info_nickname));
    }
}
