/*
 * Logs a user in with a phone number and an SMS code. The SMS link posts the phone number and
 * starts smsCodeTimer only after a reply with code 10000. The login button posts phone and code;
 * on success it stores the returned token in SPUtils under user_token, sets RESULT_OK, posts an
 * EventMessage with 20 and "login", and finishes. A shared TextWatcher only changes the button's
 * background, while the click itself checks the fields and the agreement box. Registration is
 * opened for a result, and a RESULT_OK from it is passed on to this screen's caller before
 * closing.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.SmsCodeTimer;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.bean.LoginForCodeBean;
import rensato.com.runtai.view.splash.Rivacy;
import rensato.com.runtai.view.splash.UserAgreement;

/**
 * 验证码登录
 */
public class LoginCodeActivity extends BaseActivity {
    /**
     * Request code for the registration screen, checked again in onActivityResult.
     */
    private static final int REQUEST_CODE = 10050;
    private CustomTitleView titleview_login_code;
    private EditText et_phone_login_code;
    private EditText et_code_login_code;
    private Button bt_login_code;
    private TextView tv_login_code_sms;
    private TextView tv_login_code_register;
    private TextView tv_login_code_user_agreement;
    private TextView tv_login_code_rivacy;
    private CheckBox cb_login_code;
    private SmsCodeTimer smsCodeTimer;

    @Override
    protected int initLayout() {
        return R.layout.activity_login_code;
    }

