/*
 * Registration screen that collects an account, a password and a repeated password, keeps each
 * field free of spaces and at most 18 characters, and recolours the submit button while the user
 * types. setListener uses the view fields that initView assigns, so initView has to run first. A
 * tap on the button runs the validation chain and, only when every check passes and the agreement
 * box is ticked, calls goRegister. goRegister posts the account and password. On an accepted reply
 * it stores the returned data under the user_token preference, sets RESULT_OK, finishes and posts
 * an EventBus message.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.KeyboardsUtils;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.bean.RegisterForPasswordDataBean;
import rensato.com.runtai.view.splash.Rivacy;
import rensato.com.runtai.view.splash.UserAgreement;

/**
 * Each of the three input fields gets its own TextWatcher. Each watcher strips spaces, cuts its
 * field at 18 characters and then re-checks all three fields to choose the button background, so
 * the fields share the length rules 6 to 18.
 */
public class RegisterForPasswordActivity extends BaseActivity {
    private static final int REQUEST_CODE = 10060;
    private CustomTitleView titleview_register_for_password;
    private EditText et_register_for_password_user;
    private EditText et_register_for_password_password;
    private EditText et_register_for_password_enter_password;
    private ImageView iv_register_for_password_isvisiable;
    private ImageView iv_register_for_password_isvisiable1;
    private Button bt_register_for_password;
    /**
     * True while the password field shows plain text. The eye icon at the click listener flips it
     * together with the transformation method and the icon, so the three stay in step.
     */
    private boolean isVisiable = false;
    /**
     * Same flag as isVisiable, but for the repeated password field and its own eye icon.
     */
    private boolean isVisiable1 = false;
    private TextView tv_register_for_password_rivacy;
    private TextView tv_register_for_password_user_agreement;
    /**
     * Must be checked when the button is tapped, or goRegister is not reached and a toast asks the
     * user to tick it.
     */
    private CheckBox cb_register_for_password;

