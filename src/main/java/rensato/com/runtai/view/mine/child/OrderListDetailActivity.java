/*
 * Displays one order, passed in the intent as a GoodsListBean with an optional AddressListBean,
 * and loads tracking records for orders that have a delivery number. The order fields live in a
 * header view added to a ListView whose rows are the tracking entries, so the whole page scrolls
 * as one list. initView builds the header and attaches the adapter to the still empty
 * logisticsInfoBeanList. initData fills the header and, when a delivery number exists, calls
 * getLogistics. Its answer replaces that list's contents on the UI thread and refreshes the
 * adapter.
 */
package rensato.com.runtai.view.mine.child;

import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rensato.com.runtai.R;
import rensato.com.runtai.application.APP;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.adapter.ExpressListAdapter;
import rensato.com.runtai.view.mine.child.adapter.OrderListDetailAdapter;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;
import rensato.com.runtai.view.mine.child.bean.LogisticsDataBean;
import rensato.com.runtai.view.mine.child.bean.LogisticsInfoBean;

/**
 * 类描述:订单详情：收货地址、商品、金额、订单信息；已发货的订单按运单号查询物流
 */
public class OrderListDetailActivity extends BaseActivity {
    private CustomTitleView titleview_order_list_detail;
    private ListView lv_order_list_detail_express;
    /**
     * Every one of these text views lives inside the list header and is filled once in initData.
     */
    private TextView tv_order_list_detail_status, tv_order_list_detail_name, tv_order_list_detail_phone,
            tv_order_list_detail_address, tv_order_list_detail_total_price, tv_order_list_detail_freight,
            tv_order_list_detail_pay_name, tv_order_list_detail_pay_amount, tv_order_list_detail_order_sn,
            tv_order_list_detail_create_time, tv_order_list_detail_pay_time, tv_order_list_detail_pay_type,
            tv_order_list_detail_invoice, tv_order_list_detail_delivery_sn, tv_order_list_detail_express_no_data;
    /**
     * These rows are hidden or shown depending on whether the order has a pay time, a known pay
     * type or a delivery number.
     */
    private LinearLayout ll_order_list_detail_pay_time, ll_order_list_detail_pay_type, ll_order_list_detail_express;
    /**
     * Lists the order's goods and sits inside the header, not in the outer ListView.
     */
    private RecyclerView rv_order_list_detail;
    private GoodsListBean goodsListBean;
    private AddressListBean addressListBean;
    /**
     * This list is shared with expressListAdapter. It is cleared and refilled in place so the
     * adapter keeps the same reference.
     */
    private List<LogisticsInfoBean> logisticsInfoBeanList = new ArrayList<>();
    private ExpressListAdapter expressListAdapter;

    @Override
    protected int initLayout() {
        return R.layout.activity_order_list_detail;
    }

