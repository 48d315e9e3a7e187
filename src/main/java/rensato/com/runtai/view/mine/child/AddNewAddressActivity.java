/*
 * Runs a single form screen that adds or edits a shipping address. The intent extras status and
 * dataBean pick the mode, and edit mode fills the fields from the given address. Save checks the
 * fields in a fixed order and stops at the first problem with a toast. Otherwise it posts the
 * token, the trimmed fields, the default flag and, in edit mode, the addressId to the update or
 * add endpoint. A reply whose parsed code is 10000 closes the screen with RESULT_OK. defaultStatus
 * is the shared state behind the checkbox image.
 */
package rensato.com.runtai.view.mine.child;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;
import rensato.com.runtai.view.mine.child.bean.DeleteAddressDataBean;

/**
 * 新增 / 编辑收货地址：status 0 新增，1 编辑（dataBean 为要编辑的地址），保存成功返回 RESULT_OK
 */
public class AddNewAddressActivity extends BaseActivity {
    private CustomTitleView titleview_add_new_address;
    private EditText et_add_new_address_name;
    private EditText et_add_new_address_phone;
    private EditText et_add_new_address_province;
    private EditText et_add_new_address_city;
    private EditText et_add_new_address_region;
    private EditText et_add_new_address_detail;
    private ImageView iv_add_new_address_default;
    private Button bt_add_new_address_save;
    /**
     * 1 means edit, but only when dataBean is also present; initData and saveAddress both apply
     * that same pair check.
     */
    private int status;
    private AddressListBean dataBean;
    /**
     * Always 0 or 1, because setDefaultStatus normalises any value it is given.
     */
    private int defaultStatus = 0;

