/*
 * Registers an account from a phone number and an SMS code. initView finds the views and builds
 * smsCodeTimer, which the listeners attached in setListener depend on, so it has to run before
 * them. The phone and code fields recolour the register button as they change, and the phone field
 * is checked with isMatchPhone when it loses focus. getSmsCode asks the server for a code and
 * starts the timer, while goRegister posts the phone and code together. On a successful
 * registration the returned token is stored under user_token, an event is posted on the default
 * EventBus, RESULT_OK is returned and the screen closes. The same result is passed back when the
 * password registration screen, opened with REQUEST_CODE, reports success.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.KeyboardsUtils;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.SmsCodeTimer;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.bean.LoginForCodeBean;
import rensato.com.runtai.view.splash.Rivacy;
import rensato.com.runtai.view.splash.UserAgreement;

public class RegisterCodeActivity extends BaseActivity {
    private CustomTitleView titleview_register_code;
    private EditText et_phone_register_code;
    private EditText et_code_register_code;
    private Button bt_register_code;
    private TextView tv_register_code_sms;
    private TextView tv_register_code_for_password;
    private TextView tv_register_code_user_agreement;
    private TextView tv_register_code_rivacy;
    private CheckBox cb_register_code;
    private SmsCodeTimer smsCodeTimer;
    /**
     * Request code for the password registration screen. onActivityResult acts only when a result
     * carries this value together with RESULT_OK, and ignores every other result.
     */
    private static final int REQUEST_CODE = 10060;

    @Override
    protected int initLayout() {
        return R.layout.activity_register_code;
    }

    @Override
    protected void initView() {
        titleview_register_code = (CustomTitleView) findViewById(R.id.titleview_register_code);
        et_phone_register_code = (EditText) findViewById(R.id.et_phone_register_code);
        et_code_register_code = (EditText) findViewById(R.id.et_code_register_code);
        bt_register_code = (Button) findViewById(R.id.bt_register_code);
        tv_register_code_sms = (TextView) findViewById(R.id.tv_register_code_sms);
        tv_register_code_for_password = (TextView) findViewById(R.id.tv_register_code_for_password);
        tv_register_code_user_agreement = (TextView) findViewById(R.id.tv_register_code_user_agreement);
        tv_register_code_rivacy = (TextView) findViewById(R.id.tv_register_code_rivacy);
        cb_register_code = (CheckBox) findViewById(R.id.cb_register_code);
        titleview_register_code.setNormalTitle(false, this, R.color.black);
        titleview_register_code.setTitleText("注册");
        // The timer is built with 60000 and 1000 and the send-code view. It is started only after
        // the server confirms that a code was sent.
        smsCodeTimer = new SmsCodeTimer(60000, 1000, tv_register_code_sms);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        titleview_register_code.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View mView) {
                // The timer is cancelled on each exit path (title back, hardware back, and
                // successful registration here or on the password screen) before the screen closes.
                if (smsCodeTimer != null) smsCodeTimer.cancel();
                finish();
            }
        });
        bt_register_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: phone, then code, then the agreement checkbox, and the
                // first one that fails shows its toast. The phone format is not checked here; that
                // happens only when the phone field loses focus.
                if (!TextUtils.isEmpty(et_phone_register_code.getText())) {
                    if (!TextUtils.isEmpty(et_code_register_code.getText())) {
                        if (cb_register_code.isChecked()) {
                            goRegister();
                        } else {
                            ToastUtil.showToast("请勾选已仔细阅读《用户协议》和《隐私政策》!", RegisterCodeActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("请输入验证码!", RegisterCodeActivity.this);
                    }
                } else {
                    ToastUtil.showToast("请输入手机号码!", RegisterCodeActivity.this);
                }
            }
        });
        SoftKeyBoardHelper.setListener(this, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void keyBoardShow() {

            }

            @Override
            public void keyBoardHide() {
                // Clearing focus when the keyboard hides makes the phone field lose focus, which
                // runs its format check in the focus listener below.
                et_phone_register_code.clearFocus();
                et_code_register_code.clearFocus();
            }
        });
        et_phone_register_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // strip any spaces the user typed
                if (s.toString().contains(" ")) {
                    ToastUtil.showToast("请勿输入非法字符串！", RegisterCodeActivity.this);
                    // For example, "138 1234" splits into "138" and "1234" and is joined back as
                    // "1381234". A leading space gives an empty first piece, which adds nothing
                    // when joined.
                    String[] str = s.toString().split(" ");
                    String str2 = "";
                    for (int i = 0; i < str.length; i++) {
                        str2 += str[i];
                    }
                    // Calling setText runs this watcher again with the stripped text. The second
                    // pass finds no space and stops, so the loop ends after one rewrite. The caret
                    // is moved to the end because setText resets it; the end is the field's, as
                    // the length limit below may already have cut the stripped text.
                    et_phone_register_code.setText(str2);
                    et_phone_register_code.setSelection(et_phone_register_code.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit is enforced after the edit lands, so pasted text is cut back to its
                // first 11 characters. setText re-enters this method once with exactly 11
                // characters, which passes the check. Text the space stripping has already replaced
                // is not the field's any more and is left alone.
                if (s == et_phone_register_code.getText() && s.length() > 11) {
                    et_phone_register_code.setText(s.toString().substring(0, 11));
                    et_phone_register_code.setSelection(11);
                    ToastUtil.showToast("手机号码最多11位", RegisterCodeActivity.this);
                }
                // The orange background is used only when the phone has exactly 11 characters and
                // the code has at least 4. For example, an 11-digit phone with the code "123" gets
                // the plain background. If either field is empty, the background keeps whatever it
                // last had.
                if (!TextUtils.isEmpty(et_phone_register_code.getText()) && !TextUtils.isEmpty(et_code_register_code.getText())) {
                    if (et_phone_register_code.getText().length() == 11 && et_code_register_code.getText().length() >= 4) {
                        bt_register_code.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp_orange));
                    } else {
                        bt_register_code.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp));
                    }
                }
            }
        });
        // Tapping the code field while the phone is empty shows a toast and takes focus away from
        // the code field, which steers the user back to the phone first.
        et_code_register_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_phone_register_code.getText())) {
                    ToastUtil.showToast("请先输入您的手机号", RegisterCodeActivity.this);
                    et_code_register_code.clearFocus();
                }
            }
        });
        et_phone_register_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // An empty field is passed on as "", which isMatchPhone rejects, so leaving
                    // the phone field empty also shows the toast. setText("") then runs the phone
                    // watchers again on empty text.
                    if (!isMatchPhone(TextUtils.isEmpty(et_phone_register_code.getText().toString()) ? "" : et_phone_register_code.getText().toString())) {
                        ToastUtil.showToast("请输入正确的手机号", RegisterCodeActivity.this);
                        et_phone_register_code.setText("");
                    }
                }
            }
        });
        // Sending a code needs only a non-empty phone. A badly formed number is caught only by the
        // focus check, or by the server.
        tv_register_code_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_phone_register_code.getText())) {
                    getSmsCode();
                } else {
                    ToastUtil.showToast("请输入手机号码!", RegisterCodeActivity.this);
                }
            }
        });
        tv_register_code_for_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterCodeActivity.this, RegisterForPasswordActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        et_code_register_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This applies the same colouring rule as the phone watcher, so the button
                // reflects the latest state whichever field was edited last.
                if (!TextUtils.isEmpty(et_phone_register_code.getText()) && !TextUtils.isEmpty(et_code_register_code.getText())) {
                    if (et_phone_register_code.getText().length() == 11 && et_code_register_code.getText().length() >= 4) {
                        bt_register_code.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp_orange));
                    } else {
                        bt_register_code.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp));
                    }
                }
            }
        });
        tv_register_code_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterCodeActivity.this, UserAgreement.class));
            }
        });
        tv_register_code_rivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterCodeActivity.this, Rivacy.class));
            }
        });
    }

    /**
     * Sends the phone and code, read as strings, as the request's fields. The reply is handled in
     * onSuccess or onFailure, and no other screen state is changed until the reply arrives.
     */
    private void goRegister() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", String.valueOf(et_phone_register_code.getText()));
        map.put("code", String.valueOf(et_code_register_code.getText()));
        OkHttp3Utils.getInstance(this).doPost("https://www.mall-api.example/mall/login/registerMsg", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void loadImage(Bitmap bitmap) {

            }

            @Override
            public void onFailure(int code, String msg) {
                // Transport failures are logged and the helper's message is shown to the user as
                // it is.
                Log.e("devlog", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, RegisterCodeActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("devlog", "code2:" + code);
                // A helper code other than 0 gets a generic toast without parsing. With 0, the
                // body is parsed, and only a body code of 10000 counts as success; any other value
                // shows the server's message.
                if (code == 0) {
                    LoginForCodeBean bean = JSONObject.parseObject(msg, LoginForCodeBean.class);
                    if (bean != null) {
                        if (bean.getCode() == 10000) {
                            // Any earlier token is removed before the new one is written, so the
                            // key holds only the token from this registration.
                            if (SPUtils.contains(RegisterCodeActivity.this, "user_token"))
                                SPUtils.remove(RegisterCodeActivity.this, "user_token");
                            SPUtils.put(RegisterCodeActivity.this, "user_token", bean.getData());
                            if (smsCodeTimer != null) smsCodeTimer.cancel();
                            // The result is set before finish so that the caller receives
                            // RESULT_OK. The event carrying 5 and "updata" goes to subscribers of
                            // the default bus before the screen closes.
                            setResult(RESULT_OK);
                            EventMessage eventMessage = new EventMessage(5, "updata");
                            EventBus.getDefault().post(eventMessage);
                            finish();
                        } else {
                            ToastUtil.showToast(bean.getMsg(), RegisterCodeActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("注册失败!", RegisterCodeActivity.this);
                    }
                } else {
                    ToastUtil.showToast("网络请求失败!", RegisterCodeActivity.this);
                }
            }
        });
    }

    /**
     * Sends only the phone, to the code-sending endpoint. The reply is interpreted in the same way
     * as in goRegister: helper code 0, then a body code of 10000.
     */
    private void getSmsCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", String.valueOf(et_phone_register_code.getText()));
        OkHttp3Utils.getInstance(this).doPost("https://www.mall-api.example/mall/msg/sendMsgRegister", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void loadImage(Bitmap bitmap) {

            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("devlog", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, RegisterCodeActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("devlog", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    LoginForCodeBean bean = JSONObject.parseObject(msg, LoginForCodeBean.class);
                    if (bean != null) {
                        if (bean.getCode() == 10000) {
                            ToastUtil.showToast("验证码发送成功!", RegisterCodeActivity.this);
                            // The timer starts only on a confirmed send, so failed requests leave
                            // the send-code view as it was.
                            smsCodeTimer.start();
                        } else {
                            ToastUtil.showToast(bean.getMsg(), RegisterCodeActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("获取验证码失败!", RegisterCodeActivity.this);
                    }
                } else {
                    ToastUtil.showToast("网络请求失败", RegisterCodeActivity.this);
                }
            }
        });
    }

    /**
     * Returns false for null, empty or wrong-length input before the pattern runs, so only
     * 11-character strings reach the matcher.
     */
    public static boolean isMatchPhone(final String strPhone) {
        if (TextUtils.isEmpty(strPhone))
            return false;
        if (strPhone.length() != 11)
            return false;
        // The first digit must be 1, the second must come from the listed character class, and
        // nine more digits must follow. For example, 13812345678 matches, while 12812345678 fails
        // at its second digit.
        String regex = "^[1][3,4,5,7,8,9][0-9]{9}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(strPhone);
        return m.matches();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete key-down events that reach the activity are reported as handled.
        if ((keyCode == KeyEvent.KEYCODE_DEL) && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        // The back key closes the screen directly and cancels the timer, without setting a result,
        // so the caller sees the default result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (smsCodeTimer != null) smsCodeTimer.cancel();
            finish();
            return true;
        }
        // Other keys are not marked as handled here.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down events are examined. KeyboardsUtils decides, from the focused view and
        // the touch, whether to hide the keyboard, and a hide can then lead to the focus clearing
        // and phone validation above.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardsUtils.isShouldHideKeyBord(v, ev)) {
                KeyboardsUtils.hintKeyBoards(v);
            }
        }
        // The event is always passed on to the normal dispatch, so hiding the keyboard does not
        // swallow the tap.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the password registration screen succeeds, this screen passes RESULT_OK up to its
        // own caller and closes, so both registration routes end the same way for the caller.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (smsCodeTimer != null) smsCodeTimer.cancel();
            setResult(RESULT_OK);
            finish();
        }
    }
}