    @Override
    protected void initView() {
        titleview_order_list_detail = findViewById(R.id.titleview_order_list_detail);
        lv_order_list_detail_express = findViewById(R.id.lv_order_list_detail_express);
        titleview_order_list_detail.setNormalTitle(false, this, R.color.white);
        titleview_order_list_detail.setTitleText("订单详情");

        //订单信息作为物流列表的头部，整页一起滚动
        View header = LayoutInflater.from(this).inflate(R.layout.header_order_list_detail, lv_order_list_detail_express, false);
        // These lookups go through the header because the inflated layout is not yet part of the
        // activity's view hierarchy.
        tv_order_list_detail_status = header.findViewById(R.id.tv_order_list_detail_status);
        tv_order_list_detail_name = header.findViewById(R.id.tv_order_list_detail_name);
        tv_order_list_detail_phone = header.findViewById(R.id.tv_order_list_detail_phone);
        tv_order_list_detail_address = header.findViewById(R.id.tv_order_list_detail_address);
        tv_order_list_detail_total_price = header.findViewById(R.id.tv_order_list_detail_total_price);
        tv_order_list_detail_freight = header.findViewById(R.id.tv_order_list_detail_freight);
        tv_order_list_detail_pay_name = header.findViewById(R.id.tv_order_list_detail_pay_name);
        tv_order_list_detail_pay_amount = header.findViewById(R.id.tv_order_list_detail_pay_amount);
        tv_order_list_detail_order_sn = header.findViewById(R.id.tv_order_list_detail_order_sn);
        tv_order_list_detail_create_time = header.findViewById(R.id.tv_order_list_detail_create_time);
        tv_order_list_detail_pay_time = header.findViewById(R.id.tv_order_list_detail_pay_time);
        tv_order_list_detail_pay_type = header.findViewById(R.id.tv_order_list_detail_pay_type);
        tv_order_list_detail_invoice = header.findViewById(R.id.tv_order_list_detail_invoice);
        tv_order_list_detail_delivery_sn = header.findViewById(R.id.tv_order_list_detail_delivery_sn);
        tv_order_list_detail_express_no_data = header.findViewById(R.id.tv_order_list_detail_express_no_data);
        ll_order_list_detail_pay_time = header.findViewById(R.id.ll_order_list_detail_pay_time);
        ll_order_list_detail_pay_type = header.findViewById(R.id.ll_order_list_detail_pay_type);
        ll_order_list_detail_express = header.findViewById(R.id.ll_order_list_detail_express);
        rv_order_list_detail = header.findViewById(R.id.rv_order_list_detail);
        // The null data and false flag make the header unselectable as a list item. It is added
        // before setAdapter, which ListView required before KitKat.
        lv_order_list_detail_express.addHeaderView(header, null, false);

        // The adapter starts with an empty list, so only the header shows until tracking data
        // arrives.
        expressListAdapter = new ExpressListAdapter(this, logisticsInfoBeanList);
        lv_order_list_detail_express.setAdapter(expressListAdapter);
    }

    @Override
    protected void initData() {
        // Both objects arrive as Serializable extras. The address may be absent, which the check
        // below allows, but the order extra must be present because it is used at once.
        goodsListBean = (GoodsListBean) getIntent().getSerializableExtra("data");
        addressListBean = (AddressListBean) getIntent().getSerializableExtra("address");
        // The pattern always prints two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
        NumberFormat nf = new DecimalFormat("0.00");

        // Status codes 0 to 4 each map to a label, and any other value shows the invalid-order
        // label.
        switch (goodsListBean.getStatus()) {
            case 0:
                tv_order_list_detail_status.setText("待付款");
                break;
            case 1:
                tv_order_list_detail_status.setText("待发货");
                break;
            case 2:
                tv_order_list_detail_status.setText("已发货");
                break;
            case 3:
                tv_order_list_detail_status.setText("已完成");
                break;
            case 4:
                tv_order_list_detail_status.setText("已关闭");
                break;
            default:
                tv_order_list_detail_status.setText("无效订单");
                break;
        }

        // Without an address, the three address views keep whatever text the layout gives them.
        if (addressListBean != null) {
            tv_order_list_detail_name.setText(addressListBean.getUserName());
            tv_order_list_detail_phone.setText(addressListBean.getPhoneNum());
            tv_order_list_detail_address.setText(addressListBean.getUserAddress());
        }

        //商品列表
        rv_order_list_detail.setLayoutManager(new LinearLayoutManager(this));
        // The goods list comes straight from the order bean, and the nested RecyclerView gets its
        // own vertical layout manager.
        rv_order_list_detail.setAdapter(new OrderListDetailAdapter(this, goodsListBean.getGoodsBeanList()));

        tv_order_list_detail_total_price.setText("¥" + nf.format(goodsListBean.getGoodsTotalPrice()));
        tv_order_list_detail_freight.setText("¥" + nf.format(goodsListBean.getFreightAmount()));
        //对公转账(payType 3)的订单显示订单金额
        tv_order_list_detail_pay_name.setText(goodsListBean.getPayType() == 3 ? "订单金额：" : "实付款：");
        // The amount is always payAmount; only the label in front of it changes with payType.
        tv_order_list_detail_pay_amount.setText("¥" + nf.format(goodsListBean.getPayAmount()));

        tv_order_list_detail_order_sn.setText(goodsListBean.getOrderSn());
        tv_order_list_detail_create_time.setText(goodsListBean.getCreateTime());
        // A null or empty payTime hides the whole pay-time row; otherwise the string is shown as
        // received.
        if (TextUtils.isEmpty(goodsListBean.getPayTime())) {
            ll_order_list_detail_pay_time.setVisibility(View.GONE);
        } else {
            tv_order_list_detail_pay_time.setText(goodsListBean.getPayTime());
        }
        // An unknown pay type hides the row instead of leaving it blank. The value 3 matches the
        // payType check used for the amount label above.
        switch (goodsListBean.getPayType()) {
            case 1:
                tv_order_list_detail_pay_type.setText("支付宝支付");
                break;
            case 2:
                tv_order_list_detail_pay_type.setText("微信支付");
                break;
            case 3:
                tv_order_list_detail_pay_type.setText("对公转账");
                break;
            default:
                ll_order_list_detail_pay_type.setVisibility(View.GONE);
                break;
        }
        //未申请开票 / 开票中 / 已开票（billContent 为发票地址）
        if (TextUtils.isEmpty(goodsListBean.getBillType())) {
            // Two fields decide the invoice state. No billType shows not invoiced; a billType with
            // an empty billContent shows in progress; both present shows invoiced.
            tv_order_list_detail_invoice.setText("未开票");
        } else if (TextUtils.isEmpty(goodsListBean.getBillContent())) {
            tv_order_list_detail_invoice.setText("开票中");
        } else {
            tv_order_list_detail_invoice.setText("已开票");
        }

        //已发货的订单有运单号，查询物流
        if (!TextUtils.isEmpty(goodsListBean.getDeliverySn())) {
            // Only orders with a delivery number show the tracking section and send the request;
            // all others never call getLogistics.
            ll_order_list_detail_express.setVisibility(View.VISIBLE);
            tv_order_list_detail_delivery_sn.setText(goodsListBean.getDeliverySn());
            getLogistics(goodsListBean.getDeliverySn());
        }
    }

