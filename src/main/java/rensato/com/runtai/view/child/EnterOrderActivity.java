/*
 * Drives the confirm-order screen for one product (extra "orderGoodsBean") or for cart items
 * (extra "dataBeanList"). initData fills orderGoodsBeanList, then fetches the user's points and
 * addresses. The points reply settles a points cap and calls initPrice, and from then on the
 * quantity stepper and the points field keep the totals current. Submitting needs a shown address
 * and a chosen payType; it creates the order on the server, stores order_id and branches to
 * Alipay, WeChat or offline payment. Alipay results return through mHandler and WeChat results
 * through an EventBus EventPay, and both end in a status query or payFail.
 */
package rensato.com.runtai.view.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.filter.InputFilterMinMax;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.pay.EventPay;
import rensato.com.runtai.pay.PayBean;
import rensato.com.runtai.pay.PayResult;
import rensato.com.runtai.pay.PayWXData;
import rensato.com.runtai.utils.BigDecimalManager;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.utils.Tools;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.child.adapter.EnterOrderAdapter;
import rensato.com.runtai.view.child.bean.AloneGoodsDataBean;
import rensato.com.runtai.view.child.bean.OfflinePayDataBean;
import rensato.com.runtai.view.child.bean.OrderGoodsBean;
import rensato.com.runtai.view.child.bean.QueryPayAliStatusDataBean;
import rensato.com.runtai.view.child.bean.UserAddressDataBean;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.customview.EditTextWithBt;
import rensato.com.runtai.view.mine.child.LoginCodeActivity;
import rensato.com.runtai.view.mine.child.OrderListActivity;
import rensato.com.runtai.view.mine.child.ReceiveAddressActivity;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;
import rensato.com.runtai.view.mine.child.bean.UserInfoDataBean;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so onEvents receives EventPay
 * posts only while this screen exists.
 */
public class EnterOrderActivity extends BaseActivity {

    /**
     * Request code for the address picker opened from the address row; onActivityResult ignores
     * results carrying any other code.
     */
    public static final int REQUESTCODE = 1001;
    /**
     * The what value of the Message that the Alipay worker thread sends to mHandler. mHandler
     * handles only this value and ignores every other what.
     */
    private static final int SDK_PAY_FLAG = 1;
    private CustomTitleView titleview_enter_order;
    private EditTextWithBt etwb_enter_order_popup_win;
    private RelativeLayout rl_enter_order_address;
    private CardView cv_enter_pay_type;
    /**
     * Built in initView and shown under the pay-type card; its selection listener, set in
     * setListener, is the only place that writes payType.
     */
    private PayTypePopupWindow payTypePopupWindow;
    private TextView tv_enter_order_pay_type;
    private TextView tv_enter_order_address_content;
    private LinearLayout ll_enter_order_address;
    private TextView tv_enter_order_username;
    private TextView tv_enter_order_phone;
    private RecyclerView rv_enter_order;
    private TextView tv_enter_order_part_count;
    private TextView tv_enter_order_part_price;
    private TextView tv_enter_order_total_price;
    private TextView tv_enter_order_pay_count;
    private TextView tv_enter_order_dot;
    private TextView tv_enter_order_integration_text3;
    private TextView tv_enter_order_small_text;
    private TextView tv_enter_order_price;
    private TextView tv_enter_order_integration_price;
    private RelativeLayout rl_enter_order_transfee_tips;
    private EditText et_enter_order_message;
    private EditText et_enter_order_integration;
    private LinearLayout ll_enter_order_integration_text;
    /**
     * Cart items read from the intent. A non-empty list switches the screen to cart mode, and its
     * usePointLimit × count values are summed into the cart's points cap.
     */
    private List<OrderGoodsBean> dataBeanList;
    private EnterOrderAdapter enterOrderAdapter;
    private Button bt_enter_order_submit;
    /**
     * The single product from the intent, or null when only cart items arrive. The single-item
     * price paths read it directly; they sit behind !isCartOrder checks or behind the stepper,
     * which cart mode hides.
     */
    private OrderGoodsBean orderGoodsBean;
    /**
     * Stays -1 until a type is picked. onSelectItem labels 0 as Alipay, 1 as WeChat and 2 as bank
     * transfer. The submit button refuses -1, and payOrder routes every value other than 0 and 1
     * to the offline path.
     */
    private int payType = -1;
    /**
     * Set in initData when dataBeanList has items. It chooses between the cart and single-product
     * branches for points, pricing, back navigation and order creation.
     */
    private boolean isCartOrder = false;
    /**
     * Stays 0 until the default address loads or the picker returns one, and it is sent to the
     * server exactly as stored.
     */
    private int addressId = 0;
    private TextView tv_enter_order_free; //运费
    private List<OrderGoodsBean> orderGoodsBeanList; //商品列表
    /**
     * Written by the order-creation reply and read by the payment starters and both status
     * queries, so those only make sense after a successful create.
     */
    private int order_id; //订单id
    private LinearLayout ll_enter_order_integration_content; //可抵扣积分ll
    /**
     * Filled from the queryUser reply. onChange later caps spendable points at the smaller of this
     * balance and the product's limit × quantity.
     */
    private int user_integration; //用户积分
    /**
     * Decimal places passed to the BigDecimalManager divisions and additions, matching the
     * two-decimal "0.00" display format.
     */
    public static final int SCALE=2;

