/*
 * Hosts the app's main tabbed screen: initData builds the four tab fragments, and the radio
 * group's listener maps the checked button to a position, which getFragment uses to pick the
 * fragment that replaceFragment puts into fl_main. The activity registers as NetworkManager's
 * listener in onCreate, and on reconnect it reloads the current tab's fragment. When the views are
 * set up, it also asks the server for the latest version and shows a blocking update dialog if
 * that version is newer than the installed one. The cart badge is refreshed from the server on
 * resume and when EventBus events arrive; registration happens in initView and is undone in
 * onDestroy.
 */
package rensato.com.runtai.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.manager.NetworkManager;
import rensato.com.runtai.pay.EventPay;
import rensato.com.runtai.pay.KV;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.MarketUtils;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.cart.CartFragment;
import rensato.com.runtai.view.cart.bean.GoodsBeanDataBen;
import rensato.com.runtai.view.child.GoodsDetailActivity;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.customview.RedDotRadioButton;
import rensato.com.runtai.view.home.HomeFragment;
import rensato.com.runtai.view.mine.MineFragment;
import rensato.com.runtai.view.sort.SortFragment;
import rensato.com.runtai.view.splash.bean.VersionDataBean;

public class MainActivity extends BaseActivity {

    /**
     * Holds the four tab fragments, indexed by tab position 0–3, so their order must match the
     * switch in MyOnCheckedChangeListener and the flags in changeTab.
     */
    private List<BaseFragment> mBaseFragments;
    private RadioGroup mRadioGroup;
    private CustomTitleView main_titleview;
    private ImageView iv_main_kefu;

    private RedDotRadioButton rb_cart;
    //    融云token
    private String token1 = "YOUR_RONGCLOUD_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowTitle(false);// 是否显示标题
        setShowStatusBar(true);// 是否显示系统状态栏
        setAllowScreenRoate(true);// 是否允许旋转屏幕
        setGrey(false);// 是否开启黑白化
        super.onCreate(savedInstanceState);
        // Makes this activity the network listener, so onConnected and onDisConnected below
        // receive the callbacks; onDestroy calls logout to end it.
        NetworkManager.getDefault().init(getApplication());
        NetworkManager.getDefault().setListener(this);
//        判断推送点击推送详情
        if (getIntent() != null){
            // A launch intent carrying "product_id" opens the goods detail screen right away;
            // parseInt needs a decimal integer string, e.g. "123" is passed on as 123.
            product_id = getIntent().getStringExtra("product_id");
            if (product_id!=null){
                Intent intent = new Intent(MainActivity.this, GoodsDetailActivity.class);
                intent.putExtra("goods_id", Integer.parseInt(product_id));
                startActivity(intent);
            }
        }
    }

    private String product_id;

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    //初始化控件
    @Override
    protected void initView() {

        main_titleview = (CustomTitleView) findViewById(R.id.main_titleview);//二级页面标题栏
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_main);
        iv_main_kefu = (ImageView) findViewById(R.id.iv_main_kefu);//客服图标
        rb_cart = (RedDotRadioButton) findViewById(R.id.rb_cart);//购物车
        //        设置标题栏样式
        main_titleview.setNormalTitle(true, this, R.color.white);
        main_titleview.setTitleText("优选商城");

        // Pairs with the unregister in onDestroy; onEvents and onReceiveMsg only receive events
        // between the two calls.
        EventBus.getDefault().register(this);

//        获取版本号，检查更新
        getVersion();
