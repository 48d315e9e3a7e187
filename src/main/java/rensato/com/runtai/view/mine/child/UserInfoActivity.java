/*
 * Shows the user's avatar and nickname, taken from intent extras, and lets the nickname be changed
 * through EditNickNameActivity. A tap on the nickname row opens that screen for a result, passing
 * the current name. onActivityResult hands the returned name to updateNickname, which posts it to
 * the server. On success it updates the label and posts an EventBus message of type 35 so other
 * screens can refresh.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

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
import rensato.com.runtai.view.customview.CircleImageView;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.bean.UpdateUserDataBean;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Marks the nickname edit request so that onActivityResult ignores results for any other
     * request.
     */
    private static final int REQUEST_CODE = 1008;
    private CustomTitleView titleview_user_info;
    private CircleImageView civ_user_info_avatar;
    private LinearLayout ll_user_info_nickname;
    private TextView tv_user_info_nickname;

    @Override
    protected int initLayout() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initView() {
        titleview_user_info = (CustomTitleView) findViewById(R.id.titleview_user_info);
        civ_user_info_avatar = (CircleImageView) findViewById(R.id.civ_user_info_avatar);
        ll_user_info_nickname = (LinearLayout) findViewById(R.id.ll_user_info_nickname);
        tv_user_info_nickname = (TextView) findViewById(R.id.tv_user_info_nickname);
        titleview_user_info.setNormalTitle(false, this, R.color.white);
        titleview_user_info.setTitleText("个人信息");
    }

    @Override
    protected void initData() {
        String nickname = getIntent().getStringExtra("nickname");
        String icon = getIntent().getStringExtra("icon");
        // A missing nickname extra shows the fallback "User".
        tv_user_info_nickname.setText(nickname == null ? "User" : nickname);
        // Without an icon URL the bundled logo is shown; otherwise Glide loads the URL into the
        // circular view.
        if (icon == null) {
            civ_user_info_avatar.setImageResource(R.mipmap.logo2);
        } else {
            Glide.with(this).load(icon).into(civ_user_info_avatar);
        }
    }

    @Override
    protected void setListener() {
        titleview_user_info.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
            }
        });
        ll_user_info_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, EditNickNameActivity.class);
                // The current label text is passed along so the editor can start from it.
                intent.putExtra("nickname", tv_user_info_nickname.getText().toString());
                // The edited name comes back through onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * 保存昵称到服务器
     */
    private void updateNickname(final String nickname) {
        Map<String, Object> map = new HashMap<>();
        // The token comes from shared preferences with an empty-string default.
        map.put("token", String.valueOf(SPUtils.get(this, "user_token", "")));
        map.put("nickname", nickname);
        OkHttp3Utils.getInstance(this).doPost("https://api.shop.example/mall/user/updateUser", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("appdebug", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, UserInfoActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("appdebug", "code2:" + code + ",msg:" + msg);
                // The helper's code must be 0 before the body is parsed. Any other code shows a
                // general network failure toast.
                if (code == 0) {
                    UpdateUserDataBean bean = JSONObject.parseObject(msg, UpdateUserDataBean.class);
                    if (bean != null) {
                        // Only 10000 counts as saved. The label then shows the name that was sent,
                        // not one read from the answer.
                        if (bean.getCode() == 10000) {
                            tv_user_info_nickname.setText(nickname);
                            ToastUtil.showToast("修改成功!", UserInfoActivity.this);
                            // 通知我的页面刷新用户信息
                            EventBus.getDefault().post(new EventMessage(35, "updata"));
                        } else {
                            ToastUtil.showToast(bean.getMsg(), UserInfoActivity.this);
                        }
                    } else {
                        // A body that parses to null is reported as a failed change.
                        ToastUtil.showToast("修改失败!", UserInfoActivity.this);
                    }
                } else {
                    ToastUtil.showToast("网络请求失败!", UserInfoActivity.this);
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, another request code or a missing data intent sends no request, and
        // the label stays unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            updateNickname(data.getStringExtra("nickname"));
        }
    }

    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }
}
