/*
 * Builds the account page for the signed-in user. initView binds views from the host activity,
 * styles the card, attaches click handlers and registers this fragment with EventBus; onDestroy
 * unregisters it. initData either sends the user to login or fetches the profile by posting the
 * stored token. The profile callback fills the header on the UI thread and caches nickname, icon
 * and member level for later clicks. Logout and account deletion clear the stored token and
 * certification value, reset the header and post an EventMessage of type 45, while certain
 * incoming event types make the page run initData again.
 */
package rensato.com.runtai.view.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rensato.com.runtai.R;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.pay.KV;
import rensato.com.runtai.utils.DensityUtil;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ShadowHelper;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseFragment;
import rensato.com.runtai.view.customview.CircleImageView;
import rensato.com.runtai.view.customview.CustomPwdDialog;
import rensato.com.runtai.view.mine.child.EnterpriseCertificationActivity;
import rensato.com.runtai.view.mine.child.InvoiceManagerActivity;
import rensato.com.runtai.view.mine.child.LoginCodeActivity;
import rensato.com.runtai.view.mine.child.OrderListActivity;
import rensato.com.runtai.view.mine.child.ReceiveAddressActivity;
import rensato.com.runtai.view.mine.child.UserInfoActivity;
import rensato.com.runtai.view.mine.child.bean.LogOffUserDataBean;
import rensato.com.runtai.view.mine.child.bean.UserInfoDataBean;
import rensato.com.runtai.view.splash.Rivacy;
import rensato.com.runtai.view.splash.UserAgreement;

/**
 * 我的界面
 */