    /**
     * Ends a failed payment. setResult comes before finish so that result code 3 reaches the
     * caller. It then brings OrderListActivity forward with flag 1.
     */
    private void payFail() {
        setResult(3);
        finish();
        Intent noticeIntent = new Intent(this, OrderListActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an OrderListActivity already in the task and drops the
        // activities above it, instead of stacking a new copy.
        noticeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        noticeIntent.putExtra("flag", 1);
        startActivity(noticeIntent);
    }

    /**
     * Runs after Alipay reports status 9000. It asks the server for the order's payment state
     * using the token and order_id. Only callback code 0 with body code 10000 closes this screen
     * and opens PaySuccessfulActivity. Any other reply leaves the screen open, and onFailure only
     * shows the message as a toast.
     */
    private void checkAliPayOrder() {
        if(TextUtils.isEmpty(String.valueOf(order_id))){
            return;
        }
        //调用接口
        Map<String, Object> params = new HashMap<>();
        // Every request in this class sends the user_token value kept by SPUtils, converted with
        // String.valueOf.
        params.put("token", String.valueOf(SPUtils.get(EnterOrderActivity.this, "user_token", "")));
        params.put("orderId", String.valueOf(order_id));
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/pay/queryPayAliStatus", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, EnterOrderActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    // fastjson turns the raw reply text into the bean; a null bean falls through
                    // the check below with no action.
                    QueryPayAliStatusDataBean queryPayAliStatusDataBean = JSONObject.parseObject(msg, QueryPayAliStatusDataBean.class);
                    if (queryPayAliStatusDataBean != null && queryPayAliStatusDataBean.getCode() == 10000) {
                        finish();
                        Intent intent = new Intent(EnterOrderActivity.this, PaySuccessfulActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     * Because of that, the result sent from the Alipay worker thread is handled here, where views
     * can be touched and activities started.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2; PayResult reads the status and
                    // result strings out of it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    Log.i("payResult", payResult.toString());

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A logged-out user is sent to login instead of a status query. In that
                        // case neither PaySuccessfulActivity nor payFail runs.
                        if (!LoginUtil.cheakLogin(EnterOrderActivity.this)) {
                            Intent intent = new Intent(EnterOrderActivity.this, LoginCodeActivity.class);
                            startActivity(intent);
                        } else {
                            //调用接口
                            checkAliPayOrder();
                        }
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ToastUtil.showToast("支付失败", EnterOrderActivity.this);
                        payFail();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    protected int initLayout() {
        return R.layout.activity_enter_order;
    }

    /**
     * Binds every view field and creates the pay-type popup. The listeners, the network callbacks
     * and initPrice all dereference these fields, so they are only usable after this has run.
     */
    @Override
    protected void initView() {
        titleview_enter_order = (CustomTitleView) findViewById(R.id.titleview_enter_order);
        etwb_enter_order_popup_win = (EditTextWithBt) findViewById(R.id.etwb_enter_order_popup_win);
        rl_enter_order_address = (RelativeLayout) findViewById(R.id.rl_enter_order_address);
        cv_enter_pay_type = (CardView) findViewById(R.id.cv_enter_pay_type);
        tv_enter_order_pay_type = (TextView) findViewById(R.id.tv_enter_order_pay_type);
        tv_enter_order_address_content = (TextView) findViewById(R.id.tv_enter_order_address_content);
        tv_enter_order_username = (TextView) findViewById(R.id.tv_enter_order_username);
        tv_enter_order_phone = (TextView) findViewById(R.id.tv_enter_order_phone);
        rv_enter_order = (RecyclerView) findViewById(R.id.rv_enter_order);
        tv_enter_order_part_count = (TextView) findViewById(R.id.tv_enter_order_part_count);
        tv_enter_order_part_price = (TextView) findViewById(R.id.tv_enter_order_part_price);
        tv_enter_order_total_price = (TextView) findViewById(R.id.tv_enter_order_total_price);
        tv_enter_order_pay_count = (TextView) findViewById(R.id.tv_enter_order_pay_count);
        tv_enter_order_dot = (TextView) findViewById(R.id.tv_enter_order_dot);
        tv_enter_order_integration_text3 = (TextView) findViewById(R.id.tv_enter_order_integration_text3);
        tv_enter_order_small_text = (TextView) findViewById(R.id.tv_enter_order_small_text);
        tv_enter_order_price = (TextView) findViewById(R.id.tv_enter_order_price);
        tv_enter_order_integration_price = (TextView) findViewById(R.id.tv_enter_order_integration_price);
        et_enter_order_message = (EditText) findViewById(R.id.et_enter_order_message);
        ll_enter_order_address = (LinearLayout) findViewById(R.id.ll_enter_order_address);
        ll_enter_order_integration_text = (LinearLayout) findViewById(R.id.ll_enter_order_integration_text);
        rl_enter_order_integration = (RelativeLayout) findViewById(R.id.rl_enter_order_integration);
        rl_enter_order_transfee_tips = (RelativeLayout) findViewById(R.id.rl_enter_order_transfee_tips);
        ll_enter_order_integration_content = (LinearLayout) findViewById(R.id.ll_enter_order_integration_content);
        bt_enter_order_submit = (Button) findViewById(R.id.bt_enter_order_submit);
        et_enter_order_integration = (EditText) findViewById(R.id.et_enter_order_integration);
        tv_enter_order_free = (TextView) findViewById(R.id.tv_enter_order_free);

        // Built here so that setListener can attach its selection listener and the card click can
        // show it.
        payTypePopupWindow = new PayTypePopupWindow(this);

        titleview_enter_order.setNormalTitle(false, this, R.color.orange);
        titleview_enter_order.setTitleText("确定订单");
    }

    /**
     * Rebuilds orderGoodsBeanList from the intent. When the user is not logged in, it closes the
     * screen and opens LoginCodeActivity before reading any extras or starting any request.
     */
    @Override
    protected void initData() {

        // Clearing rather than replacing keeps the list that the adapter holds, and stops a
        // repeated call from duplicating items.
        if (orderGoodsBeanList != null) {
            orderGoodsBeanList.clear();
        } else {
            orderGoodsBeanList = new ArrayList<>();
        }

        // The early return skips the extras, the points request and the address request alike.
        if (!LoginUtil.cheakLogin(this)) {

            //让当前页面销毁
            finish();
            Intent intent = new Intent(EnterOrderActivity.this, LoginCodeActivity.class);
            startActivity(intent);
            return;
        }

        if (getIntent() != null) {
            orderGoodsBean = (OrderGoodsBean) getIntent().getSerializableExtra("orderGoodsBean");
            // Single product: adds it to the list, builds the rows and the quantity stepper, then
            // requests points. The points reply is what finally calls initPrice.
            if (orderGoodsBean != null) {
                orderGoodsBeanList.add(orderGoodsBean);
                initRecyclerView();
                initEditTextWithBt();
                initIntegration();

            }
            // When cart items also arrive, they are appended to the same list. The adapter and the
            // points request are then rebuilt, this time in cart mode, over the merged list.
            dataBeanList = (List<OrderGoodsBean>) getIntent().getSerializableExtra("dataBeanList");
            if (dataBeanList != null && dataBeanList.size() > 0) {
                isCartOrder = true;
                // Cart quantities are not editable here, so the stepper and the quantity label are
                // hidden.
                etwb_enter_order_popup_win.setVisibility(View.GONE);
                tv_enter_order_pay_count.setVisibility(View.GONE);

                orderGoodsBeanList.addAll(dataBeanList);
                initRecyclerView();
                initIntegration();
            } else {
                isCartOrder = false;
            }

        }

        // The address request runs for both modes and does not depend on which extras arrived.
        initAddress();


    }

    /**
     * Row holding the points input. Every branch where no points can apply hides it.
     */
    private RelativeLayout rl_enter_order_integration;

    /**
     * Fetches the user's points balance and settles how many points may be spent. The amount is
     * zero when the goods allow none or the user has none; otherwise it is the smaller of the
     * balance and the goods' limit. That amount is written into the points field, enforced by an
     * InputFilterMinMax, and passed to initPrice. Replies with callback code other than 0, an
     * unparsable body or body code other than 10000 hide the points rows and price with 0 points.
     * onFailure only shows a toast.
     */
    private void initIntegration() {

        //调用接口
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(EnterOrderActivity.this, "user_token", "")));
        // The anonymous callback carries totalUsePointLimit as its own field, so the sum starts at
        // 0 for each request. In cart mode it adds usePointLimit × count per item: limits 10 and
        // 20 with counts 2 and 1 give 40.
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/user/queryUser", null, params, new OkHttp3Utils.NetCallback() {
            //商品最大积分
            int totalUsePointLimit = 0;

            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, EnterOrderActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    UserInfoDataBean userInfoDataBean = JSONObject.parseObject(msg, UserInfoDataBean.class);
                    if (userInfoDataBean != null) {
                        if (userInfoDataBean.getCode() == 10000) {
                            // Keeps the balance in user_integration for onChange, and keeps a
                            // local copy that the UI runnables below read.
                            int integration = user_integration = userInfoDataBean.getData().getIntegration();
                            // Cart mode takes its cap from the summed limits; single mode takes it
                            // from the one product's limit × count.
                            if (isCartOrder) {
                                //购物车订单
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    totalUsePointLimit += dataBeanList.get(i).getUsePointLimit()*dataBeanList.get(i).getCount();
                                }

                                // No cart item allows points, so all three points rows are hidden
                                // and the order is priced with 0 points.
                                if (totalUsePointLimit == 0) {
                                    //积分为空
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rl_enter_order_integration.setVisibility(View.GONE);
                                            ll_enter_order_integration_text.setVisibility(View.GONE);
                                            ll_enter_order_integration_content.setVisibility(View.GONE);
                                            initPrice(0);
                                        }
                                    });


                                } else {
                                    // View changes are posted through runOnUiThread, because they
                                    // are made from inside the network callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ll_enter_order_integration_text.setVisibility(View.VISIBLE);
                                            ll_enter_order_integration_content.setVisibility(View.GONE);
                                            // With a zero balance, the field shows a notice and is
                                            // disabled. Setting that text fires the points
                                            // watcher, whose isNumeric check rejects the notice,
                                            // so the totals set by initPrice(0) stay as they are.
                                            if (integration == 0) {
                                                initPrice(0);
                                                et_enter_order_integration.setText("暂无积分可使用");
                                                et_enter_order_integration.setEnabled(false);
                                                ll_enter_order_integration_text.setVisibility(View.GONE);
                                            } else {
                                                et_enter_order_integration.setEnabled(true);
                                                rl_enter_order_integration.setVisibility(View.VISIBLE);
                                                ll_enter_order_integration_content.setVisibility(View.VISIBLE);

                                                // The cap is the smaller of balance and cart limit:
                                                // a balance of 30 against a limit of 40 gives 30,
                                                // and a balance of 50 gives 40. The same number is
                                                // shown as the maximum, placed in the field, set as
                                                // the filter bound and priced.
                                                if (integration < totalUsePointLimit) {
                                                    tv_enter_order_integration_text3.setText(String.valueOf(integration));
                                                    //最大可用积分
                                                    et_enter_order_integration.setText(String.valueOf(integration));
                                                    et_enter_order_integration.setFilters(new InputFilter[]{new InputFilterMinMax(0, integration)});
                                                    // initPrice runs after the setText above, so its
                                                    // totals replace whatever the points watcher had
                                                    // just written into the same labels.
                                                    initPrice(integration);
                                                } else {
                                                    tv_enter_order_integration_text3.setText(String.valueOf(totalUsePointLimit));
                                                    //最大可用积分
                                                    et_enter_order_integration.setText(String.valueOf(totalUsePointLimit));
                                                    et_enter_order_integration.setFilters(new InputFilter[]{new InputFilterMinMax(0, totalUsePointLimit)});
                                                    initPrice(totalUsePointLimit);
                                                }


                                            }

                                        }
                                    });
                                }

                            } else {
                                //单个商品订单

                                if (orderGoodsBean.getUsePointLimit() == 0) {
                                    //积分为空
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rl_enter_order_integration.setVisibility(View.GONE);
                                            ll_enter_order_integration_text.setVisibility(View.GONE);
                                            ll_enter_order_integration_content.setVisibility(View.GONE);
                                            initPrice(0);
                                        }
                                    });

                                } else {
                                    // Single product with a non-zero limit: same display rules as
                                    // the cart branch, but the cap is taken from this product's
                                    // limit × the count from the intent.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ll_enter_order_integration_text.setVisibility(View.VISIBLE);
                                            ll_enter_order_integration_content.setVisibility(View.GONE);
                                            // A zero balance disables the field with a notice, and
                                            // the watcher ignores that text because it is not
                                            // numeric.
                                            if (integration == 0) {
                                                initPrice(0);
                                                et_enter_order_integration.setText("暂无积分可使用");
                                                et_enter_order_integration.setEnabled(false);
                                                ll_enter_order_integration_text.setVisibility(View.GONE);
                                            } else {
                                                et_enter_order_integration.setEnabled(true);
                                                rl_enter_order_integration.setVisibility(View.VISIBLE);
                                                ll_enter_order_integration_content.setVisibility(View.VISIBLE);

                                                // The cap is the smaller of the balance and the
                                                // per-unit limit times the quantity. With a limit of
                                                // 50, a quantity of 3 and a balance of 100, it is 100.
                                                if (integration < orderGoodsBean.getUsePointLimit() * orderGoodsBean.getCount()) {
                                                    // The balance is below the cap, so the whole balance
                                                    // becomes the default spend and the filter maximum.
                                                    tv_enter_order_integration_text3.setText(String.valueOf(integration));
                                                    //最大可用积分
                                                    et_enter_order_integration.setText(String.valueOf(integration));
                                                    et_enter_order_integration.setFilters(new InputFilter[]{new InputFilterMinMax(0, integration)});
                                                    initPrice(integration);
                                                } else {
                                                    tv_enter_order_integration_text3.setText(String.valueOf(orderGoodsBean.getUsePointLimit() * orderGoodsBean.getCount()));
                                                    //最大可用积分
                                                    et_enter_order_integration.setText(String.valueOf(orderGoodsBean.getUsePointLimit() * orderGoodsBean.getCount()));
                                                    et_enter_order_integration.setFilters(new InputFilter[]{new InputFilterMinMax(0, orderGoodsBean.getUsePointLimit() * orderGoodsBean.getCount())});
                                                    initPrice(orderGoodsBean.getUsePointLimit() * orderGoodsBean.getCount());
                                                }


                                            }

                                        }
                                    });
                                }


                            }
                        } else {
                            // The reply parsed, but its code is not 10000. The points rows are
                            // hidden, the order is priced with 0 points and the server's message
                            // is shown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rl_enter_order_integration.setVisibility(View.GONE);
                                    ll_enter_order_integration_text.setVisibility(View.GONE);
                                    ll_enter_order_integration_content.setVisibility(View.GONE);
                                    initPrice(0);
                                }
                            });
                            ToastUtil.showToast(userInfoDataBean.getMsg(), EnterOrderActivity.this);
                        }
                    } else {
                        // The parse produced no bean: the same fallback to 0 points, with a fixed
                        // error toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rl_enter_order_integration.setVisibility(View.GONE);
                                ll_enter_order_integration_text.setVisibility(View.GONE);
                                ll_enter_order_integration_content.setVisibility(View.GONE);
                                initPrice(0);
                            }
                        });
                        //用户积分获取失败
                        ToastUtil.showToast("用户积分获取失败!", EnterOrderActivity.this);
                    }

                } else {
                    // Callback code other than 0: the same fallback, with a network error toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rl_enter_order_integration.setVisibility(View.GONE);
                            ll_enter_order_integration_text.setVisibility(View.GONE);
                            ll_enter_order_integration_content.setVisibility(View.GONE);
                            initPrice(0);
                        }
                    });
                    //网络请求失败
                    ToastUtil.showToast("网络请求失败!", EnterOrderActivity.this);
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {
            }
        });

    }

    /**
     * The defaultStatus of each loaded address. After the loop it is checked for a 1 to tell
     * whether any default exists.
     */
    private List<Integer> hasDefaultStatus;

    /**
     * Re-entry point for loading addresses, also called when the picker returns without RESULT_OK.
     */
    private void initAddress() {
        getAddressData();
    }

    /**
     * The last address handed back by ReceiveAddressActivity.
     */
    private AddressListBean dataBean;

    /**
     * Loads the user's addresses and shows the one whose defaultStatus is 1, storing its id in
     * addressId. With no default, an empty list or a non-10000 reply, the detail block is hidden
     * and the prompt text is shown instead. The submit button reads that hidden block as "no
     * address chosen". Callback code other than 0 changes nothing on screen.
     */
    private void getAddressData() {
        //调用接口
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(EnterOrderActivity.this, "user_token", "")));
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/user/queryByUserIdAddress", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, EnterOrderActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    UserAddressDataBean userAddressDataBean = JSONObject.parseObject(msg, UserAddressDataBean.class);
                    if (userAddressDataBean.getCode() == 10000) {
                        // This local list shadows the cart field of the same name inside this
                        // callback only.
                        List<UserAddressDataBean.DataBean> dataBeanList = userAddressDataBean.getData();
                        if (dataBeanList != null && dataBeanList.size() > 0) {
                            // The status list is reset on each load, so a reload after the picker
                            // starts fresh.
                            if (hasDefaultStatus != null) {
                                hasDefaultStatus.clear();
                            } else {
                                hasDefaultStatus = new ArrayList<>();
                            }


                            for (int i = 0; i < dataBeanList.size(); i++) {
                                // Each address marked 1 posts its own UI update in loop order.
                                // With several defaults, the last one's text and addressId remain.
                                if (dataBeanList.get(i).getDefaultStatus() == 1) {
                                    //有默认地址
                                    int finalI = i;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ll_enter_order_address.setVisibility(View.VISIBLE);
                                            tv_enter_order_address_content.setText(dataBeanList.get(finalI).getProvince() + dataBeanList.get(finalI).getCity() + dataBeanList.get(finalI).getRegion() + dataBeanList.get(finalI).getDetailAddress());
                                            tv_enter_order_username.setText(dataBeanList.get(finalI).getName());
                                            tv_enter_order_phone.setText(dataBeanList.get(finalI).getPhoneNumber());
                                            addressId = dataBeanList.get(finalI).getId();
                                        }
                                    });

                                }
                                // Every address's status is recorded, not only the defaults, so
                                // that contains(1) below can decide.
                                hasDefaultStatus.add(dataBeanList.get(i).getDefaultStatus());
                            }

                            // No 1 among the statuses means no default: the detail block is
                            // hidden, which also blocks submission until an address is picked.
                            if (!hasDefaultStatus.contains(1)) {
                                //无默认地址
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ll_enter_order_address.setVisibility(View.GONE);
                                        tv_enter_order_address_content.setText("请选择收货地址");
                                    }
                                });

                            }

                        } else {
                            //无记录
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ll_enter_order_address.setVisibility(View.GONE);
                                    tv_enter_order_address_content.setText("请选择收货地址");
                                }
                            });

                        }

                    } else {
                        //无记录
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_enter_order_address.setVisibility(View.GONE);
                                tv_enter_order_address_content.setText("请选择收货地址");
                            }
                        });

                    }
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {
            }
        });

    }

    /**
     * Highest per-item transfee seen by initPrice. When no single product is present, freight is
     * charged as this one value, not as a sum over items.
     */
    double max_transfee = 0;

    /**
     * Prices the whole list. Goods total is the sum of price × count. Freight is the single
     * product's transfee, or, without one, the highest transfee in the list. Payable is goods −
     * points/100 + freight. Example: two items at 12.50 and one at 5.00, freight 8 and 300 points
     * give 30.00 − 3.00 + 8 = 35.00, shown as "35" and "00". It also fills the original price
     * (goods + freight), which the cart points watcher parses back, and the points' money value.
     */
    private void initPrice(double integration) {
        int totalPartNumber = 0;
        double totalPrice = 0;

        if (orderGoodsBeanList != null && orderGoodsBeanList.size() > 0) {

            for (int i = 0; i < orderGoodsBeanList.size(); i++) {
                // The multiplication goes through BigDecimalManager, but the running total is kept
                // in a plain double.
                totalPrice += BigDecimalManager.multiplicationDouble(orderGoodsBeanList.get(i).getGoodsPrice(), orderGoodsBeanList.get(i).getCount());
                totalPartNumber += orderGoodsBeanList.get(i).getCount();

                // Freight is a maximum, not a sum: fees of 6 and 10 give 10.
                if (orderGoodsBeanList.get(i).getTransfee()>max_transfee){
                    max_transfee= orderGoodsBeanList.get(i).getTransfee();
                }
            }
        }

        NumberFormat formater = new DecimalFormat("0.00");

        tv_enter_order_part_count.setText(String.valueOf(totalPartNumber));
        // Same payable amount as money below, formatted to two decimals for the summary label.
        tv_enter_order_part_price.setText(String.valueOf(formater.format((BigDecimalManager.additionDouble(BigDecimalManager.subtractionDouble(totalPrice, BigDecimalManager.divisionDouble(integration, 100, SCALE)), Double.parseDouble((orderGoodsBean == null ? max_transfee : orderGoodsBean.getTransfee()) + ""), SCALE)))));
        String money = String.valueOf(formater.format(BigDecimalManager.additionDouble(BigDecimalManager.subtractionDouble(totalPrice, BigDecimalManager.divisionDouble(integration, 100, SCALE)), Double.parseDouble((orderGoodsBean == null ? max_transfee : orderGoodsBean.getTransfee()) + ""), SCALE)));
        // Splits the formatted amount at the point into the large integer label and the small
        // decimal label. Text without a point is shown whole, with "00" as decimals.
        if (money.contains(".")) {
            String[] split = money.split("[.]");
            tv_enter_order_total_price.setText(split[0]);
            tv_enter_order_small_text.setText(split[1]);
        } else {
            tv_enter_order_total_price.setText(money);
            tv_enter_order_small_text.setText("00");
        }

        // The freight tip shows the single product's fee when positive, else the highest list fee
        // when positive, and is hidden otherwise.
        if (orderGoodsBean != null && orderGoodsBean.getTransfee() > 0) {

            tv_enter_order_free.setText("￥" + formater.format(orderGoodsBean.getTransfee()));
            rl_enter_order_transfee_tips.setVisibility(View.VISIBLE);
        } else if (max_transfee > 0) {
            tv_enter_order_free.setText("￥" + formater.format(max_transfee));
            rl_enter_order_transfee_tips.setVisibility(View.VISIBLE);
        } else {
            rl_enter_order_transfee_tips.setVisibility(View.GONE);
        }


        // The original price is the goods total plus freight with no points taken off. The cart
        // points watcher subtracts points from this text.
        tv_enter_order_price.setText(formater.format(totalPrice + Double.parseDouble((orderGoodsBean == null ? max_transfee : orderGoodsBean.getTransfee()) + "")));
        // Points convert at 100 per currency unit: 250 points show as 2.50.
        tv_enter_order_integration_price.setText(String.valueOf(formater.format(integration / 100)));
    }

    /**
     * Builds a new adapter over orderGoodsBeanList on each call, so a repeated call replaces the
     * earlier adapter.
     */
    private void initRecyclerView() {
        rv_enter_order.setLayoutManager(new LinearLayoutManager(this));
        enterOrderAdapter = new EnterOrderAdapter(context, orderGoodsBeanList);
        rv_enter_order.setAdapter(enterOrderAdapter);

    }

    /**
     * Seeds the stepper with the product's count and caps it at stock. It greys the minus button
     * at 1 and the plus button at stock: count 1 greys minus, and count 5 with stock 5 greys plus.
     */
    private void initEditTextWithBt() {
        if (orderGoodsBean != null) {
            etwb_enter_order_popup_win.setEditText(String.valueOf(orderGoodsBean.getCount()));
            etwb_enter_order_popup_win.setMaxValue(orderGoodsBean.getStock());
        }
        etwb_enter_order_popup_win.getEditTextLayout().setTextSize(12);

        EditText editTextLayout = etwb_enter_order_popup_win.getEditTextLayout();
        // The checks read back the text just set, so they compare the seeded count, not any later
        // input.
        if (Integer.parseInt(editTextLayout.getText().toString()) == 1) {
            etwb_enter_order_popup_win.setBtRightBackground(R.drawable.add);
            etwb_enter_order_popup_win.setBtLeftBackground(R.drawable.cut_enabled);
        } else if (Integer.parseInt(editTextLayout.getText().toString()) == orderGoodsBean.getStock()) {
            //商品数量最大了，变灰
            etwb_enter_order_popup_win.setBtRightBackground(R.drawable.add_enabled);
            etwb_enter_order_popup_win.setBtLeftBackground(R.drawable.cut);
        } else {
            etwb_enter_order_popup_win.setBtRightBackground(R.drawable.add);
            etwb_enter_order_popup_win.setBtLeftBackground(R.drawable.cut);
        }

    }

    /**
     * Wires every user action. The quantity stepper and the points watcher both write the same
     * price labels, and the stepper's setText on the points field triggers the watcher. Because of
     * that, the watcher's numbers are the last ones shown.
     */
    @Override
    protected void setListener() {
        titleview_enter_order.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                // Cart orders also bring MainActivity forward through returnCart; single orders
                // simply close.
                if (isCartOrder) {
                    finish();
                    returnCart();
                } else {
                    finish();
                }
            }
        });
        // Opens the picker for a result. onActivityResult fills in the chosen address, or reloads
        // the default when nothing was chosen.
        rl_enter_order_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EnterOrderActivity.this, ReceiveAddressActivity.class);
                intent.putExtra("isBack", true);
                startActivityForResult(intent, REQUESTCODE);
            }
        });
        // Runs on each quantity change in single-product mode. It repairs the text: empty becomes
        // 1, a non-integer becomes stock, above stock becomes stock and below 1 becomes 1. It then
        // sets the button states and toasts and reprices with the clamped quantity, the points cap
        // and the original price. The empty and non-integer branches call onChange again with the
        // repaired value, which then takes the integer path.
        etwb_enter_order_popup_win.setOnChangeLisener(new EditTextWithBt.OnChangeLisener() {
            @Override
            public void onChange(String s, View view) {
                EditTextWithBt editTextWithBt = (EditTextWithBt) view;
                NumberFormat formater = new DecimalFormat("0.00");

                // The labels written in this branch and the next are overwritten by the recursive
                // call, which prices the repaired quantity in full.
                if (TextUtils.isEmpty(s)) {
                    editTextWithBt.setEditText("1");
                    tv_enter_order_part_count.setText("1");
                    tv_enter_order_part_price.setText(String.valueOf(formater.format((orderGoodsBean.getGoodsPrice()+(orderGoodsBean == null ? 0 : orderGoodsBean.getTransfee())) - ((orderGoodsBean.getUsePointLimit()/100)))));
                    tv_enter_order_total_price.setText(String.valueOf(formater.format((orderGoodsBean.getGoodsPrice()+(orderGoodsBean == null ? 0 : orderGoodsBean.getTransfee())) - ((orderGoodsBean.getUsePointLimit()/100)))));
                    ToastUtil.showToast("最少购买一件", EnterOrderActivity.this);
                    // The quantity path below redoes the totals and points for the one item.
                    onChange("1", view);
                } else if (!EnterOrderActivity.isInt(s)) {
                    // Text that is not an int, including numbers too large for int, is replaced by
                    // the stock count.
                    editTextWithBt.setEditText("" + orderGoodsBean.getStock());
                    tv_enter_order_part_count.setText(String.valueOf(orderGoodsBean.getStock()));
                    tv_enter_order_part_price.setText(String.valueOf(formater.format((orderGoodsBean.getGoodsPrice()*orderGoodsBean.getStock()+(orderGoodsBean == null ? 0 : orderGoodsBean.getTransfee())) - ((orderGoodsBean.getUsePointLimit()/100)))));
                    tv_enter_order_total_price.setText(String.valueOf(formater.format((orderGoodsBean.getGoodsPrice()*orderGoodsBean.getStock()+(orderGoodsBean == null ? 0 : orderGoodsBean.getTransfee())) - ((orderGoodsBean.getUsePointLimit()/100)))));

                    ToastUtil.showToast("该商品库存最大为：" + orderGoodsBean.getStock(), EnterOrderActivity.this);
                    onChange("" + orderGoodsBean.getStock(), view);
                } else {
                    // At or above stock, the plus button is greyed, and the toast appears only
                    // when the entry was strictly above stock.
                    if (Integer.parseInt(s) >= orderGoodsBean.getStock()) {
                        editTextWithBt.setEditText("" + orderGoodsBean.getStock());
                        tv_enter_order_part_count.setText(String.valueOf(orderGoodsBean.getStock()));
                        tv_enter_order_part_price.setText(String.valueOf(formater.format((orderGoodsBean.getGoodsPrice()*orderGoodsBean.getStock()+(orderGoodsBean == null ? 0 : orderGoodsBean.getTransfee())) - ((orderGoodsBean.getUsePointLimit()/100)))));
                        tv_enter_order_total_price.setText(String.valueOf(formater.format((orderGoodsBean.getGoodsPrice()*orderGoodsBean.getStock()+(orderGoodsBean == null ? 0 : orderGoodsBean.getTransfee())) - ((orderGoodsBean.getUsePointLimit()/100)))));
                        editTextWithBt.setBtRightBackground(R.drawable.add_enabled);
                        if (Integer.parseInt(s) > orderGoodsBean.getStock()) {

                            ToastUtil.showToast("该商品库存最大为：" + orderGoodsBean.getStock(), EnterOrderActivity.this);
                        }
                    } else {
                        editTextWithBt.setBtRightBackground(R.drawable.add);
                    }


                    // At or below 1, the minus button is greyed, and the toast appears only when
                    // the entry was below 1.
                    if (Integer.parseInt(s) <= 1) {
                        editTextWithBt.setEditText("1");
                        tv_enter_order_part_count.setText("1");
                        tv_enter_order_part_price.setText(String.valueOf(formater.format((orderGoodsBean.getGoodsPrice()+(orderGoodsBean == null ? 0 : orderGoodsBean.getTransfee())) - ((orderGoodsBean.getUsePointLimit()/100)))));
                        tv_enter_order_total_price.setText(String.valueOf(formater.format((orderGoodsBean.getGoodsPrice()+(orderGoodsBean == null ? 0 : orderGoodsBean.getTransfee())) - ((orderGoodsBean.getUsePointLimit()/100)))));
                        editTextWithBt.setBtLeftBackground(R.drawable.cut_enabled);
                        if (Integer.parseInt(s) < 1) {
                            ToastUtil.showToast("最少购买一件", EnterOrderActivity.this);
                        }
                    } else {
                        editTextWithBt.setBtLeftBackground(R.drawable.cut);
                    }
                    // The lines below show and price the clamped quantity.
                    s = String.valueOf(Math.max(1, Math.min(orderGoodsBean.getStock(), Integer.parseInt(s))));

                    editTextWithBt.setEditText("" + Integer.parseInt(s));
                    tv_enter_order_part_count.setText(s);

                    // Payable is price × qty − (limit/100) × qty + freight, using the full
                    // per-unit points limit. Example: price 20, qty 3, limit 50 and freight 6 give
                    // 60 − 1.50 + 6 = 64.50.
                    String money=String.valueOf(formater.format(BigDecimalManager.subtractionDouble((BigDecimalManager.multiplicationDouble(orderGoodsBean.getGoodsPrice(), Integer.parseInt(s))),(BigDecimalManager.multiplicationDouble(BigDecimalManager.divisionDouble(orderGoodsBean.getUsePointLimit(),100,SCALE), Integer.parseInt(s))))+ (orderGoodsBean==null?0:orderGoodsBean.getTransfee())));
                    tv_enter_order_part_price.setText(money);
                    if (money.contains(".")) {
                        String[] split = money.split("[.]");
                        tv_enter_order_total_price.setText(split[0]);
                        tv_enter_order_small_text.setText(split[1]);
                    } else {
                        tv_enter_order_total_price.setText(money);
                        tv_enter_order_small_text.setText("00");
                    }

                    // The points cap follows the quantity as limit × quantity, within the user's
                    // balance. It is also written into the points field, and that setText fires the
                    // points watcher, which redoes the totals and the points' money value.
                    tv_enter_order_integration_text3.setText(String.valueOf(Math.min(user_integration, orderGoodsBean.getUsePointLimit() * Integer.parseInt(s))));
                    //最大可用积分
                    et_enter_order_integration.setFilters(new InputFilter[]{new InputFilterMinMax(0, Math.min(user_integration, orderGoodsBean.getUsePointLimit() * Integer.parseInt(s)))});
                    et_enter_order_integration.setText(String.valueOf(Math.min(user_integration, orderGoodsBean.getUsePointLimit() * Integer.parseInt(s))));


                    // The original price is price × quantity + freight. It is written without the
                    // "0.00" formatter, and the points watcher's single-product branch does not
                    // read it.
                    tv_enter_order_price.setText(String.valueOf(BigDecimalManager.additionDouble(BigDecimalManager.multiplicationDouble(orderGoodsBean.getGoodsPrice(), Integer.parseInt(s)), Double.parseDouble((orderGoodsBean == null ? (max_transfee > 0 ? max_transfee : 0) : orderGoodsBean.getTransfee()) + ""), SCALE)));
                }

            }
        });
        // When the keyboard shows, the cursor moves to the end of both numeric fields. When it
        // hides in single-product mode, the quantity is repaired as in onChange (empty or "0"
        // becomes 1, a non-integer becomes stock, and values are clamped to 1..stock) and the
        // fields lose focus. The points field loses focus in both modes.
        SoftKeyBoardHelper.setListener(this, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void keyBoardShow() {
                et_enter_order_integration.setSelection(et_enter_order_integration.getText().length());
                etwb_enter_order_popup_win.getEditTextLayout().setSelection(etwb_enter_order_popup_win.getEditTextLayout().getText().length());
            }

            @Override
            public void keyBoardHide() {
                if (!isCartOrder) {
                    // An empty or "0" quantity becomes 1, without a toast.
                    if (TextUtils.isEmpty(etwb_enter_order_popup_win.getEditText()) || TextUtils.equals(etwb_enter_order_popup_win.getEditText(), "0")) {
                        etwb_enter_order_popup_win.setEditText("1");
                        etwb_enter_order_popup_win.setBtLeftBackground(R.drawable.cut_enabled);
                        etwb_enter_order_popup_win.setBtRightBackground(R.drawable.add);
                    } else if (isInt(etwb_enter_order_popup_win.getEditText())) {
                        if (Integer.parseInt(etwb_enter_order_popup_win.getEditText()) >= orderGoodsBean.getStock()) {
                            etwb_enter_order_popup_win.setEditText(String.valueOf(orderGoodsBean.getStock()));
                            etwb_enter_order_popup_win.setBtRightBackground(R.drawable.add_enabled);
                            etwb_enter_order_popup_win.setBtLeftBackground(R.drawable.cut);
                            if (Integer.parseInt(etwb_enter_order_popup_win.getEditText()) > orderGoodsBean.getStock()) {
                                ToastUtil.showToast("该商品库存最大为：" + orderGoodsBean.getStock(), EnterOrderActivity.this);
                            }
                        } else if (Integer.parseInt(etwb_enter_order_popup_win.getEditText()) <= 1) {
                            etwb_enter_order_popup_win.setEditText("1");
                            etwb_enter_order_popup_win.setBtRightBackground(R.drawable.add);
                            etwb_enter_order_popup_win.setBtLeftBackground(R.drawable.cut_enabled);
                            if (Integer.parseInt(etwb_enter_order_popup_win.getEditText()) < 1) {
                                ToastUtil.showToast("最少购买一件", EnterOrderActivity.this);
                            }
                        } else {
                            // Re-setting the parsed number strips leading zeros: "007" is shown as
                            // "7".
                            etwb_enter_order_popup_win.setEditText("" + Integer.parseInt(etwb_enter_order_popup_win.getEditText()));
                            etwb_enter_order_popup_win.setBtRightBackground(R.drawable.add);
                            etwb_enter_order_popup_win.setBtLeftBackground(R.drawable.cut);
                        }
                    } else {
                        etwb_enter_order_popup_win.setEditText(String.valueOf(orderGoodsBean.getStock()));
                        etwb_enter_order_popup_win.setBtRightBackground(R.drawable.add_enabled);
                        etwb_enter_order_popup_win.setBtLeftBackground(R.drawable.cut);
                        ToastUtil.showToast("该商品库存最大为：" + orderGoodsBean.getStock(), EnterOrderActivity.this);
                    }


                    // Focus is cleared only in single-product mode. The points field below loses
                    // focus in both modes.
                    etwb_enter_order_popup_win.getEditTextLayout().clearFocus();
                    et_enter_order_message.clearFocus();
                }

                et_enter_order_integration.clearFocus();

            }
        });
        // Tapping the pay-type card shows the popup anchored to that card.
        cv_enter_pay_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payTypePopupWindow.showPopupWindow(cv_enter_pay_type);
            }
        });

        // Labels the chosen type. Any value other than 0 to 2 restores the prompt text but is
        // still stored in payType.
        payTypePopupWindow.setOnSelectItemListener(new PayTypePopupWindow.OnSelectItemListener() {
            @Override
            public void onSelectItem(int type) {
                // Stored before labelling, so payOrder sees exactly what the popup reported.
                payType = type;
                if (type == 0) {
                    tv_enter_order_pay_type.setText("支付宝支付");
                } else if (type == 1) {
                    //微信
                    tv_enter_order_pay_type.setText("微信支付");
                } else if (type == 2) {
                    //转账
                    tv_enter_order_pay_type.setText("对公转账");
                } else {
                    tv_enter_order_pay_type.setText("请选择支付方式");
                }
            }
        });

        // Submission checks run in order: address, then login, then pay type. The first check that
        // fails shows its toast or opens login and stops.
        bt_enter_order_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address block is visible only once an address has been set, so its
                // visibility serves as the address check.
                if (ll_enter_order_address.getVisibility() == View.VISIBLE) {
                    if (!LoginUtil.cheakLogin(EnterOrderActivity.this)) {
                        //登录
                        Intent intent = new Intent(EnterOrderActivity.this, LoginCodeActivity.class);
                        startActivity(intent);
                    } else {
                        // payOrder runs only once a type has been picked.
                        if (payType != -1) {
                            payOrder();
                        } else {
                            ToastUtil.showToast("请选择支付方式", EnterOrderActivity.this);
                        }
                    }
                } else {
                    ToastUtil.showToast("请选择收货地址", EnterOrderActivity.this);
                }
            }
        });

        // Recomputes payable whenever the points text changes, including the setText calls made
        // from initIntegration and onChange.
        et_enter_order_integration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content=editable.toString();
                // Strips one leading zero from multi-digit input. The replace re-enters this
                // watcher with the new text, so zeros go one at a time: "007" becomes "07", then
                // "7".
                if (editable.toString().length()>1){
                    if (content.startsWith("0")){
                        editable.replace(0, 1, "");
                    }
                }

                // A non-empty field is priced with its points, and an empty field is priced with
                // none.
                if (!TextUtils.isEmpty(et_enter_order_integration.getText())) {

                    NumberFormat formater = new DecimalFormat("0.00");
                    // Cart mode has no single product to recompute from, so it subtracts
                    // points/100 from the original price label: 38.00 with 300 points gives 35.00.
                    if (isCartOrder) {
                        if (isNumeric(et_enter_order_integration.getText().toString())) {
                            //是数字
                            double subtractionDouble = 0;

                            // While the original price label is still empty, payable shows 0.00.
                            if (!TextUtils.isEmpty(tv_enter_order_price.getText())) {
                                // Parses the displayed original price (goods and freight) back
                                // into a number, once initPrice has filled it.
                                subtractionDouble = BigDecimalManager.subtractionDouble((Double.parseDouble(tv_enter_order_price.getText().toString())), BigDecimalManager.divisionDouble(Double.parseDouble(et_enter_order_integration.getText().toString()), 100, SCALE));
                            }

                            String money = String.valueOf(formater.format((subtractionDouble)));
                            tv_enter_order_part_price.setText(money);

                            if (money.contains(".")) {
                                //转换成数组
                                String[] split = money.split("[.]");
                                tv_enter_order_total_price.setText(split[0]);
                                tv_enter_order_small_text.setText(split[1]);
                            } else {
                                tv_enter_order_total_price.setText(money);
                                tv_enter_order_small_text.setText("00");
                            }

                            // The points' money value is points/100 at SCALE places, shown to two
                            // decimals.
                            double integrationPrice = BigDecimalManager.divisionDouble(Integer.parseInt(et_enter_order_integration.getText().toString()), 100, SCALE);
                            tv_enter_order_integration_price.setText(formater.format((integrationPrice)));
                        }
                    } else {
                        // Single mode recomputes from the product: price × current stepper
                        // quantity − points/100 + freight. With price 20, quantity 3, 120 points
                        // and freight 6 this gives 60 − 1.20 + 6 = 64.80.
                        if (isNumeric(et_enter_order_integration.getText().toString())) {
                            //是数字
                            String money = String.valueOf(formater.format(BigDecimalManager.subtractionDouble(BigDecimalManager.multiplicationDouble(orderGoodsBean.getGoodsPrice(), Integer.parseInt(etwb_enter_order_popup_win.getEditText())), BigDecimalManager.divisionDouble(Integer.parseInt(et_enter_order_integration.getText().toString()), 100, SCALE)) + (orderGoodsBean == null ? 0 : orderGoodsBean.getTransfee())));
                            tv_enter_order_part_price.setText(money);
                            if (money.contains(".")) {
                                //转换成数组
                                String[] split = money.split("[.]");
                                tv_enter_order_total_price.setText(split[0]);
                                tv_enter_order_small_text.setText(split[1]);
                            } else {
                                tv_enter_order_total_price.setText(money);
                                tv_enter_order_small_text.setText("00");
                            }

                            double integrationPrice = BigDecimalManager.divisionDouble(Integer.parseInt(et_enter_order_integration.getText().toString()), 100, SCALE);
                            tv_enter_order_integration_price.setText(formater.format((integrationPrice)));
                        }
                    }
                } else {
                    // An empty points field means no points. Payable falls back to the original
                    // price label in cart mode, or to price × quantity + freight in single mode,
                    // and the points value shows 0.00.
                    NumberFormat formater = new DecimalFormat("0.00");
                    if (isCartOrder) {
                        String money = String.valueOf(formater.format((Double.parseDouble(tv_enter_order_price.getText().toString()))));
                        tv_enter_order_part_price.setText(money);
                        if (money.contains(".")) {
                            //转换成数组
                            String[] split = money.split("[.]");
                            tv_enter_order_total_price.setText(split[0]);
                            tv_enter_order_small_text.setText(split[1]);
                        } else {
                            tv_enter_order_total_price.setText(money);
                            tv_enter_order_small_text.setText("00");
                        }

                        // Dividing 0 leaves the points' money value at 0.00.
                        double integrationPrice = BigDecimalManager.divisionDouble(0, 100, SCALE);
                        tv_enter_order_integration_price.setText(formater.format((integrationPrice)));
                    } else {
                        // Same single-product formula as above, with the points term removed.
                        String money = String.valueOf(formater.format((BigDecimalManager.multiplicationDouble(orderGoodsBean.getGoodsPrice(), Integer.parseInt(etwb_enter_order_popup_win.getEditText()))) + (orderGoodsBean == null ? (max_transfee>0?max_transfee:0) : orderGoodsBean.getTransfee())));
                        tv_enter_order_part_price.setText(money);
                        if (money.contains(".")) {
                            //转换成数组
                            String[] split = money.split("[.]");
                            tv_enter_order_total_price.setText(split[0]);
                            tv_enter_order_small_text.setText(split[1]);
                        } else {
                            tv_enter_order_total_price.setText(money);
                            tv_enter_order_small_text.setText("00");
                        }

                        double integrationPrice = BigDecimalManager.divisionDouble(0, 100, SCALE);
                        tv_enter_order_integration_price.setText(formater.format((integrationPrice)));
                    }
                }
            }
        });


    }

    /**
     * Creates the order on the server. A single product is sent with its id, the stepper quantity,
     * its spec fields and the address; a cart order is sent with the comma-joined cart ids. Points
     * are included only when the field passes isNumeric, which the notice text does not. On a body
     * code of 10000, order_id is stored and the matching payment path starts.
     */
    private void payOrder() {
        String cartIds = "";

        // The two branches post to different order endpoints and send different identifying
        // fields.
        if (!isCartOrder) {
            //单个商品订单
            Map<String, Object> params = new HashMap<>();
            params.put("token", String.valueOf(SPUtils.get(EnterOrderActivity.this, "user_token", "")));
            params.put("productId", String.valueOf(orderGoodsBean.getProductId()));
            // The quantity is taken from the stepper's current text, not from the count the screen
            // was opened with.
            params.put("quantity", String.valueOf(etwb_enter_order_popup_win.getEditText()));
            params.put("sourceType", String.valueOf(1));
            params.put("addressId", String.valueOf(addressId));
            params.put("sp1", String.valueOf(orderGoodsBean.getSpecName()));
            params.put("sp2Id", String.valueOf(orderGoodsBean.getSp2Id()));
            params.put("note", String.valueOf(et_enter_order_message.getText().toString()));
            // The points field may hold the notice text, which is not numeric, so in that case no
            // points value is sent.
            if (EnterOrderActivity.this.isNumeric(et_enter_order_integration.getText().toString())) {
                params.put("integration", String.valueOf(et_enter_order_integration.getText().toString()));
            }
            OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/order/addOrderByProduct", null, params, new OkHttp3Utils.NetCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    Log.e("cuican", "code1:" + code + ",msg:" + msg);
                    ToastUtil.showToast(msg, EnterOrderActivity.this);
                }

                @Override
                public void onSuccess(int code, String msg) {
                    Log.e("cuican", "code2:" + code + ",msg:" + msg);
                    if (code == 0) {
                        AloneGoodsDataBean aloneGoodsDataBean = JSONObject.parseObject(msg, AloneGoodsDataBean.class);
                        // Only a 10000 body code continues; other replies end here without a
                        // message to the user.
                        if (aloneGoodsDataBean.getCode() == 10000) {
                            // order_id must be stored before the payment step, because the status
                            // queries read it later.
                            order_id = aloneGoodsDataBean.getData().getId();
                            // Login is checked again before any payment starts; a logged-out user
                            // goes to login and no payment begins.
                            if (!LoginUtil.cheakLogin(EnterOrderActivity.this)) {
                                //登录
                                Intent intent = new Intent(EnterOrderActivity.this, LoginCodeActivity.class);
                                startActivity(intent);
                            } else {
                                if (payType == 0) {
                                    //ali支付
                                    getPreAliPayOrderId(order_id);
                                } else if (payType == 1) {
                                    //微信支付
                                    getPreWeChatOrderId(order_id);
                                } else {
                                    //线下支付
                                    payForOffline(order_id);
                                }
                            }

                        }
                    }
                }

                @Override
                public void loadImage(Bitmap bitmap) {
                }
            });


        } else {
            //购物车订单
            for (int i = 0; i < orderGoodsBeanList.size(); i++) {
                // Joins cart ids with commas and no trailing comma: ids 4, 7 and 9 give "4,7,9".
                if (i == orderGoodsBeanList.size() - 1) {
                    cartIds += orderGoodsBeanList.get(i).getCartId();
                } else {
                    cartIds += orderGoodsBeanList.get(i).getCartId() + ",";
                }
            }

            Map<String, Object> params = new HashMap<>();
            params.put("token", String.valueOf(SPUtils.get(EnterOrderActivity.this, "user_token", "")));
            params.put("cartIds", cartIds);
            params.put("sourceType", String.valueOf(1));
            params.put("addressId", String.valueOf(addressId));
            params.put("note", String.valueOf(et_enter_order_message.getText().toString()));
            if (EnterOrderActivity.this.isNumeric(et_enter_order_integration.getText().toString())) {
                params.put("integration", String.valueOf(et_enter_order_integration.getText().toString()));
            }
            OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/order/addCartOrder", null, params, new OkHttp3Utils.NetCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    Log.e("cuican", "code1:" + code + ",msg:" + msg);
                    ToastUtil.showToast(msg, EnterOrderActivity.this);
                }

                @Override
                public void onSuccess(int code, String msg) {
                    Log.e("cuican", "code2:" + code + ",msg:" + msg);
                    if (code == 0) {
                        AloneGoodsDataBean aloneGoodsDataBean = JSONObject.parseObject(msg, AloneGoodsDataBean.class);
                        if (aloneGoodsDataBean.getCode() == 10000) {

                            // Cart orders also post EventMessage 15 "submitOrder" on EventBus,
                            // before any payment step starts.
                            EventMessage eventMessage = new EventMessage(15, "submitOrder");
                            EventBus.getDefault().post(eventMessage);

                            // Same hand-off as in the single-product branch: store the id, check
                            // login, then branch on payType.
                            order_id = aloneGoodsDataBean.getData().getId();
                            if (!LoginUtil.cheakLogin(EnterOrderActivity.this)) {
                                //登录
                                Intent intent = new Intent(EnterOrderActivity.this, LoginCodeActivity.class);
                                startActivity(intent);
                            } else {
                                if (payType == 0) {
                                    //ali支付
                                    getPreAliPayOrderId(order_id);
                                } else if (payType == 1) {
                                    //微信支付
                                    getPreWeChatOrderId(order_id);
                                } else {
                                    //线下支付
                                    payForOffline(order_id);
                                }
                            }


                        }
                    }
                }

                @Override
                public void loadImage(Bitmap bitmap) {
                }
            });

        }


    }

    /**
     * Registers an offline payment for the order. A 10000 reply closes this screen and opens
     * OrderListActivity with flag 2. Other replies do nothing, and onFailure shows a toast.
     */
    private void payForOffline(int offlineOrderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(EnterOrderActivity.this, "user_token", "")));
        params.put("orderId", String.valueOf(offlineOrderId));
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/pay/payApp", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, EnterOrderActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    OfflinePayDataBean offlinePayDataBean = JSONObject.parseObject(msg, OfflinePayDataBean.class);
                    // Requires both a parsed bean and code 10000 before leaving the screen.
                    if (offlinePayDataBean != null && offlinePayDataBean.getCode() == 10000) {
                        finish();
                        Intent intent = new Intent(EnterOrderActivity.this, OrderListActivity.class);
                        intent.putExtra("flag", 2);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {
            }
        });

    }


    /**
     * Asks the server for WeChat prepay fields, maps the reply's data onto PayWXData and sends a
     * PayReq through the WeChat SDK. This method does not wait for the outcome; onEvents handles
     * the EventPay results.
     */
    private void getPreWeChatOrderId(int weChatOrderId) {

        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(EnterOrderActivity.this, "user_token", "")));
        params.put("orderId", String.valueOf(weChatOrderId));
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/pay/payAppOrder", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, EnterOrderActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    PayBean payBean = JSONObject.parseObject(msg, PayBean.class);
                    if (payBean != null && payBean.getCode() == 10000) {

                        // Tools.model converts the reply's data payload into the PayWXData fields
                        // read below.
                        PayWXData payWXData = Tools.model(payBean.getData(), PayWXData.class);
                        Log.e("payWXData", payWXData.toString());
                        // Created with a null app id; registerApp below supplies the app id taken
                        // from the server reply.
                        IWXAPI iwxapi = WXAPIFactory.createWXAPI(EnterOrderActivity.this, null);
                        // The request is sent only when the installed app reports a supported API
                        // level at or above this threshold. A lower level gets the
                        // install-or-update toast.
                        if (iwxapi.getWXAppSupportAPI() >= 671090490) {
                            iwxapi.registerApp(payWXData.getAppid());

                            PayReq payRequest = new PayReq();
                            payRequest.appId = payWXData.getAppid();
                            payRequest.partnerId = payWXData.getPartnerid();
                            payRequest.prepayId = payWXData.getPrepayid();
                            payRequest.packageValue = "Sign=WXPay";
                            payRequest.nonceStr = payWXData.getNoncestr();
                            payRequest.timeStamp = payWXData.getTimestamp();
                            payRequest.sign = payWXData.getSign();
                            // sendReq hands the request to the WeChat app; every field set above
                            // is taken as is from the server reply, except packageValue.
                            iwxapi.sendReq(payRequest);
                        } else {
                            //微信没安装或版本过低
                            ToastUtil.showToast("检查到您手机没有安装微信/版本过低，请安装/更新后使用该功能", EnterOrderActivity.this);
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
     * Gets the order string for Alipay from the server and runs PayTask.payV2 on a new thread. The
     * result map reaches mHandler as an SDK_PAY_FLAG message, and mHandler's status check then
     * decides between the status query and payFail.
     */
    private void getPreAliPayOrderId(int aliPayOrderId) {
        //调用接口
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(EnterOrderActivity.this, "user_token", "")));
        params.put("orderId", String.valueOf(aliPayOrderId));
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/pay/payAliOrder", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, EnterOrderActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    PayBean payBean = JSONObject.parseObject(msg, PayBean.class);
                    if (payBean.getCode() == 10000) {
                        // With no data in the reply, no payment thread starts and nothing is
                        // shown.
                        if (payBean.getData() != null) {
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    Log.i("cuican", "支付");
                                    PayTask alipay = new PayTask(EnterOrderActivity.this);
                                    String payInfo = payBean.getData();
                                    if (payInfo != null) {
                                        // payV2 blocks until the Alipay flow returns, which is why
                                        // it runs on its own thread; true asks the SDK to show its
                                        // loading indicator.
                                        Map<String, String> result = alipay.payV2(payInfo, true);
                                        Log.i("cuican", result.toString());
                                        // Sending the map through mHandler moves result handling
                                        // onto the handler's looper thread.
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }

                                }
                            };
                            // A plain thread is started for each payment attempt.
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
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
     * Handles EventPay posts on the main thread. errCode 0 shows a success toast and queries the
     * order status, or opens login when logged out. Any other code shows a failure toast and calls
     * payFail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvents(EventPay eventPay) {
        // Only errCode 0 counts as paid; every other code, including user cancellation codes,
        // takes the failure path.
        if (eventPay.getErrCode() == 0) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            if (!LoginUtil.cheakLogin(EnterOrderActivity.this)) {
                Intent intent = new Intent(EnterOrderActivity.this, LoginCodeActivity.class);
                startActivity(intent);
            } else {
                //调用接口
                checkWeChatPayOrder();
            }
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            payFail();
        }


    }

    /**
     * Same flow as checkAliPayOrder, but uses the general pay-order query: a 10000 reply closes
     * this screen and opens PaySuccessfulActivity.
     */
    private void checkWeChatPayOrder() {
        if(TextUtils.isEmpty(String.valueOf(order_id))){
            return;
        }
        //调用接口
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(EnterOrderActivity.this, "user_token", "")));
        params.put("orderId", String.valueOf(order_id));
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/pay/queryPayOrder", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, EnterOrderActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    QueryPayAliStatusDataBean queryPayAliStatusDataBean = JSONObject.parseObject(msg, QueryPayAliStatusDataBean.class);
                    if (queryPayAliStatusDataBean != null && queryPayAliStatusDataBean.getCode() == 10000) {
                        finish();
                        Intent intent = new Intent(EnterOrderActivity.this, PaySuccessfulActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {
            }
        });
    }

    /**
     * Handles the address picker result. RESULT_OK shows the returned address and stores its id;
     * any other result reloads the addresses from the server, so cancelling restores the default.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are left to the superclass call above.
        if (requestCode == REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                dataBean = (AddressListBean) data.getSerializableExtra("dataBean");
                tv_enter_order_address_content.setText(dataBean.getUserAddress());
                ll_enter_order_address.setVisibility(View.VISIBLE);
                tv_enter_order_username.setText(dataBean.getUserName());
                tv_enter_order_phone.setText(dataBean.getPhoneNum());
                addressId = dataBean.getAddressId();
            } else {
                // Reloading also clears the picked address if the default list no longer has one,
                // by hiding the detail block.
                initAddress();
            }
        }
    }

    /**
     * True when Integer.valueOf accepts the text, meaning a signed decimal within int range. "-3"
     * passes, while "3.5" and "99999999999" fail, so overflow counts as not an integer.
     */
    private static boolean isInt(String str) {
        try {
            Integer.valueOf(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The display flags are set before super.onCreate runs, and EventBus registration comes after
     * it, pairing with the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowTitle(false);
        setShowStatusBar(true);
        setAllowScreenRoate(true);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Consumes DEL key-down events and the back key, and lets every other key through by returning
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true marks the DEL key-down as handled here.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            //拦截删除键
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back behaves like the title bar's back button: cart orders also return to
            // MainActivity.
            if (isCartOrder) {
                finish();
                returnCart();
            } else {
                finish();
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Connectivity changes trigger no action on this screen.
     */
    @Override
    public void onConnected(NetType connectionType) {
    }

    @Override
    public void onDisConnected() {
    }

    //利用正则判断是否是纯数字
    public static boolean isNumeric(String str) {
        // With matches(), "[0-9]*" requires the whole text to be digits: "120" passes, while "-5",
        // "1.5" and "12a" fail.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Brings MainActivity to the front with flag 2 in the extras. CLEAR_TOP with SINGLE_TOP
     * removes the activities above an existing instance instead of creating another.
     */
    private void returnCart() {
        Intent intent = new Intent(EnterOrderActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("flag", 2);
        startActivity(intent);
    }

    /**
     * Unregistering here pairs with the register in onCreate, so no EventPay is delivered after
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }


}
