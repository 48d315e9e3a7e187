/*
 * Edits a nickname and returns it to the calling activity as a result. The starting intent's
 * "nickname" extra pre-fills the field. Save returns the field's text under the same key with
 * RESULT_OK, while the title back button and the back key finish without setting a result. Focus
 * is dropped when the soft keyboard hides, and a touch down outside the focused view hides the
 * keyboard.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.utils.KeyboardsUtils;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;

public class EditNickNameActivity extends BaseActivity {
    private CustomTitleView titleview_edit_nickname;
    private EditText et_edit_nickname;
    private Button bt_edit_nickname_save;
    private ImageView iv_edit_nickname_delete;

    @Override
    protected int initLayout() {
        return R.layout.activity_edit_nickname;
    }

    @Override
    protected void initView() {
        titleview_edit_nickname = findViewById(R.id.titleview_edit_nickname);
        et_edit_nickname = findViewById(R.id.et_edit_nickname);
        bt_edit_nickname_save = findViewById(R.id.bt_edit_nickname_save);
        iv_edit_nickname_delete = findViewById(R.id.iv_edit_nickname_delete);
        titleview_edit_nickname.setTitleText("修改昵称");
        titleview_edit_nickname.setNormalTitle(false, this, R.color.white);
        et_edit_nickname.clearFocus();
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            // When the extra is missing, the field keeps the layout's text.
            if (getIntent().getStringExtra("nickname") != null) {
                et_edit_nickname.setText(getIntent().getStringExtra("nickname"));
            }
        }

    }

    @Override
    protected void setListener() {
        titleview_edit_nickname.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
            }
        });
        bt_edit_nickname_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected with a toast; any other text is returned exactly
                // as typed, without trimming.
                if (!TextUtils.isEmpty(et_edit_nickname.getText())) {
                    Intent intent = new Intent();
                    intent.putExtra("nickname", String.valueOf(et_edit_nickname.getText()));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast("请输入您的昵称!", EditNickNameActivity.this);
                }
            }
        });
        // Hiding the keyboard also removes focus from the field; the show callback does nothing.
        SoftKeyBoardHelper.setListener(EditNickNameActivity.this, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void keyBoardShow() {

            }

            @Override
            public void keyBoardHide() {
                et_edit_nickname.clearFocus();
            }
        });
        iv_edit_nickname_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the field but leaves its focus and the keyboard as they are.
                et_edit_nickname.setText("");
            }
        });
    }

    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Delete key-downs that reach the activity are consumed here and go no further.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        // Finishing without setResult gives the caller RESULT_CANCELED and no nickname extra.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        // Other keys are reported as unhandled, and the superclass is not called.
        return false;

    }


    /**
     * 点击空白处软键盘隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the touch-down that starts a gesture is checked; the event is always passed to
        // super afterwards, so views still get the tap that hid the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            // v is null when nothing has focus and is handed to the helper as it is.
            if (KeyboardsUtils.isShouldHideKeyBord(v, ev)) {
                KeyboardsUtils.hintKeyBoards(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