//        判断是否是衰败色调
        if (getIsGrey()) {
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);  //饱和度
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));  //设置滤镜

            // Saturation 0 renders colors as gray; only the tab bar gets the filter, because it is
            // drawn through a hardware layer that uses this paint.
            mRadioGroup.setLayerType(View.LAYER_TYPE_HARDWARE, paint); //硬解加速，使滤镜生效
        }

    }


    //    监测更版
    private void getVersion() {
        // Only a response with transport code 0, body code 10000 and a non-null data list reaches
        // the version comparison; failures are only logged.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "android");
        String url = "https://www.shop.example/mall/admin/queryVersion";
        OkHttp3Utils.getInstance(this).doPost(url, null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(final int code2, final String msg) {
                Log.e("devlog", "code2:" + code2 + ",msg:" + msg);
                if (code2 == 0) {
                    final VersionDataBean versionDataBean = JSONObject.parseObject(msg, VersionDataBean.class);
                    int code = versionDataBean.getCode();
                    if (code == 10000) {
                        List<VersionDataBean.DataBean> dataBeanList = versionDataBean.getData();
                        if (dataBeanList != null) {
                            String versionNumber = "";
                            // The loop leaves versionNumber holding the last entry's value, and an
                            // empty list leaves it "".
                            for (int i = 0; i < dataBeanList.size(); i++) {
                                versionNumber = dataBeanList.get(i).getVersionNumber();
                            }

                            try {
                                String apkName = getApkName();
                                // The dotted parts are compared as numbers from the left, a missing
                                // part counting as 0, so "1.1" is newer than "1.0.0" and "1.0" equals
                                // it. A part that is no number, such as an empty name, makes parseInt
                                // throw; the catch below then skips the dialog.
                                String[] localParts = apkName.trim().split("\\."), sourceParts = versionNumber.trim().split("\\.");
                                int compare = 0;
                                for (int i = 0; compare == 0 && i < Math.max(localParts.length, sourceParts.length); i++) {
                                    // Example: installed "1.2.3", server "1.10": at i=0
                                    // compare(1,1) is 0; at i=1 compare(10,2) is positive, so the
                                    // loop stops and the dialog is shown.
                                    compare = Integer.compare(i < sourceParts.length ? Integer.parseInt(sourceParts[i]) : 0, i < localParts.length ? Integer.parseInt(localParts[i]) : 0);
                                }

                                // Only a strictly newer server version prompts; an equal or older
                                // one does nothing.
                                if (compare > 0) {
                                    showUpdateDialog();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(int code1, String msg) {
                Log.e("devlog", "code1:" + code1 + ",msg:" + msg);
            }

            @Override
            public void loadImage(Bitmap bm) {

            }
        });
    }

    /**
     * 提示用户进行更新
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("前往APP中心下载更新");
        builder.setTitle("提示");
        // Back presses and outside touches can't dismiss the dialog, and both buttons finish the
        // activity and end the process, so the app can't be used without choosing one.
        builder.setCancelable(false);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //打开应用市场下载更新
                MarketUtils.getTools().startMarket(MainActivity.this, "rensato.com.runtai");
                finish();
                // System.exit ends the whole process after finish, not just this activity.
                System.exit(0);

            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                System.exit(0);
            }
        });

        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    //    获取版本号
    private String getApkName() throws Exception {
        //获取包的管理者
        PackageManager packageManager = getPackageManager();
        // 获取包的信息
        PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        // This dotted name is the local side of the comparison in getVersion.
        return packInfo.versionName;
    }

    @Override
    protected void initData() {
        //初始化数据
        mBaseFragments = new ArrayList<>();
        // Adding order fixes the tab indices: 0 home, 1 sort, 2 cart, 3 mine.
        mBaseFragments.add(new HomeFragment());
        mBaseFragments.add(new SortFragment());
        mBaseFragments.add(new CartFragment());
        mBaseFragments.add(new MineFragment());
    }


    /**
     * 设置购物车红点数字
     */
    private void setRedDotNum() {
        Map<String, Object> map = new HashMap<>();
        // Sends the token stored under "user_token", or "" when none is stored.
        map.put("token", String.valueOf(SPUtils.get(MainActivity.this, "user_token", "")));
        String url = "https://www.shop.example/mall/cart/queryListCart";
        OkHttp3Utils.getInstance(MainActivity.this).doPost(url, null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(final int code2, final String msg) {
                Log.e("devlog", "code2:" + code2 + ",msg:" + msg);
                if (code2 == 0) {
                    final GoodsBeanDataBen goodsBeanBen = JSONObject.parseObject(msg, GoodsBeanDataBen.class);
                    if (goodsBeanBen != null) {
                        if (goodsBeanBen.getData() != null) {
                            // The badge shows the number of entries in the returned list; for
                            // example, three entries show "3".
                            final List dataBeanList = goodsBeanBen.getData();
                            // The badge is changed inside runOnUiThread, so the view is touched on
                            // the main thread whichever thread calls onSuccess.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rb_cart.setNumberDot(true, String.valueOf(dataBeanList.size()));
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rb_cart.setNumberDot(false, "");
                                }
                            });
                        }

                    }
                }
            }

            @Override
            public void onFailure(int code1, String msg) {
                Log.e("devlog", "code1:" + code1 + ",msg:" + msg);
                // Unlike in getVersion, a failure here is also shown to the user as a toast.
                ToastUtil.showToast(msg, MainActivity.this);
            }

            @Override
            public void loadImage(Bitmap bm) {

            }
        });

    }

    @Override
    protected void setListener() {

        mRadioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

        //设置默认选中首页
        mRadioGroup.check(R.id.rb_home);

        iv_main_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用微信客服SDK
                String appId = KV.WXAPPID;//注册应用ID
                final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appId);//注册微信

                // getWXAppSupportAPI gives the API level of the installed WeChat; only when it
                // reaches SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT is the customer service chat request
                // sent.
                int wxSdkVersion = iwxapi.getWXAppSupportAPI();
                if (wxSdkVersion >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {//如果当前微信版本不低于671090490的微信版本号，则支持进入客服的功能调用
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = "YOUR_CORP_ID";//企业微信号id(必须是开通了微信企业Id)
                    req.url = "https://work.weixin.qq.com/kfid/YOUR_KFID";//客服的链接
                    // sendReq hands the request to WeChat, which opens the chat named by corpId
                    // and url.
                    iwxapi.sendReq(req);
                } else {
                    ToastUtil.showToast("检查到您手机没有安装微信/版本过低，请安装/更新后使用该功能", MainActivity.this);
                }
            }
        });

    }

    /**
     * 联网状态监听
     */
    @Override
    public void onConnected(NetType type) {
        // The current tab's fragment is removed and added again, so it reloads as on a tab switch,
        // also while another screen covers this one (hence allowing state loss).
        getSupportFragmentManager().beginTransaction().remove(getFragment()).commitNowAllowingStateLoss();
        // Both transactions use commitNow, so the removal has finished before the same instance is
        // added back.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_main, getFragment()).commitNowAllowingStateLoss();
    }

    //无网络
    @Override
    public void onDisConnected() {
        ToastUtil.showToast("网络断开连接了", this);
    }


    /**
     * fragment替换
     */
    private void replaceFragment(BaseFragment baseFragment) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fl_main, baseFragment);
        // commit() schedules the swap rather than running it at once, and it throws
        // IllegalStateException if called after the state is saved; onConnected avoids that by
        // allowing state loss.
        beginTransaction.commit();
    }

    /**
     * Index of the selected tab in mBaseFragments, written by the radio listener and read by
     * getFragment, and so also by onConnected.
     */
    private int position;
    private BaseFragment currentFragment;

    private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedid) {
            switch (checkedid) {
                case R.id.rb_home:
                    position = 0;
                    break;
                case R.id.rb_sort:
                    position = 1;
                    break;
                case R.id.rb_cart:
                    position = 2;
                    break;
                case R.id.rb_mine:
                    position = 3;
                    break;
                default:
                    // An unknown id falls back to the home tab.
                    position = 0;
                    break;
            }

            currentFragment = getFragment();
            replaceFragment(currentFragment);

            // The home tab gets a fixed title and shows the customer service icon; every other tab
            // takes its radio button's label as the title and hides the icon.
            if (position == 0) {
                main_titleview.setTitleText("优选商城");
                iv_main_kefu.setVisibility(View.VISIBLE);

            } else {
                RadioButton rb = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                String title = rb.getText().toString();
                main_titleview.setTitleText(title);
                iv_main_kefu.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 得到当前的fragment
     */
    private BaseFragment getFragment() {

        // position only ever holds 0–3 from the switch above, which keeps this index inside the
        // four-element list.
        return mBaseFragments.get(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkManager.getDefault().logout();

        EventBus.getDefault().unregister(this);
    }


    /**
     * 根据intent中的flag切换tab
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing flag defaults to 0, which selects the home tab; values outside 0–3 match no
        // case in changeTab and leave the tab as it is.
        int flag = intent.getIntExtra("flag", 0);
        changeTab(flag);
    }

    /**
     * 切换相应的tab
     *
     * @param flag 0表示首页，1表示分类，2表示购物车，3表示我的
     */
    public void changeTab(int flag) {
        switch (flag) {
            case 0:
                // RadioGroup.check returns without calling the listener when the id is already
                // checked, so asking for the current tab doesn't reload its fragment.
                mRadioGroup.check(R.id.rb_home);
                break;
            case 1:
                mRadioGroup.check(R.id.rb_sort);
                break;
            case 2:
                mRadioGroup.check(R.id.rb_cart);
                break;
            case 3:
                mRadioGroup.check(R.id.rb_mine);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so the badge follows the login state and any cart
        // changes made on other screens.
        if (!LoginUtil.cheakLogin(MainActivity.this)) {
//            购物车数字隐藏掉
            rb_cart.setNumberDot(false, "");
        } else {
            //        调用接口：获取购物车列表
            setRedDotNum();
        }

    }


    /**
     * 支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvents(EventPay eventPay) {
        // Only errCode 15 refetches the badge count; other payment results are ignored here.
        if (eventPay.getErrCode() == 15) {
            setRedDotNum();
        }
    }

    /**
     * 接收eventbus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage eventMessage) {
        Log.e("EventLog:", "onReceiveMsg: " + eventMessage.toString());
        // Type 45 hides the badge without a request, while type 10101 fetches the count again; a
        // given type matches at most one of these checks.
        if (eventMessage.getType() == 45) {
//            清空购物车
            rb_cart.setNumberDot(false, "");
        }

        if (eventMessage.getType() == 10101) {
//            刷新购物车数量
            setRedDotNum();
        }

    }


}