    @Override
    protected void initView() {
        titleview_login_code = (CustomTitleView) findViewById(R.id.titleview_login_code);
        et_phone_login_code = (EditText) findViewById(R.id.et_phone_login_code);
        et_code_login_code = (EditText) findViewById(R.id.et_code_login_code);
        bt_login_code = (Button) findViewById(R.id.bt_login_code);
        tv_login_code_sms = (TextView) findViewById(R.id.tv_login_code_sms);
        tv_login_code_register = (TextView) findViewById(R.id.tv_login_code_register);
        tv_login_code_user_agreement = (TextView) findViewById(R.id.tv_login_code_user_agreement);
        tv_login_code_rivacy = (TextView) findViewById(R.id.tv_login_code_rivacy);
        cb_login_code = (CheckBox) findViewById(R.id.cb_login_code);
        titleview_login_code.setNormalTitle(false, this, R.color.black);
        titleview_login_code.setTitleText("登录");
        // The timer is given 60000, 1000 and the SMS TextView it drives. It is created once here
        // and started only in getSmsCode.
        smsCodeTimer = new SmsCodeTimer(60000, 1000, tv_login_code_sms);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        titleview_login_code.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View mView) {
                finish();
            }
        });
        bt_login_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run phone, then code, then the agreement box, and only the first missing
                // one is reported. Here the phone is only tested for being non-empty; its format
                // is checked when the field loses focus.
                if (!TextUtils.isEmpty(et_phone_login_code.getText())) {
                    if (!TextUtils.isEmpty(et_code_login_code.getText())) {
                        if (cb_login_code.isChecked()) {
                            goLogin();
                        } else {
                            ToastUtil.showToast("请勾选已仔细阅读《用户协议》和《隐私政策》!", LoginCodeActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("请输入验证码!", LoginCodeActivity.this);
                    }
                } else {
                    ToastUtil.showToast("请输入手机号码!", LoginCodeActivity.this);
                }
            }
        });
        // 手机号11位且验证码至少4位时按钮变为橙色
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields share this watcher, so typing in either re-checks both lengths. For
                // example, an 11-digit phone with a 3-digit code keeps the plain background, and
                // the fourth code digit switches it to orange. Only the look changes; the click
                // handler does its own checks.
                if (et_phone_login_code.getText().length() == 11 && et_code_login_code.getText().length() >= 4) {
                    bt_login_code.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp_orange));
                } else {
                    bt_login_code.setBackground(getResources().getDrawable(R.drawable.shape_solidred_border_login_3dp));
                }
            }
        };
        et_phone_login_code.addTextChangedListener(watcher);
        et_code_login_code.addTextChangedListener(watcher);
        et_phone_login_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the phone field with a number that isMatchPhone rejects clears the
                // field, which also fires the watcher and resets the button background.
                if (!hasFocus && !RegisterCodeActivity.isMatchPhone(et_phone_login_code.getText().toString())) {
                    ToastUtil.showToast("请输入正确的手机号", LoginCodeActivity.this);
                    et_phone_login_code.setText("");
                }
            }
        });
        tv_login_code_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS request is sent only for a phone number that isMatchPhone accepts.
                if (RegisterCodeActivity.isMatchPhone(et_phone_login_code.getText().toString())) {
                    getSmsCode();
                } else {
                    ToastUtil.showToast("请输入正确的手机号", LoginCodeActivity.this);
                }
            }
        });
        tv_login_code_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注册成功时注册页已保存token并发送事件，这里随之关闭
                startActivityForResult(new Intent(LoginCodeActivity.this, RegisterCodeActivity.class), REQUEST_CODE);
            }
        });
        tv_login_code_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginCodeActivity.this, UserAgreement.class));
            }
        });
        tv_login_code_rivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginCodeActivity.this, Rivacy.class));
            }
        });
    }

    private void goLogin() {
        Map<String, Object> map = new HashMap<>();
        // String.valueOf on the Editable gives the raw field text, with no trimming.
        map.put("phone", String.valueOf(et_phone_login_code.getText()));
        map.put("code", String.valueOf(et_code_login_code.getText()));
        OkHttp3Utils.getInstance(this).doPost("https://www.mall-api.example/mall/login/loginMsg", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void loadImage(Bitmap bitmap) {

            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("devlog", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, LoginCodeActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("devlog", "code2:" + code);
                if (code == 0) {
                    LoginForCodeBean bean = JSONObject.parseObject(msg, LoginForCodeBean.class);
                    if (bean != null) {
                        // Success needs code 10000 and a non-empty data field, which is the token
                        // saved next; a 10000 reply with empty data falls through to the msg
                        // toast.
                        if (bean.getCode() == 10000 && !TextUtils.isEmpty(bean.getData())) {
                            SPUtils.put(LoginCodeActivity.this, "user_token", bean.getData());
                            ToastUtil.showToast("登录成功", LoginCodeActivity.this);
                            // The result is set before finish, so the calling activity's
                            // onActivityResult receives RESULT_OK.
                            setResult(RESULT_OK);
                            // 通知我的页面刷新用户信息
                            EventBus.getDefault().post(new EventMessage(20, "login"));
                            finish();
                        } else {
                            ToastUtil.showToast(bean.getMsg(), LoginCodeActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("登录失败!", LoginCodeActivity.this);
                    }
                } else {
                    ToastUtil.showToast("网络请求失败!", LoginCodeActivity.this);
                }
            }
        });
    }

    private void getSmsCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", String.valueOf(et_phone_login_code.getText()));
        OkHttp3Utils.getInstance(this).doPost("https://www.mall-api.example/mall/msg/sendMsgRegister", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void loadImage(Bitmap bitmap) {

            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("devlog", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, LoginCodeActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("devlog", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    LoginForCodeBean bean = JSONObject.parseObject(msg, LoginForCodeBean.class);
                    if (bean != null) {
                        if (bean.getCode() == 10000) {
                            ToastUtil.showToast("验证码发送成功!", LoginCodeActivity.this);
                            // The countdown starts only after the server accepts the send, so a
                            // rejected or failed request leaves the timer idle.
                            smsCodeTimer.start();
                        } else {
                            ToastUtil.showToast(bean.getMsg(), LoginCodeActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("获取验证码失败!", LoginCodeActivity.this);
                    }
                } else {
                    ToastUtil.showToast("网络请求失败", LoginCodeActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer was built around tv_login_code_sms, so it is cancelled when the activity is
        // destroyed; cancel is called whether or not it was ever started.
        smsCodeTimer.cancel();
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
        // Only a RESULT_OK from the registration screen closes this one, and setResult passes that
        // success on to whoever opened the login screen. A cancelled registration returns to the
        // login form.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
