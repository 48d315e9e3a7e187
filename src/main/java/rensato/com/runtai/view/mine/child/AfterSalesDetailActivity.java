/*
 * Loads one after-sales (refund or return) request for an order item, shows it, and lets the user
 * send return shipping details. initData reads the item id from the intent, starts the detail
 * request in getData and fills the carrier drop-down. When the request succeeds, getData's
 * callback fills every view on the main thread and picks which of the shipping card, commit button
 * and contact button to show, based on status, request type and express name. The commit button
 * checks both shipping fields and then calls commit, which posts them and closes the screen when
 * the server accepts. Tapping a proof picture opens it in a dialog, and the contact button opens a
 * customer service chat through the WeChat open SDK.
 */
package rensato.com.runtai.view.mine.child;

import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rensato.com.runtai.R;
import rensato.com.runtai.application.APP;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.pay.KV;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.TimerUtil;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.customview.editspinner.EditSpinner;
import rensato.com.runtai.view.mine.child.adapter.ShowPicsListAdapter;
import rensato.com.runtai.view.mine.child.bean.AddExpressDataBean;
import rensato.com.runtai.view.mine.child.bean.AfterSalesDetailDataBean;

/**
 * setListener attaches a click listener to showPicsListAdapter, which only initRecyclerView
 * creates, so setListener depends on initView having run first.
 */
public class AfterSalesDetailActivity extends BaseActivity {

    private CustomTitleView titleview_after_sales_detail;
    private TextView tv_after_sales_detail_status,
            tv_after_sales_detail_item_goods_name,
            tv_after_sales_detail_item_spec_name,
            tv_after_sales_detail_item_spec_value,
            tv_after_sales_detail_item_price,
            tv_after_sales_detail_item_count,
            tv_after_sales_detail_return_amount,
            tv_after_sales_detail_reason,
            tv_after_sales_detail_type,
            tv_after_sales_detail_description,
            tv_after_sales_detail_apply_time,
            tv_after_sales_detail_commit,
            tv_after_sales_detail_refuse_reason,
            tv_after_sales_detail_expressName;
    /**
     * Despite the tv_ prefixes, all three fields are EditText. Once data arrives, exactly one of
     * the two tracking-number views is visible: tv_after_sales_detail_expressSn shows a saved
     * tracking number, and et_after_sales_detail_expressSn takes a new one.
     */
    private EditText tv_after_sales_detail_orderSn,
            tv_after_sales_detail_expressSn,
            et_after_sales_detail_expressSn;
    private ImageView iv_after_sales_detail_item_goods_pic,iv_after_sales_detail_kefu;
    private RecyclerView rv_after_sales_detail;
    private RelativeLayout rl_after_sales_detail_return_type,rl_after_sales_detail_description;
    private LinearLayout ll_after_sales_detail_picReason,ll_after_sales_refuse_reason;
    private CardView cv_after_sales_detail_express;
    private EditSpinner es_after_sales_detail;
    /**
     * Proof picture URLs. getData appends to this list and the picture click listener reads it by
     * position.
     */
    private List<String> picsList = new ArrayList<>();
    private ShowPicsListAdapter showPicsListAdapter;
    /**
     * Holds the last parsed detail response. It is written from the network callback, not on the
     * main thread.
     */
    private AfterSalesDetailDataBean afterSalesDetailDataBean;
    /**
     * Taken from the "orderItemId" intent extra, with 0 when the extra is missing. Both the detail
     * request and the shipping submission send it.
     */
    private int orderItemId;
    /**
     * Replaced by a new dialog on every picture tap. Only the most recent one is kept here.
     */
    private CustomLookPicDialog customLookPicDialog;

    /**
     * Network state changes are ignored, so the screen does not reload the details after
     * reconnecting.
     */
    @Override
    public void onConnected(NetType netType) {

    }

