/*
 * Submits an enterprise certification. The company name and social credit code typed by the user
 * are checked locally and then posted with the stored token. The submit click validates in this
 * order: name present, code present, code accepted by CompanyInvoiceFragment.isCode; only then
 * does it call commit. A reply with code 10000 posts an EventMessage with 55 and "updata" on the
 * default EventBus and closes the screen, while every other outcome shows a toast and keeps it
 * open.
 */
package rensato.com.runtai.view.mine.child;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.bean.EnterpriseCertificationDataBean;

/**
 * 企业认证
 */
public class EnterpriseCertificationActivity extends BaseActivity {
    private CustomTitleView titleview_enterprise_certification;
    private EditText et_enterprise_certification_name;
    private EditText et_enterprise_certification_code;
    private Button bt_enterprise_certification_commit;

    @Override
    protected int initLayout() {
        return R.layout.activity_enterprise_certification;
    }

    @Override
    protected void initView() {
        titleview_enterprise_certification = (CustomTitleView) findViewById(R.id.titleview_enterprise_certification);
        et_enterprise_certification_name = (EditText) findViewById(R.id.et_enterprise_certification_name);
        et_enterprise_certification_code = (EditText) findViewById(R.id.et_enterprise_certification_code);
        bt_enterprise_certification_commit = (Button) findViewById(R.id.bt_enterprise_certification_commit);
        titleview_enterprise_certification.setNormalTitle(false, this, R.color.white);
        titleview_enterprise_certification.setTitleText("企业认证");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        titleview_enterprise_certification.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
            }
        });
        bt_enterprise_certification_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is only trimmed at its ends, so inner spaces are kept.
                String name = et_enterprise_certification_name.getText().toString().trim();
                // Every space is removed before checking, so " 12 34 " becomes "1234", and the
                // check and the request see the same compact value.
                String creditCode = et_enterprise_certification_code.getText().toString().replace(" ", "").trim();
                // Only the first failing rule is reported on each click.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast("请填写公司名称!", EnterpriseCertificationActivity.this);
                } else if (TextUtils.isEmpty(creditCode)) {
                    ToastUtil.showToast("请填写社会统一信用代码!", EnterpriseCertificationActivity.this);
                } else if (!CompanyInvoiceFragment.isCode(creditCode)) {
                    ToastUtil.showToast("请填写正确的社会统一信用代码!", EnterpriseCertificationActivity.this);
                } else {
                    commit(name, creditCode);
                }
            }
        });
    }

    /**
     * 提交企业认证
     */
    private void commit(String name, String creditCode) {
        Map<String, Object> map = new HashMap<>();
        // The token is read from SPUtils under user_token with an empty-string default.
        map.put("token", String.valueOf(SPUtils.get(this, "user_token", "")));
        map.put("companyName", name);
        map.put("creditCode", creditCode);
        OkHttp3Utils.getInstance(this).doPost("https://api.shop.example/mall/user/addEnterprise", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("appdebug", "code1:" + code + ",msg:" + msg);
                // A transport failure shows the returned message and leaves the form filled in, so
                // it can be sent again.
                ToastUtil.showToast(msg, EnterpriseCertificationActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("appdebug", "code2:" + code + ",msg:" + msg);
                // Two checks apply: code 0 from the transport, then code 10000 in the parsed body.
                // A null parse gives the generic failure toast, and any other body code shows the
                // server's msg.
                if (code == 0) {
                    EnterpriseCertificationDataBean bean = JSONObject.parseObject(msg, EnterpriseCertificationDataBean.class);
                    if (bean != null) {
                        if (bean.getCode() == 10000) {
                            ToastUtil.showToast("企业认证成功!", EnterpriseCertificationActivity.this);
                            // 我的页面重新获取用户信息，保存会员等级后切换为企业价
                            EventBus.getDefault().post(new EventMessage(55, "updata"));
                            // finish runs after the event is posted, so the screen closes only on
                            // success.
                            finish();
                        } else {
                            ToastUtil.showToast(bean.getMsg(), EnterpriseCertificationActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("企业认证失败!", EnterpriseCertificationActivity.this);
                    }
                } else {
                    ToastUtil.showToast("网络请求失败!", EnterpriseCertificationActivity.this);
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }
        });
    }

    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }
}