    @Override
    protected int initLayout() {
        return R.layout.activity_add_new_address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; this page shows its own CustomTitleView, set up in initView.
        setShowTitle(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleview_add_new_address = (CustomTitleView) findViewById(R.id.titleview_add_new_address);
        et_add_new_address_name = (EditText) findViewById(R.id.et_add_new_address_name);
        et_add_new_address_phone = (EditText) findViewById(R.id.et_add_new_address_phone);
        et_add_new_address_province = (EditText) findViewById(R.id.et_add_new_address_province);
        et_add_new_address_city = (EditText) findViewById(R.id.et_add_new_address_city);
        et_add_new_address_region = (EditText) findViewById(R.id.et_add_new_address_region);
        et_add_new_address_detail = (EditText) findViewById(R.id.et_add_new_address_detail);
        iv_add_new_address_default = (ImageView) findViewById(R.id.iv_add_new_address_default);
        bt_add_new_address_save = (Button) findViewById(R.id.bt_add_new_address_save);
        // A white bar gives black title text, and false keeps the back view visible.
        titleview_add_new_address.setNormalTitle(false, this, R.color.white);
    }

    @Override
    protected void initData() {
        // Defaults to add mode (0) when the extra is missing.
        status = getIntent().getIntExtra("status", 0);
        dataBean = (AddressListBean) getIntent().getSerializableExtra("dataBean");
        // status 1 without a dataBean falls back to the add title and empty fields, just as
        // saveAddress then uses the add endpoint.
        if (status == 1 && dataBean != null) {
            titleview_add_new_address.setTitleText("编辑收货地址");
            et_add_new_address_name.setText(dataBean.getUserName());
            et_add_new_address_phone.setText(dataBean.getPhoneNum());
            et_add_new_address_province.setText(dataBean.getProvince());
            et_add_new_address_city.setText(dataBean.getCity());
            et_add_new_address_region.setText(dataBean.getRegion());
            et_add_new_address_detail.setText(dataBean.getDetailAddress());
            // Routed through setDefaultStatus so the checkbox image matches the stored flag.
            setDefaultStatus(dataBean.getDefaultStatus());
        } else {
            titleview_add_new_address.setTitleText("新增收货地址");
            setDefaultStatus(0);
        }
    }

    private void setDefaultStatus(int value) {
        // Any value other than 1, such as 2 or -1, becomes 0, and the image is updated in the same
        // step so state and picture never differ.
        defaultStatus = value == 1 ? 1 : 0;
        iv_add_new_address_default.setImageResource(defaultStatus == 1 ? R.mipmap.checkbox_checked : R.mipmap.checkbox_unchecked);
    }

    @Override
    protected void setListener() {
        titleview_add_new_address.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
                finish();
            }
        });
        iv_add_new_address_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1; the new value is sent only when save is pressed.
                setDefaultStatus(defaultStatus == 1 ? 0 : 1);
            }
        });
        bt_add_new_address_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and only the first failing field's toast shows. text()
                // trims, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(text(et_add_new_address_name))) {
                    ToastUtil.showToast("请输入收货人姓名!", AddNewAddressActivity.this);
                } else if (TextUtils.isEmpty(text(et_add_new_address_phone))) {
                    ToastUtil.showToast("请输入手机号码!", AddNewAddressActivity.this);
                } else if (!RegisterCodeActivity.isMatchPhone(text(et_add_new_address_phone))) {
                    ToastUtil.showToast("请输入正确的手机号", AddNewAddressActivity.this);
                } else if (TextUtils.isEmpty(text(et_add_new_address_province))) {
                    ToastUtil.showToast("请输入所在省份!", AddNewAddressActivity.this);
                } else if (TextUtils.isEmpty(text(et_add_new_address_city))) {
                    ToastUtil.showToast("请输入所在城市!", AddNewAddressActivity.this);
                } else if (TextUtils.isEmpty(text(et_add_new_address_region))) {
                    ToastUtil.showToast("请输入所在区县!", AddNewAddressActivity.this);
                } else if (TextUtils.isEmpty(text(et_add_new_address_detail))) {
                    ToastUtil.showToast("请输入详细地址!", AddNewAddressActivity.this);
                } else {
                    saveAddress();
                }
            }
        });
    }

    /**
     * Trims leading and trailing whitespace; both validation and the request use this, so the
     * server gets the trimmed values.
     */
    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * 编辑时调用 updateUserIdAddress（带 addressId），新增时调用 addUserIdAddress
     */
    private void saveAddress() {
        // The same condition initData used, so the endpoint always matches the mode the form was
        // opened in.
        boolean isEdit = status == 1 && dataBean != null;
        Map<String, Object> map = new HashMap<>();
        // Reads the stored "user_token" with "" as default; String.valueOf turns whatever comes
        // back into text.
        map.put("token", String.valueOf(SPUtils.get(AddNewAddressActivity.this, "user_token", "")));
        if (isEdit) {
            // Only the update request carries addressId; the add request leaves it out.
            map.put("addressId", String.valueOf(dataBean.getAddressId()));
        }
        map.put("name", text(et_add_new_address_name));
        map.put("phoneNumber", text(et_add_new_address_phone));
        map.put("province", text(et_add_new_address_province));
        map.put("city", text(et_add_new_address_city));
        map.put("region", text(et_add_new_address_region));
        map.put("detailAddress", text(et_add_new_address_detail));
        // Sent as the string "0" or "1".
        map.put("defaultStatus", String.valueOf(defaultStatus));
        String url = isEdit ? "https://www.mall-service.example/mall/user/updateUserIdAddress"
                : "https://www.mall-service.example/mall/user/addUserIdAddress";
        OkHttp3Utils.getInstance(this).doPost(url, null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                // On failure the screen stays open with the fields as typed, so the user can
                // retry.
                Log.e("HttpLog", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, AddNewAddressActivity.this);
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("HttpLog", "code2:" + code + ",msg:" + msg);
                // Only transport code 0 reaches parsing; any other code in onSuccess does nothing
                // at all.
                if (code == 0) {
                    DeleteAddressDataBean bean = JSONObject.parseObject(msg, DeleteAddressDataBean.class);
                    // 10000 in the parsed body counts as success; any other value shows the
                    // failure toast and keeps the form.
                    if (bean.getCode() == 10000) {
                        ToastUtil.showToast("保存地址成功！", AddNewAddressActivity.this);
                        // The only path that sets RESULT_OK; back navigation and failures leave
                        // the default cancelled result.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast("保存地址失败！", AddNewAddressActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Network state changes are ignored on this screen; only the save request reports errors.
     */
    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }
}
