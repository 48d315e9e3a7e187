/*
 * Lets a signed-in user pay for one order with Alipay or WeChat Pay, then asks the server to
 * confirm the payment. The order arrives as a serialized bean in the launching intent; the confirm
 * button copies its id into order_id, checks login, and posts it to one of two prepay endpoints
 * chosen by isAliPay. The Alipay branch runs the SDK's blocking payV2 on a worker thread and hands
 * the result to mHandler on the main thread. The WeChat branch sends a PayReq and waits for an
 * EventPay on EventBus. Each success path queries a status endpoint and opens
 * PaySuccessfulActivity when the reply code is 10000.
 */
package rensato.com.runtai.view.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.pay.EventPay;
import rensato.com.runtai.pay.PayBean;
import rensato.com.runtai.pay.PayResult;
import rensato.com.runtai.pay.PayWXData;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.utils.Tools;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.child.bean.QueryPayAliStatusDataBean;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.LoginCodeActivity;
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;

public class PayMethodActivity extends BaseActivity {
    /**
     * The what value that tags Alipay results sent to mHandler; handleMessage ignores every other
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private CustomTitleView titleview_pay_method;

    private CardView cv_pay_method_alipay;
    private CardView cv_pay_method_wechat_pay;
    private Button bt_pay_method_enter;
    private ImageView iv_pay_method_alipay;
    private ImageView iv_pay_method_wechat_pay;
    /**
     * True selects Alipay and false selects WeChat; it starts false, but initView calls setAliPay,
     * so Alipay is the default choice.
     */
    private boolean isAliPay = false;
    /**
     * Set from goodsListBean only when the confirm button is pressed, and read later by both
     * status queries.
     */
    private int order_id;
    /**
     * The order passed in under the "data" extra; if the extra is absent it stays null, and the
     * confirm button then only shows a toast.
     */
    private GoodsListBean goodsListBean;


    @Override
    protected int initLayout() {
        return R.layout.activity_pay_method;
    }

    @Override
    protected void initView() {
        iv_pay_method_alipay= (ImageView) findViewById(R.id.iv_pay_method_alipay);
        iv_pay_method_wechat_pay= (ImageView) findViewById(R.id.iv_pay_method_wechat_pay);
        cv_pay_method_alipay= (CardView) findViewById(R.id.cv_pay_method_alipay);
        cv_pay_method_wechat_pay= (CardView) findViewById(R.id.cv_pay_method_wechat_pay);
        bt_pay_method_enter= (Button) findViewById(R.id.bt_pay_method_enter);

        titleview_pay_method= (CustomTitleView) findViewById(R.id.titleview_pay_method);
        titleview_pay_method.setTitleText("支付订单");
        titleview_pay_method.setNormalTitle(false,this, R.color.white);
        // Applies the default selection; it must run after the two image views are found above.
        setAliPay();
    }

    @Override
    protected void initData() {
        if (getIntent()!=null){
            goodsListBean= (GoodsListBean) getIntent().getSerializableExtra("data");
        }
    }