    @Override
    public void onDisConnected() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_after_sales_detail;
    }

    @Override
    protected void initView() {
        titleview_after_sales_detail = findViewById(R.id.titleview_after_sales_detail);
        tv_after_sales_detail_status = findViewById(R.id.tv_after_sales_detail_status);
        tv_after_sales_detail_item_goods_name = findViewById(R.id.tv_after_sales_detail_item_goods_name);
        tv_after_sales_detail_item_spec_name = findViewById(R.id.tv_after_sales_detail_item_spec_name);
        tv_after_sales_detail_item_spec_value = findViewById(R.id.tv_after_sales_detail_item_spec_value);
        tv_after_sales_detail_item_price = findViewById(R.id.tv_after_sales_detail_item_price);
        tv_after_sales_detail_item_count = findViewById(R.id.tv_after_sales_detail_item_count);
        tv_after_sales_detail_return_amount = findViewById(R.id.tv_after_sales_detail_return_amount);
        tv_after_sales_detail_reason = findViewById(R.id.tv_after_sales_detail_reason);
        tv_after_sales_detail_type = findViewById(R.id.tv_after_sales_detail_type);
        tv_after_sales_detail_description = findViewById(R.id.tv_after_sales_detail_description);
        tv_after_sales_detail_orderSn = findViewById(R.id.tv_after_sales_detail_orderSn);
        et_after_sales_detail_expressSn = findViewById(R.id.et_after_sales_detail_expressSn);
        tv_after_sales_detail_expressSn = findViewById(R.id.tv_after_sales_detail_expressSn);
        tv_after_sales_detail_apply_time = findViewById(R.id.tv_after_sales_detail_apply_time);
        tv_after_sales_detail_commit = findViewById(R.id.tv_after_sales_detail_commit);
        tv_after_sales_detail_refuse_reason = findViewById(R.id.tv_after_sales_detail_refuse_reason);
        tv_after_sales_detail_expressName = findViewById(R.id.tv_after_sales_detail_expressName);

        iv_after_sales_detail_item_goods_pic = findViewById(R.id.iv_after_sales_detail_item_goods_pic);

        rv_after_sales_detail = findViewById(R.id.rv_after_sales_detail);

        rl_after_sales_detail_return_type = findViewById(R.id.rl_after_sales_detail_return_type);
        rl_after_sales_detail_description = findViewById(R.id.rl_after_sales_detail_description);
        ll_after_sales_detail_picReason = findViewById(R.id.ll_after_sales_detail_picReason);
        ll_after_sales_refuse_reason = findViewById(R.id.ll_after_sales_refuse_reason);

        cv_after_sales_detail_express = findViewById(R.id.cv_after_sales_detail_express);
        es_after_sales_detail = findViewById(R.id.es_after_sales_detail);
        iv_after_sales_detail_kefu = findViewById(R.id.iv_after_sales_detail_kefu);

        titleview_after_sales_detail.setTitleText("退款/售后详情");
        titleview_after_sales_detail.setNormalTitle(false, this, R.color.white);
        // Runs after rv_after_sales_detail has been found above, because it sets that view's
        // layout manager and adapter.
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the proof pictures out as one row that scrolls sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_after_sales_detail.setLayoutManager(linearLayoutManager);
        // The adapter is built on picsList. getData adds entries to picsList later and calls
        // notifyDataSetChanged so the row redraws.
        showPicsListAdapter = new ShowPicsListAdapter(this, picsList);
        rv_after_sales_detail.setAdapter(showPicsListAdapter);
    }

    @Override
    protected void initData() {
        if(getIntent() != null){
            // If the extra is missing, orderItemId stays 0 and the request still goes out with "0"
            // as the item id.
            orderItemId = getIntent().getIntExtra("orderItemId",0);
        }
        // getData only starts an asynchronous request. The carrier list below is set up right away
        // and does not wait for the response.
        getData(orderItemId);

        // These fixed carrier names feed the EditSpinner. Whatever text ends up in the spinner,
        // picked or typed, is trimmed and sent as expressName.
        List<String> list = new ArrayList<>();
        list.add("圆通快递");
        list.add("申通快递");
        list.add("顺丰快递");
        list.add("韵达快递");
        list.add("德邦快递");
        list.add("中通快递");
        list.add("百世快递");
        list.add("邮政EMS");
        list.add("京东快递");
        list.add("极兔快递");
        es_after_sales_detail.setItemData(list);
    }

    private void getData(int orderItemId) {
        Map<String, Object> map = new HashMap<>();
        // The token comes from shared preferences with an empty default, so a user without a saved
        // token sends an empty token.
        map.put("token", String.valueOf(SPUtils.get(APP.getInstance(), "user_token", "")));
        map.put("orderItemId",String.valueOf(orderItemId));
        // The item id is sent as a string, for example 57 becomes "57". The same pattern of token,
        // item id and callback is used again in commit.
        OkHttp3Utils.getInstance(this).doPost("https://www.mall-service.example/mall/order/queryByReturnOrderDetails", null, map, new OkHttp3Utils.NetCallback() {

            @Override
            public void onFailure(int code, String msg) {

                // A failed request is logged and its message is shown to the user as a toast. The
                // screen stays on whatever the layout shows by default.
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg,AfterSalesDetailActivity.this);

            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                // Only code 0 leads to parsing. Any other code, a null parse result or a business
                // code other than 10000 with no toast all leave the screen without any feedback.
                if (code == 0) {
                    afterSalesDetailDataBean = JSONObject.parseObject(msg, AfterSalesDetailDataBean.class);
                    if(afterSalesDetailDataBean != null) {
                        // A business code of 10000 means the details can be shown; any other code
                        // shows the server's message instead.
                        if (afterSalesDetailDataBean.getCode() == 10000){
                            final AfterSalesDetailDataBean.DataBean dataBean = afterSalesDetailDataBean.getData();
                            // All view changes are posted with runOnUiThread, because Android only
                            // allows views to be changed from the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The answer can land after the user left the screen, which
                                    // then shows nothing (Glide refuses a destroyed activity).
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    // Statuses 0 to 3 map to pending, returning, completed and
                                    // refused. Any other value leaves the status label with its
                                    // layout text.
                                    switch (dataBean.getStatus()){
                                        case 0:
                                            tv_after_sales_detail_status.setText("待处理");
                                            break;
                                        case 1:
                                            tv_after_sales_detail_status.setText("退货中");
                                            break;
                                        case 2:
                                            tv_after_sales_detail_status.setText("已完成");
                                            break;
                                        case 3:
                                            tv_after_sales_detail_status.setText("已拒绝");
                                            break;
                                    }

                                    Glide.with(AfterSalesDetailActivity.this).load(dataBean.getProductPic()).into(iv_after_sales_detail_item_goods_pic);
                                    // The "0.00" pattern always prints two decimals: 12.5 becomes
                                    // "12.50" and 3 becomes "3.00".
                                    NumberFormat nf = new DecimalFormat("0.00");
                                    tv_after_sales_detail_item_goods_name.setText(dataBean.getProductName());
                                    // The product attribute is expected as "name:value". The part
                                    // before the first colon fills the spec name and the part
                                    // after it fills the spec value; without a colon the whole
                                    // attribute is the name, and with none both stay empty.
                                    String[] attr = dataBean.getProductAttr() == null ? new String[0] : dataBean.getProductAttr().split(":");
                                    tv_after_sales_detail_item_spec_name.setText(attr.length > 0 ? attr[0] : "");
                                    tv_after_sales_detail_item_spec_value.setText(attr.length > 1 ? attr[1] : "");
                                    tv_after_sales_detail_item_price.setText(nf.format(dataBean.getProductRealPrice()));
                                    tv_after_sales_detail_item_count.setText(String.valueOf(dataBean.getProductCount()));
                                    // A missing refund amount is shown as "0.00" instead of
                                    // leaving the field empty.
                                    tv_after_sales_detail_return_amount.setText(nf.format(dataBean.getReturnAmount() == null ? 0 :dataBean.getReturnAmount()));

                                    // A null type hides the whole return-type row. A type other
                                    // than 1 or 2 shows the row but leaves its text unchanged.
                                    if (dataBean.getType() != null) {
                                        rl_after_sales_detail_return_type.setVisibility(View.VISIBLE);
                                        if (dataBean.getType() == 1){
                                            tv_after_sales_detail_type.setText("仅退款(不退货)");
                                        }
                                        if (dataBean.getType() == 2){
                                            tv_after_sales_detail_type.setText("退款退货");
                                        }
                                    }else {
                                        rl_after_sales_detail_return_type.setVisibility(View.GONE);
                                    }
                                    tv_after_sales_detail_reason.setText(dataBean.getReason());
                                    if (dataBean.getDescription() != null){
                                        rl_after_sales_detail_description.setVisibility(View.VISIBLE);
                                        tv_after_sales_detail_description.setText(dataBean.getDescription());
                                    } else {
                                        rl_after_sales_detail_description.setVisibility(View.GONE);
                                    }
                                    // Proof pictures arrive as one comma-separated string. For
                                    // example, "a.jpg,b.jpg" becomes two entries appended to
                                    // picsList, and the row redraws.
                                    if (dataBean.getProofPics() != null){
                                        ll_after_sales_detail_picReason.setVisibility(View.VISIBLE);
                                        String[] arrayPics = dataBean.getProofPics().split(",");
                                        picsList.addAll(Arrays.asList(arrayPics));
                                        showPicsListAdapter.notifyDataSetChanged();
                                    } else {
                                        ll_after_sales_detail_picReason.setVisibility(View.GONE);
                                    }

                                    tv_after_sales_detail_orderSn.setText(dataBean.getOrderSn());
                                    // createTime is turned into display text by
                                    // TimerUtil.getStringTime.
                                    tv_after_sales_detail_apply_time.setText(TimerUtil.getStringTime(dataBean.getCreateTime()));
                                    // A saved tracking number is shown as read-only text and the
                                    // input is hidden. Without one, the input is shown and enabled
                                    // so the user can type a number.
                                    if (dataBean.getExpressSn() != null){
                                        tv_after_sales_detail_expressSn.setVisibility(View.VISIBLE);
                                        tv_after_sales_detail_expressSn.setText(dataBean.getExpressSn().toString());
                                        et_after_sales_detail_expressSn.setVisibility(View.GONE);
                                    } else {
                                        et_after_sales_detail_expressSn.setVisibility(View.VISIBLE);
                                        tv_after_sales_detail_expressSn.setVisibility(View.GONE);
                                        et_after_sales_detail_expressSn.setEnabled(true);
                                    }
                                    // This sets a first visibility for the carrier field, the
                                    // commit button and the contact button from the express name
                                    // alone. The status block below decides the final state, so
                                    // changing only this block will not change what the user sees.
                                    if (dataBean.getExpressName() != null){
                                        es_after_sales_detail.setVisibility(View.GONE);
                                        tv_after_sales_detail_expressName.setVisibility(View.VISIBLE);
                                        tv_after_sales_detail_expressName.setText(dataBean.getExpressName().toString());
                                        tv_after_sales_detail_commit.setVisibility(View.GONE);
                                        iv_after_sales_detail_kefu.setVisibility(View.VISIBLE);//若已填写快递信息则显示联系客服按钮
                                    }else {
                                        es_after_sales_detail.setVisibility(View.VISIBLE);
                                        tv_after_sales_detail_expressName.setVisibility(View.GONE);
                                        tv_after_sales_detail_commit.setVisibility(View.VISIBLE);
                                        iv_after_sales_detail_kefu.setVisibility(View.GONE);//若未填写快递公司则隐藏联系客服
                                    }
                                    // Only requests in status 1 or 2 with type 2 show the shipping
                                    // card. For example, status 1, type 2 and no express name give
                                    // a visible card, a visible commit button and a hidden contact
                                    // button. Status 0 gives a hidden card, a hidden commit button
                                    // and a visible contact button.
                                    if (dataBean.getStatus() == 1 || dataBean.getStatus() == 2){
                                        if (dataBean.getType() != null && dataBean.getType() == 2){
                                            cv_after_sales_detail_express.setVisibility(View.VISIBLE);
                                            // Unlike the express-name check above, an empty
                                            // express name counts here as not filled in. The
                                            // commit button then stays available even when the
                                            // server sends an empty string.
                                            if (dataBean.getExpressName() != null && !TextUtils.isEmpty(dataBean.getExpressName().toString())){
                                                tv_after_sales_detail_commit.setVisibility(View.GONE);
                                                iv_after_sales_detail_kefu.setVisibility(View.VISIBLE);//若已填写快递公司则显示联系客服
                                            }else {
                                                tv_after_sales_detail_commit.setVisibility(View.VISIBLE);
                                                iv_after_sales_detail_kefu.setVisibility(View.GONE);//若未填写快递公司则隐藏联系客服
                                            }

                                        }else {
                                            // A refund-only request (type 1) or a missing type
                                            // needs no shipping details, so the card and commit
                                            // button are hidden and only the contact button is
                                            // offered.
                                            cv_after_sales_detail_express.setVisibility(View.GONE);
                                            tv_after_sales_detail_commit.setVisibility(View.GONE);
                                            iv_after_sales_detail_kefu.setVisibility(View.VISIBLE);
                                        }
                                    }else {
                                        // Statuses 0 and 3, and any other value, hide the shipping
                                        // card no matter what the express name is.
                                        cv_after_sales_detail_express.setVisibility(View.GONE);
                                        tv_after_sales_detail_commit.setVisibility(View.GONE);
                                        iv_after_sales_detail_kefu.setVisibility(View.VISIBLE);
                                    }
                                    // The refusal note is shown only when it is non-empty and the
                                    // status is 3. For status 2, a note is hidden even if the
                                    // server sends one.
                                    if (dataBean.getHandleNote() != null && !TextUtils.isEmpty(dataBean.getHandleNote().toString())){
                                        if (dataBean.getStatus() == 3){
                                            ll_after_sales_refuse_reason.setVisibility(View.VISIBLE);
                                            tv_after_sales_detail_refuse_reason.setText(dataBean.getHandleNote().toString());
                                        } else {
                                            ll_after_sales_refuse_reason.setVisibility(View.GONE);
                                        }
                                    } else {
                                        ll_after_sales_refuse_reason.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            // The toast shows the server's message for any business code other
                            // than 10000.
                            ToastUtil.showToast(afterSalesDetailDataBean.getMsg(),AfterSalesDetailActivity.this);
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
        titleview_after_sales_detail.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                // The title bar's back action simply closes the screen. No result is passed back.
                finish();
            }
        });
        // Any editor action, such as the keyboard's done key, drops focus and closes the keyboard.
        // Returning false leaves the event unhandled here, so the default handling for that action
        // still runs.
        et_after_sales_detail_expressSn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                et_after_sales_detail_expressSn.clearFocus();
                SoftKeyBoardHelper.closeKeybord(et_after_sales_detail_expressSn, context);
                return false;
            }
        });
        et_after_sales_detail_expressSn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is opened only when focus arrives. Losing focus is handled by the
                // editor action and the keyboard-hide listener.
                if (hasFocus){
                    SoftKeyBoardHelper.openKeybord(et_after_sales_detail_expressSn, context);
                }
            }
        });
        tv_after_sales_detail_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keyboards are closed before the checks, so a toast is not hidden behind the
                // keyboard.
                SoftKeyBoardHelper.closeKeybord(et_after_sales_detail_expressSn, context);
                SoftKeyBoardHelper.closeKeybord(es_after_sales_detail.getEditText(),context);
                // The tracking number is checked before the carrier, so a user missing both sees
                // only the tracking-number toast. Values are trimmed, so " SF123 " is sent as
                // "SF123", and input made only of spaces counts as empty.
                if (!TextUtils.isEmpty(et_after_sales_detail_expressSn.getText().toString().trim())){
                    if (!TextUtils.isEmpty(es_after_sales_detail.getText().trim())){
                        commit(es_after_sales_detail.getText().trim(), et_after_sales_detail_expressSn.getText().toString().trim());
                    } else {
                        ToastUtil.showToast("请选择物流公司!",AfterSalesDetailActivity.this);
                    }
                } else {
                    ToastUtil.showToast("请填写物流单号!",AfterSalesDetailActivity.this);
                }
            }
        });
        // Only the hide event is used. keyBoardShow does nothing.
        SoftKeyBoardHelper.setListener(this, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void keyBoardShow() {

            }

            @Override
            public void keyBoardHide() {
                // When the keyboard hides, both inputs lose focus. The focus listener set above
                // can then reopen the keyboard the next time the field is tapped.
                et_after_sales_detail_expressSn.clearFocus();
                es_after_sales_detail.clearEditTextFocus();
            }
        });
        // Tapping a proof picture opens it full size through bigImageLoader.
        showPicsListAdapter.setOnItemClickListener(new ShowPicsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The clicked position indexes picsList, the same list the adapter was built on in
                // initRecyclerView, so the two must stay in step.
                bigImageLoader(picsList.get(position));
            }
        });

        iv_after_sales_detail_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The API object is created with the app id from KV each time the button is
                // tapped. Nothing is cached between taps.
                String appId = KV.WXAPPID;
                IWXAPI msgApi = WXAPIFactory.createWXAPI(context, appId);
                // getWXAppSupportAPI reports the API level the installed WeChat app supports. That
                // level is compared against the SDK constant for customer service chat below.
                int wxSdkVersion = msgApi.getWXAppSupportAPI();
                // 微信版本需支持打开企业微信客服会话
                if (wxSdkVersion >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = "YOUR_CORP_ID"; // 企业ID
                    req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服URL
                    // sendReq hands the request to the WeChat app, which opens the customer
                    // service chat for the corpId and url set above.
                    msgApi.sendReq(req);
                } else {
                    // For any reported level below the required one, only a toast is shown and no
                    // request is sent.
                    ToastUtil.showToast("检查到您手机没有安装微信/版本过低，请安装/更新后使用该功能",AfterSalesDetailActivity.this);
                }
            }
        });
    }

    /**
     * Sends the same token and orderItemId as getData, plus the carrier name and tracking number
     * that the commit button has already trimmed and checked for emptiness.
     */
    private void commit(String expressName, String expressSn) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", String.valueOf(SPUtils.get(APP.getInstance(), "user_token", "")));
        map.put("orderItemId",String.valueOf(orderItemId));
        map.put("expressName",String.valueOf(expressName));
        map.put("expressSn",String.valueOf(expressSn));
        OkHttp3Utils.getInstance(this).doPost("https://www.mall-service.example/mall/order/addReturnOrderExpress", null, map, new OkHttp3Utils.NetCallback() {

            // Holds the parsed submission response. It is kept on the callback object, not on the
            // activity.
            private AddExpressDataBean addExpressDataBean;

            @Override
            public void onFailure(int code, String msg) {

                // As in getData, a failed submission is logged and its message is shown as a
                // toast. The screen stays open so the user can try again.
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg,AfterSalesDetailActivity.this);

            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                // Only code 0 is parsed. Other codes, or a null parse result, give no feedback.
                if (code == 0) {
                    addExpressDataBean = JSONObject.parseObject(msg, AddExpressDataBean.class);
                    if(addExpressDataBean != null) {
                        if (addExpressDataBean.getCode() == 10000){
                            // On acceptance the screen closes and a success toast is shown. No
                            // result is set with setResult.
                            finish();
                            ToastUtil.showToast("提交成功!",AfterSalesDetailActivity.this);
                        } else {
                            // A rejected submission shows the server's message and keeps the
                            // screen open with the typed values still in place.
                            ToastUtil.showToast(addExpressDataBean.getMsg(),AfterSalesDetailActivity.this);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A delete key press that reaches the activity is consumed here and goes no further.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        // The back key closes the screen directly and reports the event as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        // Every other key returns false without calling the superclass, so the activity itself
        // does nothing more with it.
        return false;
    }

    private void bigImageLoader(String url) {
        // Each tap builds and shows a new dialog for the given picture URL. It replaces the
        // reference held in customLookPicDialog.
        customLookPicDialog = new CustomLookPicDialog(this,url);
        customLookPicDialog.show();
    }
}