    @Override
    protected void initView() {
        // All views come from the layout returned by initLayout; each cast depends on the view
        // type declared there.
        titleview_register_for_password = (CustomTitleView) findViewById(R.id.titleview_register_for_password);
        et_register_for_password_user = (EditText) findViewById(R.id.et_register_for_password_user);
        et_register_for_password_password = (EditText) findViewById(R.id.et_register_for_password_password);
        et_register_for_password_enter_password = (EditText) findViewById(R.id.et_register_for_password_enter_password);
        bt_register_for_password = (Button) findViewById(R.id.bt_register_for_password);
        iv_register_for_password_isvisiable = (ImageView) findViewById(R.id.iv_register_for_password_isvisiable);
        iv_register_for_password_isvisiable1 = (ImageView) findViewById(R.id.iv_register_for_password_isvisiable1);
        tv_register_for_password_user_agreement = (TextView) findViewById(R.id.tv_register_for_password_user_agreement);
        tv_register_for_password_rivacy = (TextView) findViewById(R.id.tv_register_for_password_rivacy);
        cb_register_for_password = (CheckBox) findViewById(R.id.cb_register_for_password);

        titleview_register_for_password.setNormalTitle(false, RegisterForPasswordActivity.this, R.color.black);
        titleview_register_for_password.setTitleText("注册");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        // The back arrow finishes without setting a result, so a caller waiting for a result sees
        // the default cancelled code.
        titleview_register_for_password.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View v) {
                finish();
            }
        });
        // The checks run in a fixed order and stop at the first failure, each with its own toast:
        // account present, account length at least 6, password present and at least 6, repeated
        // password present and at least 6, both passwords equal, box ticked. The 18 limit is not
        // checked here because the watchers already cut longer text. For example, a 5-character
        // account with an empty password reports the account length first.
        bt_register_for_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_register_for_password_user.getText())) {
                    if (et_register_for_password_user.getText().length() < 6) {
                        ToastUtil.showToast("帐号长度需要在6-18之间!", RegisterForPasswordActivity.this);
                    } else {
                        if (!TextUtils.isEmpty(et_register_for_password_password.getText())) {
                            if (et_register_for_password_password.getText().length() < 6) {
                                ToastUtil.showToast("密码长度需要在6-18之间!", RegisterForPasswordActivity.this);
                            } else {
                                if (!TextUtils.isEmpty(et_register_for_password_enter_password.getText())) {
                                    if (et_register_for_password_enter_password.getText().length() < 6) {
                                        ToastUtil.showToast("再次输入的密码长度需要在6-18之间!", RegisterForPasswordActivity.this);
                                    } else {
                                        // TextUtils.equals compares the two Editables character by
                                        // character, so separate field buffers holding the same
                                        // text count as equal.
                                        if (TextUtils.equals(et_register_for_password_password.getText(), et_register_for_password_enter_password.getText())) {
                                            if (cb_register_for_password.isChecked()) {
                                                goRegister();
                                            } else {
                                                ToastUtil.showToast("请勾选已仔细阅读《用户协议》和《隐私政策》!", RegisterForPasswordActivity.this);
                                            }

                                        } else {
                                            ToastUtil.showToast("两次输入的密码不一致!", RegisterForPasswordActivity.this);
                                        }
                                    }
                                } else {
                                    ToastUtil.showToast("请再次输入您的密码!", RegisterForPasswordActivity.this);
                                }
                            }
                        } else {
                            ToastUtil.showToast("请输入您的密码!", RegisterForPasswordActivity.this);
                        }
                    }

                } else {
                    ToastUtil.showToast("请输入您的账号!", RegisterForPasswordActivity.this);
                }
            }
        });
        // When the soft keyboard hides, focus is taken from all three fields and the button is set
        // enabled.
        SoftKeyBoardHelper.setListener(this, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void keyBoardShow() {
 
            }

            @Override
            public void keyBoardHide() {
                et_register_for_password_user.clearFocus();
                et_register_for_password_password.clearFocus();
                et_register_for_password_enter_password.clearFocus();
                bt_register_for_password.setEnabled(true);
            }
        });
        // Watches the account field. An edit containing a space is rewritten by onTextChanged, and
        // then afterTextChanged enforces the 18-character cap and refreshes the button colour.
        et_register_for_password_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the plain space character is matched. setText starts the watcher again on
                // the cleaned text, which holds no space, so the rewrite nests just one level
                // deep.
                if (s.toString().contains(" ")) {
                    ToastUtil.showToast("请勿输入非法字符串！", RegisterForPasswordActivity.this);
                    // Trailing spaces vanish in split as well, so "ab c " becomes "abc" and the
                    // cursor is moved to the field's end, length 3 (18 when the limit cut it).
                    String[] str = s.toString().split(" ");
                    // The loop joins the pieces from split with nothing between them. Runs of
                    // spaces yield empty pieces that add nothing, so "a  b" becomes "ab".
                    String str1 = "";
                    for (int i = 0; i < str.length; i++) {
                        str1 += str[i];
                    }
                    et_register_for_password_user.setText(str1);
                    et_register_for_password_user.setSelection(et_register_for_password_user.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasted or typed text beyond 18 characters is cut to the first 18; setText
                // re-enters this method once with length 18, which then passes. Text the space
                // stripping has already replaced is not the field's any more and is left alone.
                if (s == et_register_for_password_user.getText() && s.length() > 18) {
                    et_register_for_password_user.setText(s.toString().substring(0, 18));
                    et_register_for_password_user.setSelection(18);
                    ToastUtil.showToast("帐号最多为18位!", RegisterForPasswordActivity.this);
                }
                // The background is recomputed only when all three fields are non-empty. If any
                // field is empty, the button keeps whatever background it last had.
                if (!TextUtils.isEmpty(et_register_for_password_user.getText()) &&
                        !TextUtils.isEmpty(et_register_for_password_password.getText()) &&
                        !TextUtils.isEmpty(et_register_for_password_enter_password.getText())) {
                    // The orange drawable means every field is 6 to 18 characters long. For
                    // example, lengths 6, 8 and 8 give orange, while lengths 5, 8 and 8 give the
                    // plain drawable. The background is only a hint, because the click handler
                    // repeats its own checks.
                    if (et_register_for_password_user.getText().length() <= 18 &&
                            et_register_for_password_user.getText().length() >= 6 &&
                            et_register_for_password_password.getText().length() <= 18 &&
                            et_register_for_password_password.getText().length() >= 6 &&
                            et_register_for_password_enter_password.getText().length() <= 18 &&
                            et_register_for_password_enter_password.getText().length() >= 6) {
                        bt_register_for_password.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp_orange));
                    } else {
                        bt_register_for_password.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp));
                    }
                }
            }
        });
        // Tapping the password field while the account is empty shows a toast and removes the
        // focus it just gained. This steers the user to fill the account first.
        et_register_for_password_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_register_for_password_user.getText())) {
                    ToastUtil.showToast("请先输入您的帐号", RegisterForPasswordActivity.this);
                    et_register_for_password_password.clearFocus();
                }
            }
        });
        // For the repeated password field the account is checked first and then the password. The
        // toast names whichever comes first among the empty ones.
        et_register_for_password_enter_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_register_for_password_user.getText())) {
                    ToastUtil.showToast("请先输入您的帐号", RegisterForPasswordActivity.this);
                    et_register_for_password_enter_password.clearFocus();
                } else {
                    if (TextUtils.isEmpty(et_register_for_password_password.getText())) {
                        ToastUtil.showToast("请先输入您的密码", RegisterForPasswordActivity.this);
                        et_register_for_password_enter_password.clearFocus();
                    }
                }

            }
        });
        // Same space stripping, 18-character cap and button colouring as the account watcher,
        // applied to the password field with its own toast text.
        et_register_for_password_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(" ")) {
                    ToastUtil.showToast("请勿输入非法字符串！", RegisterForPasswordActivity.this);
                    String[] str = s.toString().split(" ");
                    String str1 = "";
                    for (int i = 0; i < str.length; i++) {
                        str1 += str[i];
                    }
                    et_register_for_password_password.setText(str1);
                    et_register_for_password_password.setSelection(et_register_for_password_password.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each cut is followed by one re-entry with 18 characters, so the toast appears
                // once per overlong edit.
                if (s == et_register_for_password_password.getText() && s.length() > 18) {
                    et_register_for_password_password.setText(s.toString().substring(0, 18));
                    et_register_for_password_password.setSelection(18);
                    ToastUtil.showToast("密码最多为18位!", RegisterForPasswordActivity.this);
                }
                if (!TextUtils.isEmpty(et_register_for_password_user.getText()) &&
                        !TextUtils.isEmpty(et_register_for_password_password.getText()) &&
                        !TextUtils.isEmpty(et_register_for_password_enter_password.getText())) {
                    if (et_register_for_password_user.getText().length() <= 18 &&
                            et_register_for_password_user.getText().length() >= 6 &&
                            et_register_for_password_password.getText().length() <= 18 &&
                            et_register_for_password_password.getText().length() >= 6 &&
                            et_register_for_password_enter_password.getText().length() <= 18 &&
                            et_register_for_password_enter_password.getText().length() >= 6) {
                        bt_register_for_password.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp_orange));
                    } else {
                        bt_register_for_password.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp));
                    }
                }
            }
        });
        // Same space stripping, 18-character cap and button colouring as the account watcher,
        // applied to the repeated password field.
        et_register_for_password_enter_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(" ")) {
                    ToastUtil.showToast("请勿输入非法字符串！", RegisterForPasswordActivity.this);
                    String[] str = s.toString().split(" ");
                    String str1 = "";
                    for (int i = 0; i < str.length; i++) {
                        str1 += str[i];
                    }
                    et_register_for_password_enter_password.setText(str1);
                    et_register_for_password_enter_password.setSelection(et_register_for_password_enter_password.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The identity check matches the account watcher: only the field's current buffer
                // is cut, not text already replaced by the space rewrite.
                if (s == et_register_for_password_enter_password.getText() && s.length() > 18) {
                    et_register_for_password_enter_password.setText(s.toString().substring(0, 18));
                    et_register_for_password_enter_password.setSelection(18);
                    ToastUtil.showToast("确认密码最多为18位!", RegisterForPasswordActivity.this);
                }
                if (!TextUtils.isEmpty(et_register_for_password_user.getText()) &&
                        !TextUtils.isEmpty(et_register_for_password_password.getText()) &&
                        !TextUtils.isEmpty(et_register_for_password_enter_password.getText())) {
                    if (et_register_for_password_user.getText().length() <= 18 &&
                            et_register_for_password_user.getText().length() >= 6 &&
                            et_register_for_password_password.getText().length() <= 18 &&
                            et_register_for_password_password.getText().length() >= 6 &&
                            et_register_for_password_enter_password.getText().length() <= 18 &&
                            et_register_for_password_enter_password.getText().length() >= 6) {
                        bt_register_for_password.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp_orange));
                    } else {
                        bt_register_for_password.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp));
                    }
                }
            }
        });
        // HideReturnsTransformationMethod shows the characters as typed, and
        // PasswordTransformationMethod masks them. Each tap moves between the two and swaps the
        // icon to match.
        iv_register_for_password_isvisiable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVisiable) {
                    //隐藏
                    et_register_for_password_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isVisiable = false;
                    iv_register_for_password_isvisiable.setImageResource(R.mipmap.icon_invisiable);
                } else {
                    //显示
                    et_register_for_password_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isVisiable = true;
                    iv_register_for_password_isvisiable.setImageResource(R.mipmap.icon_visiable);
                }
            }
        });
        // Toggles only the repeated password field. This toggle is independent of the first one,
        // so each field can be shown or masked on its own.
        iv_register_for_password_isvisiable1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVisiable1) {
                    //隐藏
                    et_register_for_password_enter_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isVisiable1 = false;
                    iv_register_for_password_isvisiable1.setImageResource(R.mipmap.icon_invisiable);
                } else {
                    //显示
                    et_register_for_password_enter_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isVisiable1 = true;
                    iv_register_for_password_isvisiable1.setImageResource(R.mipmap.icon_visiable);
                }
            }
        });
        // The agreement screen is started on top of this one without finishing it, so typed fields
        // are still there when the user comes back.
        tv_register_for_password_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterForPasswordActivity.this, UserAgreement.class));
            }
        });
        // The privacy screen is opened the same way as the agreement screen, leaving this screen
        // and its input in place underneath.
        tv_register_for_password_rivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterForPasswordActivity.this, Rivacy.class));
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_register_for_password;
    }

    /**
     * 网络请求注册
     */
    private void goRegister(){
        // Request body keys are userName and pwd. The pwd value is read from the repeated field,
        // which by the click checks equals the password field.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("userName",String.valueOf(et_register_for_password_user.getText()));
        map.put("pwd",String.valueOf(et_register_for_password_enter_password.getText()));
        // The reply comes through NetCallback. onFailure shows the helper's message, and onSuccess
        // parses the body.
        OkHttp3Utils.getInstance(RegisterForPasswordActivity.this).doPost("https://www.shop-api.example/mall/login/registerPwd",
                null, map, new OkHttp3Utils.NetCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // The helper's failure code and message are logged and the message is
                        // shown to the user as a toast.
                        Log.e("devlog", "code1:" + code + "," + "msg:" + msg);
                        ToastUtil.showToast(msg,RegisterForPasswordActivity.this);
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        Log.e("devlog", "code2:" + code);
                        // Only code 0 from the helper leads to parsing msg as JSON into the data
                        // bean. Any other code gives the generic failure toast.
                        if (code == 0) {
                            RegisterForPasswordDataBean bean = JSONObject.parseObject(msg, RegisterForPasswordDataBean.class);
                            if (bean != null) {
                                // 10000 is the only server code handled as success. Any other code
                                // shows the server's own msg as a toast and leaves the screen
                                // open.
                                if (bean.getCode() == 10000) {
                                    String data = bean.getData();
                                    // If the success reply carries empty data, nothing happens at
                                    // all: no toast is shown, no token is stored and the screen
                                    // stays.
                                    if (!TextUtils.isEmpty(data)) {
                                        //将data作为token存本地
                                        if (SPUtils.contains(RegisterForPasswordActivity.this, "user_token")) {
                                            SPUtils.remove(RegisterForPasswordActivity.this, "user_token");
                                            SPUtils.put(RegisterForPasswordActivity.this, "user_token", data);
                                        } else {
                                            SPUtils.put(RegisterForPasswordActivity.this, "user_token", data);
                                        }
                                        // The result is set before finish so that a caller started
                                        // for a result receives RESULT_OK. finish only schedules
                                        // closing, so the event post after it still runs.
                                        setResult(RESULT_OK);
                                        finish();
                                        // Subscribers registered on the default EventBus receive
                                        // an EventMessage with 30 and "updata" after the token has
                                        // been stored.
                                        EventMessage event = new EventMessage(30,"updata");
                                        EventBus.getDefault().post(event);

                                    }

                                } else {
                                    ToastUtil.showToast(bean.getMsg(),RegisterForPasswordActivity.this);
                                }

                            }
                        } else {
                            ToastUtil.showToast("网络请求失败!",RegisterForPasswordActivity.this);
                        }
                    }

                    @Override
                    public void loadImage(Bitmap image) {

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete-key presses that reach the activity are consumed here. Back finishes without a
        // result, and other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down the focused view and the touch are passed to KeyboardsUtils, which
        // decides whether to hide the keyboard. The event always continues to super, so taps still
        // reach their views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //如果触摸的不是输入框則隐藏软键盘
            View view = getCurrentFocus();
            if (KeyboardsUtils.isShouldHideKeyBord(view, ev)) {
                KeyboardsUtils.hintKeyBoards(view);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Connectivity changes reported through BaseActivity are ignored on this screen.
     */
    @Override
    public void onConnected(NetType type) {

    }

    /**
     * Losing the connection is likewise ignored here; an offline submit only meets the request's
     * own failure callback.
     */
    @Override
    public void onDisConnected() {

    }
}