public class MineFragment extends BaseFragment {
    /**
     * Passed to the host activity's startActivityForResult when the avatar is tapped while logged
     * out. Because the call goes through mActivity, the login result is delivered to that
     * activity's onActivityResult, not to this fragment.
     */
    public static final int REQUESTCODE = 1002;
    private LinearLayout ll_mine_content_background;
    private LinearLayout ll_mine_all_order;
    private LinearLayout ll_mine_wait_pay;
    private LinearLayout ll_mine_wait_send;
    private LinearLayout ll_mine_finish_send;
    private LinearLayout ll_mine_complete;
    private LinearLayout ll_mine_after_sales;
    private LinearLayout ll_mine_contact_service;
    private LinearLayout ll_mine_avatar;
    private LinearLayout ll_mine_login_out;
    private LinearLayout ll_mine_integration;//积分兑换
    private LinearLayout ll_mine_company;//企业
    private LinearLayout ll_mine_function_user_agreement;//用户协议
    private LinearLayout ll_mine_function_privacy_policy;//隐私政策
    private LinearLayout ll_mine_function_invoice_manager;//发票管理
    private LinearLayout ll_mine_function_log_off;//账号注销
    private CircleImageView civ_mine_avatar;
    private TextView tv_mine_nickname;
    private TextView tv_mine_integration;//积分
    private ImageView iv_enterprise_certification;//企业认证
    /**
     * A new dialog is created on each account-deletion click and replaces any earlier one. The
     * keyboard listener reads this same field, so it acts on whichever dialog was created last.
     */
    private CustomPwdDialog customPwdDialog;
    private LinearLayout ll_mine_function_address;
    /**
     * Set only when getUserInfo succeeds and the server's nickname is non-null. It is forwarded to
     * UserInfoActivity when the avatar row is tapped.
     */
    private String nickname;
    /**
     * Holds the avatar address from a successful profile load, used by Glide here and forwarded to
     * UserInfoActivity. It stays null if the server sends no icon.
     */
    private String icon;
    private String token1 = "YOUR_RONG_CLOUD_TOKEN";


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData() {
        // Runs on first load and again from onReceiveMsg for the listed event types. When logged
        // out it only opens the login screen, so the profile is fetched only while a login is
        // present.
        if (!LoginUtil.cheakLogin(mActivity)) {
            Intent intent = new Intent(mActivity, LoginCodeActivity.class);
            mActivity.startActivity(intent);
        } else {
            getUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        // Every lookup goes through getActivity(), so the views are searched in the whole activity
        // hierarchy. The fragment layout must already be attached when this runs, or the lookups
        // return null and the listener setup below fails.
        ll_mine_function_address = getActivity().findViewById(R.id.ll_mine_function_address);//收货地址
        ll_mine_content_background = getActivity().findViewById(R.id.ll_mine_content_background);//设置阴影背景
        ll_mine_all_order = getActivity().findViewById(R.id.ll_mine_all_order);
        ll_mine_wait_pay = getActivity().findViewById(R.id.ll_mine_wait_pay);
        ll_mine_wait_send = getActivity().findViewById(R.id.ll_mine_wait_send);
        ll_mine_finish_send = getActivity().findViewById(R.id.ll_mine_finish_send);
        ll_mine_after_sales = getActivity().findViewById(R.id.ll_mine_after_sales);
        ll_mine_complete = getActivity().findViewById(R.id.ll_mine_complete);
        ll_mine_contact_service = getActivity().findViewById(R.id.ll_mine_contact_service);
        ll_mine_avatar = getActivity().findViewById(R.id.ll_mine_avatar);
        civ_mine_avatar = getActivity().findViewById(R.id.civ_mine_avatar);
        tv_mine_nickname = getActivity().findViewById(R.id.tv_mine_nickname);
        ll_mine_login_out = getActivity().findViewById(R.id.ll_mine_login_out);
        ll_mine_integration = getActivity().findViewById(R.id.ll_mine_integration);
        ll_mine_company = getActivity().findViewById(R.id.ll_mine_company);
        ll_mine_function_user_agreement = getActivity().findViewById(R.id.ll_mine_function_user_agreement);//用户协议
        ll_mine_function_privacy_policy = getActivity().findViewById(R.id.ll_mine_function_privacy_policy);//隐私政策
        ll_mine_function_invoice_manager = getActivity().findViewById(R.id.ll_mine_function_invoice_manager);//发票管理
        ll_mine_function_log_off=getActivity().findViewById(R.id.ll_mine_function_log_off);//账号注销
        tv_mine_integration = getActivity().findViewById(R.id.tv_mine_integration);
        iv_enterprise_certification = getActivity().findViewById(R.id.iv_enterprise_certification);

        // The points row starts hidden and is shown only after a successful profile response.
        // Logout and deletion hide it again.
        ll_mine_integration.setVisibility(View.GONE);

        setBackground();
        // Listeners come after all lookups because every handler captures these fields. The
        // EventBus registration that follows pairs with the unregister in onDestroy. greenrobot
        // EventBus throws if the same subscriber registers twice, so initView must run once per
        // instance.
        setListener();
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * 设置白色阴影背景
     */
    private void setBackground() {
        // A white card with 10dp corner radius and a 10dp translucent grey shadow. The dp values
        // are converted to pixels against the current context's density.
        ShadowHelper.getInstance()
                .setBgColor(Color.parseColor("#FFFFFFFF"))
                .setShapeRadius(DensityUtil.dpToPx(getContext(), 10.0F))
                .setShadowColor(Color.parseColor("#80808080"))
                .setShadowRadius(DensityUtil.dpToPx(getContext(), 10.0F))
                .into(ll_mine_content_background);

    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        // 收货地址
        ll_mine_function_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each gated entry uses this same pattern: if the login check fails, a plain login
                // screen opens with no result code; otherwise the target screen opens.
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ReceiveAddressActivity.class);
                    // The address screen gets isBack=false when opened from this page.
                    intent.putExtra("isBack", false);
                    getActivity().startActivity(intent);
                }
            }
        });

        ll_mine_all_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    // The order rows share one screen and differ only by this flag: all orders 0,
                    // awaiting payment 1, awaiting shipment 2, shipped 3, completed 4, after-sales
                    // 5.
                    intent.putExtra("flag", 0);
                    getActivity().startActivity(intent);
                }

            }
        });

        ll_mine_wait_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("flag", 1);
                    getActivity().startActivity(intent);
                }

            }
        });

        ll_mine_wait_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("flag", 2);
                    getActivity().startActivity(intent);
                }

            }
        });

        ll_mine_finish_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("flag", 3);
                    getActivity().startActivity(intent);
                }

            }
        });

        ll_mine_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("flag", 4);
                    getActivity().startActivity(intent);
                }

            }
        });

        ll_mine_after_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("flag", 5);
                    getActivity().startActivity(intent);
                }
            }
        });

        // 联系客服
        ll_mine_contact_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开微信客服
                String appId = KV.WXAPPID;
                // A new WeChat API object is created on every tap, using the app id from KV.
                final IWXAPI iwxapi = WXAPIFactory.createWXAPI(mActivity, appId);
                // The chat request is sent only when the installed WeChat reports an API level at
                // or above the customer-service constant. A lower or missing level shows the
                // install or update toast instead.
                if (iwxapi.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = "YOUR_CORP_ID"; // 企业ID
                    req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                    iwxapi.sendReq(req);
                } else {
                    ToastUtil.showToast("检查到您手机没有安装微信/版本过低，请安装/更新后使用该功能",mActivity);
                }
            }
        });

        ll_mine_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged out (no token or an empty one) opens login for a result under REQUESTCODE.
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivityForResult(intent, REQUESTCODE);
                } else {
                    Intent intent = new Intent(mActivity, UserInfoActivity.class);
                    // nickname and icon are non-null only after a successful profile load, so the
                    // extras may be missing if the user opens the profile before that response
                    // arrives.
                    if (nickname != null) {
                        intent.putExtra("nickname", nickname);
                    }
                    if (icon != null) {
                        intent.putExtra("icon", icon);
                    }
                    mActivity.startActivity(intent);
                }
            }
        });

        // 退出登录
        ll_mine_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout reads the token directly from shared preferences instead of using
                // LoginUtil. It needs a stored key with non-empty text; an empty string falls into
                // the "please log in" branch.
                if (SPUtils.contains(getContext(), "user_token") && !TextUtils.isEmpty((String) SPUtils.get(getContext(), "user_token", ""))) {
                    SPUtils.remove(getContext(), "user_token");
                    // The certification value was cached by getUserInfo. It is removed so the
                    // certification check treats the next account as uncertified.
                    if (SPUtils.contains(getActivity(), "enterprise_certification")) {
                        SPUtils.remove(getActivity(), "enterprise_certification");
                    }
                    // These are the same header resets that the account-deletion success path
                    // applies.
                    civ_mine_avatar.setImageResource(R.mipmap.icon_no_checkin);
                    tv_mine_nickname.setText("请登录");
                    ll_mine_integration.setVisibility(View.GONE);
                    iv_enterprise_certification.setVisibility(View.GONE);
                    ToastUtil.showToast("退出成功", mActivity);
                    //退出登录后发送EventBus事件
                    EventMessage message = new EventMessage(45, "loginout");
                    // Type 45 is not among the types onReceiveMsg reacts to, so this fragment does
                    // not refetch on its own event. The message is for other subscribers.
                    EventBus.getDefault().post(message);// 发布消息
                } else {
                    ToastUtil.showToast("请您先登录", mActivity);
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });

        // 企业认证
        ll_mine_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    // The value checked here is the member level id that getUserInfo stores. A
                    // non-empty value blocks a repeat certification; a missing or empty value
                    // opens the certification screen.
                    if (SPUtils.contains(getContext(), "enterprise_certification")
                            && !TextUtils.isEmpty((String) SPUtils.get(getContext(), "enterprise_certification", ""))) {
                        ToastUtil.showToast("企业已认证,无需重复认证！", getActivity());
                    } else {
                        Intent intent = new Intent(getActivity(), EnterpriseCertificationActivity.class);
                        getActivity().startActivity(intent);
                    }
                }

            }
        });

        // 用户协议
        ll_mine_function_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), UserAgreement.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        // 隐私政策
        ll_mine_function_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), Rivacy.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        // 发票管理
        ll_mine_function_invoice_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other entries, invoice management opens without a login check.
                mActivity.startActivity(new Intent(mActivity, InvoiceManagerActivity.class));
            }
        });
        // 账户注销
        ll_mine_function_log_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    customPwdDialog = new CustomPwdDialog(getContext(), true);
                    customPwdDialog.setTitle("温馨提示");
                    customPwdDialog.setMessage("帐号一旦注销平台将删除您的个人信息，不再保留，请谨慎操作！确认注销吗？");
                    customPwdDialog.setYesOnclickListener("确定", new CustomPwdDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            // An empty password shows a toast and leaves the dialog open, so the
                            // user can type and confirm again.
                            if (TextUtils.isEmpty(customPwdDialog.getEditText())) {
                                ToastUtil.showToast("请输入账号密码!", mActivity);
                            } else {
                                // The dialog is dismissed first, then its text is read again from
                                // the same object and sent to logOffAmount.
                                customPwdDialog.dismiss();
                                logOffAmount(customPwdDialog.getEditText());
                            }
                        }
                    });
                    customPwdDialog.setNoOnclickListener("取消", new CustomPwdDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            customPwdDialog.dismiss();
                        }
                    });
                    customPwdDialog.show();
                }
            }
        });
        // 监听键盘弹出关闭
        SoftKeyBoardHelper.setListener(mActivity, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {

            @Override
            public void keyBoardShow() {

            }

            @Override
            public void keyBoardHide() {
                // Stays null until the first deletion dialog is built. After that, each time the
                // keyboard hides, focus is cleared from the password field of the most recent
                // dialog.
                if (customPwdDialog != null) {
                    customPwdDialog.getEditTextLayout().clearFocus();
                }
            }
        });
    }

    /**
     * 账号注销
     *
     * @param pwd 账号密码
     */
    private void logOffAmount(String pwd) {
        Map<String, Object> map = new HashMap<>();
        // When no token is stored, the default "" is sent, and the server's reply decides the
        // outcome.
        map.put("token", String.valueOf(SPUtils.get(mActivity, "user_token", "")));
        map.put("pwd", String.valueOf(pwd));

        // The callback's code and the body's code are checked separately. A callback code of 0
        // means the response was received; only a body code of 10000 counts as a successful
        // deletion.
        OkHttp3Utils.getInstance(mActivity).doPost("https://api.shop.example/mall/user/deleteUer", null, map,
                new OkHttp3Utils.NetCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        Log.e("appdebug", "code1:" + code + ",msg:" + msg);
                        ToastUtil.showToast("帐号注销失败：" + msg, mActivity);
                    }

                    @Override
                    public void onSuccess(int code, String response) {
                        Log.e("appdebug", "code2:" + code + ",msg:" + response);
                        // Any non-zero callback code is reported as a network failure, whatever
                        // the body says.
                        if (code == 0) {
                            LogOffUserDataBean logOffUserDataBean = JSONObject.parseObject(response, LogOffUserDataBean.class);
                            if (logOffUserDataBean != null) {
                                if (logOffUserDataBean.getCode() == 10000) {//10000为成功返回
                                    // Preference removal runs on the callback's thread. Only the
                                    // view changes are posted to the UI thread through
                                    // runOnUiThread.
                                    SPUtils.remove(mActivity, "user_token");//移除token
                                    if (SPUtils.contains(mActivity, "enterprise_certification")) {
                                        SPUtils.remove(mActivity, "enterprise_certification");
                                    }
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            civ_mine_avatar.setImageResource(R.mipmap.icon_no_checkin);
                                            tv_mine_nickname.setText("请登录");
                                            ll_mine_integration.setVisibility(View.GONE);
                                            iv_enterprise_certification.setVisibility(View.GONE);
                                        }
                                    });
                                    ToastUtil.showToast("帐号注销成功!", mActivity);
                                    //注销成功后发送EventBus事件
                                    EventMessage message = new EventMessage(45, "loginout");
                                    // Posted from the callback thread. Subscribers declared with
                                    // ThreadMode.MAIN, such as onReceiveMsg, are still delivered
                                    // on the main thread.
                                    EventBus.getDefault().post(message);// 发布消息
                                } else {
                                    ToastUtil.showToast("帐号注销失败：" + logOffUserDataBean.getMsg(), mActivity);
                                }
                            } else {
                                ToastUtil.showToast("帐号注销失败!", mActivity);
                            }
                        } else {
                            ToastUtil.showToast("网络请求失败!", mActivity);
                        }
                    }

                    @Override
                    public void loadImage(Bitmap bitmap) {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN) // 订阅事件
    public void onReceiveMsg(EventMessage msg) {
        // Every received event is logged, including types that cause no refresh.
        Log.e("Shark:", "onReceiveMsg: " + msg.toString());
        // 收到这些事件时刷新用户信息
        if (msg.getType() == 5 || msg.getType() == 20 || msg.getType() == 55 || msg.getType() == 30 || msg.getType() == 35 || msg.getType() == 1910) {
            // Types 5, 20, 55, 30, 35 and 1910 rerun initData, which refetches the profile or
            // opens login. Any other type, including 45, is only logged.
            initData();
        }
    }

    /**
     * 获取用户个人中心信息
     */
    private void getUserInfo() {
        Map<String, Object> map = new HashMap<>();
        // The fetch sends only the stored token, falling back to "" if none is saved.
        map.put("token", String.valueOf(SPUtils.get(mActivity, "user_token", "")));

        OkHttp3Utils.getInstance(mActivity).doPost("https://api.shop.example/mall/user/queryUser", null, map,
                new OkHttp3Utils.NetCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        Log.e("appdebug", "code1:" + code + ",msg:" + msg);
                        ToastUtil.showToast(msg, mActivity);
                    }

                    @Override
                    public void onSuccess(int code, String response) {
                        Log.e("appdebug", "code2:" + code + ",msg:" + response);
                        // As with deletion, callback code 0 moves on to parsing, and a body code
                        // of 10000 is required before the views change. Other body codes show the
                        // server's msg.
                        if (code == 0) {
                            UserInfoDataBean userInfoDataBean = JSONObject.parseObject(response, UserInfoDataBean.class);//将json字符串response转成对象
                            if (userInfoDataBean != null) {
                                if (userInfoDataBean.getCode() == 10000) {//10000为成功返回
                                    // All view updates are grouped in one runnable, because the
                                    // response may arrive off the main thread.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The points row becomes visible only on this success
                                            // path.
                                            ll_mine_integration.setVisibility(View.VISIBLE);
                                            //放在runOnUiThread里面执行渲染数据到界面
                                            if (userInfoDataBean.getData().getNickname() == null) {
                                                // A null nickname shows "User" but leaves the
                                                // nickname field untouched. A value cached by an
                                                // earlier load is still forwarded to the profile
                                                // screen.
                                                tv_mine_nickname.setText("User");
                                            } else {
                                                nickname = userInfoDataBean.getData().getNickname().toString();
                                                tv_mine_nickname.setText(nickname);

                                            }
                                            if (userInfoDataBean.getData().getIcon() == null) {
                                                // A null icon shows the bundled logo, and the icon
                                                // field keeps any earlier value.
                                                civ_mine_avatar.setImageResource(R.mipmap.logo2);
                                            } else {
                                                icon = (String) userInfoDataBean.getData().getIcon();
                                                Glide.with(mActivity).load(icon).into(civ_mine_avatar);
                                            }
                                            // String.valueOf turns the points value into text
                                            // whatever its type.
                                            tv_mine_integration.setText(String.valueOf(userInfoDataBean.getData().getIntegration()));
                                            //根据会员等级给用户显示不同的图标（普通用户和企业认证用户）
                                            if (userInfoDataBean.getData().getMemberLevelId() != null) {
                                                // Any non-null member level shows the certification
                                                // badge. A null level hides it.
                                                iv_enterprise_certification.setVisibility(View.VISIBLE);
                                                //保存企业认证等级
                                                if (SPUtils.contains(mActivity, "enterprise_certification")) {
                                                    SPUtils.remove(mActivity, "enterprise_certification");
                                                    // Removing before putting gives the same stored
                                                    // result as the put alone. Either branch leaves the
                                                    // key holding the level id's toString.
                                                    SPUtils.put(mActivity, "enterprise_certification", userInfoDataBean.getData().getMemberLevelId().toString());
                                                } else {
                                                    SPUtils.put(mActivity, "enterprise_certification", userInfoDataBean.getData().getMemberLevelId().toString());
                                                }
                                            } else {
                                                iv_enterprise_certification.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                } else {
                                    ToastUtil.showToast(userInfoDataBean.getMsg(), mActivity);
                                }
                            } else {
                                ToastUtil.showToast("用户信息获取失败!", mActivity);
                            }

                        } else {
                            ToastUtil.showToast("网络请求失败!", mActivity);
                        }


                    }

                    @Override
                    public void loadImage(Bitmap bitmap) {
                    }
                });
    }


    /**
     * Left empty, so this fragment does no lazy loading; loading happens in initData and
     * onReceiveMsg.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in initView, so no event reaches the
        // fragment after it is destroyed.
        super.onDestroy();
        // 注销事件总线
        EventBus.getDefault().unregister(this);
    }
}