    /**
     * Requests WeChat prepay parameters for the order and, on success, builds a PayReq from them
     * and sends it to the WeChat app; the outcome comes back later as an EventPay handled by
     * onEvents.
     */
    private void getPreWeChatOrderId(int orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", String.valueOf(SPUtils.get(this, "user_token", "")));
        map.put("orderId", String.valueOf(orderId));
        OkHttp3Utils.getInstance(this).doPost("https://mall.example/mall/pay/payAppOrder", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, PayMethodActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                // Two checks apply: the callback code must be 0 and the parsed body's own code
                // must be 10000; any other combination ends silently, with no message to the user.
                if (code == 0) {
                    PayBean payBean = JSONObject.parseObject(msg, PayBean.class);
                    if (payBean != null) {
                        if (payBean.getCode() == 10000) { //获取微信预支付订单成功
                            PayWXData payWXData= Tools.model(payBean.getData(),PayWXData.class);
                            Log.e("payWXData",payWXData.toString());

                            IWXAPI api = WXAPIFactory.createWXAPI(PayMethodActivity.this, null);
                            // The installed app's reported support level must reach this fixed
                            // threshold; otherwise the user is told to install or update WeChat
                            // and no request is sent.
                            boolean isPaySupported = api.getWXAppSupportAPI() >= 671090490;
                            if(isPaySupported){
                                // The app is registered with the appid taken from the server reply
                                // before the request is sent.
                                api.registerApp(payWXData.getAppid());
                            }else{
                                ToastUtil.showToast("检查到您手机没有安装微信/版本过低，请安装/更新后使用该功能",PayMethodActivity.this);
                                return;
                            }

                            PayReq request = new PayReq();
                            request.appId = payWXData.getAppid();
                            request.partnerId = payWXData.getPartnerid();
                            request.prepayId= payWXData.getPrepayid();
                            // packageValue is a fixed literal; every other field is copied
                            // unchanged from the server reply.
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr= payWXData.getNoncestr();
                            request.timeStamp= payWXData.getTimestamp();
                            request.sign= payWXData.getSign();
                            api.sendReq(request);
                        }
                    }
                }

            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }
        });
    }

    /**
     * Requests an Alipay order string for the order and, when the body code is 10000, passes it to
     * the Alipay SDK on a new thread; the result is routed to mHandler.
     */
    private void getPreAliPayOrderId(int orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", String.valueOf(SPUtils.get(this, "user_token", "")));
        map.put("orderId", String.valueOf(orderId));
        OkHttp3Utils.getInstance(this).doPost("https://mall.example/mall/pay/payAliOrder", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, PayMethodActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    PayBean payBean = JSONObject.parseObject(msg, PayBean.class);
                    if (payBean.getCode() == 10000) { //获取支付宝订单信息成功
                       Runnable payRunnable = new Runnable() {
                           @Override
                           public void run() {
                               Log.i("cuican","支付");
                               PayTask alipay = new PayTask(PayMethodActivity.this);
                               // payV2 blocks until the user finishes or leaves the payment flow,
                               // then returns the result as a string map.
                               Map<String, String> result = alipay.payV2(payBean.getData(), true);
                               Log.i("cuican",result.toString());

                               // The result map is wrapped in a Message so that it is handled on
                               // the main thread, where mHandler belongs; handleMessage later
                               // casts msg.obj back to Map<String, String>.
                               Message msg = new Message();
                               msg.what = SDK_PAY_FLAG;
                               msg.obj = result;
                               mHandler.sendMessage(msg);
                           }
                       };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }
        });
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it binds to the
     * main looper and its handleMessage may touch views and start activities.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    Log.i("payResult", payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (!LoginUtil.cheakLogin(PayMethodActivity.this)) {
                            //用户未登录
                            Intent intent = new Intent(PayMethodActivity.this, LoginCodeActivity.class);
                            startActivity(intent);
                        } else {
                            // The Alipay order is checked with the server only while the user is
                            // still logged in; if they are logged out, the login screen opens and
                            // this screen stays open.
                            checkAliPayOrder();
                        }
                    } else {
                         // Any status other than the success value shows a failure toast and
                         // closes the screen.
                         ToastUtil.showToast("支付失败",PayMethodActivity.this);
                         finish();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Asks the server whether order_id has been paid through Alipay. A callback code of 0 with a
     * body code of 10000 closes this screen and opens the success screen. A failed request shows a
     * toast and leaves the screen open.
     */
    private void checkAliPayOrder() {
        if(TextUtils.isEmpty(String.valueOf(order_id))){
            return;
        }
        Map<String, Object> map = new HashMap<>();

        map.put("token", String.valueOf(SPUtils.get(this, "user_token","")));
        map.put("orderId",String.valueOf(order_id));

        OkHttp3Utils.getInstance(this).doPost("https://mall.example/mall/pay/queryPayAliStatus",
                null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican","code1:"+code+",msg:"+msg);
                ToastUtil.showToast(msg,PayMethodActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican","code2:"+code+",msg:"+msg);
                if(code==0){
                    QueryPayAliStatusDataBean queryPayAliStatusDataBean =
                            JSONObject.parseObject(msg, QueryPayAliStatusDataBean.class);
                    if(queryPayAliStatusDataBean!=null){
                        if(queryPayAliStatusDataBean.getCode()==10000){//查询支付状态成功
                            // finish() only marks the activity to close, so the startActivity call
                            // below still runs from it.
                            finish();
                            Intent intent=new Intent(PayMethodActivity.this, PaySuccessfulActivity.class);
                            startActivity(intent);
                        }
                    }
                }

            }

            @Override
            public void loadImage(Bitmap bitmap) {
            }
        });
    }

    @Override
    protected void setListener() {
        cv_pay_method_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 setAliPay();
            }
        });
        cv_pay_method_wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWeChatPay();
            }
        });

        bt_pay_method_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the order bean nothing is requested, and the user sees a network-failure
                // toast.
                if(goodsListBean!=null){
                    order_id=goodsListBean.getId();
                    // Login is checked before any request; a logged-out user is sent to the login
                    // screen and has to press the button again afterwards.
                    if (!LoginUtil.cheakLogin(PayMethodActivity.this)) {
                        //用户未登录
                        Intent intent = new Intent(PayMethodActivity.this, LoginCodeActivity.class);
                        startActivity(intent);
                    } else {
                        // The flag, switched by the two cards, picks which prepay endpoint is
                        // called.
                        if(isAliPay){
                            getPreAliPayOrderId(order_id);
                            //支付宝
                        }else{
                            //微信
                            getPreWeChatOrderId(order_id);
                        }
                    }
                }else{
                    ToastUtil.showToast("网络请求失败",PayMethodActivity.this);
                }
            }
        });
        titleview_pay_method.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View v) {
                finish();
            }
        });
    }

    /**
     * Changes both checkbox images and the flag together, so the shown choice and the request that
     * is sent match.
     */
    private void setAliPay() {
        iv_pay_method_wechat_pay.setImageResource(R.mipmap.checkbox_unchecked);
        iv_pay_method_alipay.setImageResource(R.mipmap.checkbox_checked);
        isAliPay=true;
    }

    private void setWeChatPay() {
        iv_pay_method_wechat_pay.setImageResource(R.mipmap.checkbox_checked);
        iv_pay_method_alipay.setImageResource(R.mipmap.checkbox_unchecked);
        isAliPay=false;
    }


    /**
     * Receives the WeChat result as an EventPay. errCode 0 starts a server check and any other
     * value only shows a toast. finish() runs in both cases right after the check is posted, so
     * the success screen may be opened from an activity that is already finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvents(EventPay evenBus){
        if(evenBus.getErrCode()== 0){//支付成功
            Toast.makeText(this,"支付成功", Toast.LENGTH_SHORT).show();
            //需要请求后台检查订单是否支付成功

            checkWeChatPayOrder();

        }else{//支付失败
            Toast.makeText(this,"支付失败", Toast.LENGTH_SHORT).show();
         }
        finish();
    }
    @Override
    public void onConnected(NetType netType) {

    }

    @Override
    public void onDisConnected() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    // 请求后台检查微信订单是否支付成功
    private void checkWeChatPayOrder() {
        if(TextUtils.isEmpty(String.valueOf(order_id))){
            return;
        }
        Map<String, Object> map = new HashMap<>();

        map.put("token", String.valueOf(SPUtils.get(this, "user_token","")));
        map.put("orderId",String.valueOf(order_id));

        // Uses the WeChat status endpoint, but parses the reply with the same bean and the same
        // 10000 rule as checkAliPayOrder.
        OkHttp3Utils.getInstance(this).doPost("https://mall.example/mall/pay/queryPayOrder",
                null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican","code1:"+code+",msg:"+msg);
                ToastUtil.showToast(msg,PayMethodActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican","code2:"+code+",msg:"+msg);
                if(code==0){
                    QueryPayAliStatusDataBean queryPayAliStatusDataBean =
                            JSONObject.parseObject(msg, QueryPayAliStatusDataBean.class);
                    if(queryPayAliStatusDataBean!=null){
                        if(queryPayAliStatusDataBean.getCode()==10000){//查询支付状态成功
                            finish();
                            Intent intent=new Intent(PayMethodActivity.this, PaySuccessfulActivity.class);
                            startActivity(intent);
                        }
                    }
                }

            }

            @Override
            public void loadImage(Bitmap bitmap) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so WeChat results still reach this screen
        // while the WeChat app is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