    /**
     * 按运单号查询物流轨迹，最新的在前
     */
    private void getLogistics(String deliverySn) {
        // The token is read from shared preferences with an empty-string default and sent along
        // with the delivery number.
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(APP.getInstance(), "user_token", "")));
        params.put("deliverySn", deliverySn);
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/order/queryLogistics", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("order_log", "code1:" + code + ",msg:" + msg);
                // On failure the helper's message is logged and shown as a toast, and the list
                // keeps its current rows.
                ToastUtil.showToast(msg, OrderListDetailActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("order_log", "code2:" + code + ",msg:" + msg);
                // Any other code from the helper is ignored without feedback.
                if (code == 0) {
                    // fastjson maps the body onto the bean. A null result returns before any UI
                    // work.
                    final LogisticsDataBean logisticsDataBean = JSONObject.parseObject(msg, LogisticsDataBean.class);
                    if (logisticsDataBean == null) {
                        return;
                    }
                    // The list and adapter are changed inside runOnUiThread, so the adapter's data
                    // changes on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 10000 replaces the rows. Any other code shows the server's
                            // message and leaves the current rows in place.
                            if (logisticsDataBean.getCode() == 10000) {
                                // Clearing first makes a repeated answer replace the rows instead
                                // of appending to them. Null data leaves the list empty.
                                logisticsInfoBeanList.clear();
                                if (logisticsDataBean.getData() != null) {
                                    logisticsInfoBeanList.addAll(logisticsDataBean.getData());
                                }
                                expressListAdapter.notifyDataSetChanged();
                                // The empty-state text appears whenever no rows remain, for
                                // example after a 10000 answer with null data.
                                tv_order_list_detail_express_no_data.setVisibility(logisticsInfoBeanList.isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                ToastUtil.showToast(logisticsDataBean.getMsg(), OrderListDetailActivity.this);
                            }
                        }
                    });
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }
        });
    }

    @Override
    protected void setListener() {
        titleview_order_list_detail.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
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
