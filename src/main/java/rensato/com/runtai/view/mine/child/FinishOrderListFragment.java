/*
 * Shows the user's orders with status 3 in a pull-to-refresh list, ten per page. lazyLoad resets
 * the page and empties the shared lists, then getData posts the token, status and page to the
 * order service. For each returned order it builds a GoodsListBean and an AddressListBean and
 * appends them to two lists that stay index-aligned. On a first load the adapter is built afresh
 * over goodsListBeanList; on a load-more the existing adapter is only notified. Every reload,
 * including one asked for over EventBus with type 111, runs only while isPrepare (set in onResume,
 * cleared in onPause) and isVisible are both true.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import fanjh.mine.pulllayout.ILoadMoreListener;
import fanjh.mine.pulllayout.IRefreshListener;
import fanjh.mine.pulllayout.PullLayout;
import fanjh.mine.pulllayout.PullLayoutOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rensato.com.runtai.R;
import rensato.com.runtai.application.APP;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.TimerUtil;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.LazyLoadFragment;
import rensato.com.runtai.view.cart.bean.GoodsBean;
import rensato.com.runtai.view.mine.child.adapter.FinishOrderListAdapter;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;
import rensato.com.runtai.view.mine.child.bean.AllOrderListDataBean;
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;

//已完成订单Fragment
public class FinishOrderListFragment extends LazyLoadFragment {
    private PullLayout pullLayout_finish_order;
    private RecyclerView rv_finish_order;//商品列表
    private FinishOrderListAdapter finishOrderListAdapter;
    /**
     * Next page to request, counted from 1. lazyLoad resets it to 1, and each load-more adds one
     * before it sends the request.
     */
    private int page = 1;
    private int count = 10;//每页个数
    /**
     * Set true by onResume and by pull-to-refresh, and false by onPause. lazyLoad does nothing
     * while it is false.
     */
    private boolean isPrepare;//是否可以加载数据
    /**
     * Set by load-more and cleared by lazyLoad and onResume. getData reads it to choose between
     * building a new adapter and notifying the current one.
     */
    private boolean isLoadMore = false;//是否是加载更多
    private boolean isFirst = true;//判断订单情况
    private int id;
    /**
     * Last parsed server response. Load-more compares its total with the number of rows already
     * requested.
     */
    private AllOrderListDataBean allOrderListDataBean;//订单数据
    /**
     * One entry per order, in the order the server returns them. The adapter and every click
     * handler use its indexes, and addressListBeanList must match them.
     */
    private List<GoodsListBean> goodsListBeanList;//商品数据
    /**
     * getData gives this a fresh list for every order, so after parsing it holds only the items of
     * the last order.
     */
    private List<GoodsBean> goodsBeanList;//商品数据
    private AddressListBean addressListBean;
    /**
     * Receiver details of each order, kept at the same index as that order in goodsListBeanList.
     */
    private List<AddressListBean> addressListBeanList;

    public FinishOrderListFragment() {
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_finish_order_list;
    }

    @Override
    protected void initView() {
        pullLayout_finish_order = (PullLayout) findViewById(R.id.pullLayout_finish_order);
        rv_finish_order = (RecyclerView) findViewById(R.id.rv_finish_order);
        initRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so reload events reach the fragment for
        // its whole lifetime. lazyLoad's checks still decide whether anything loads.
        EventBus.getDefault().register(this);
    }

    //接收刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        Log.e("Shark:", "onReceiveMsg: " + message.toString());
        // Type 111 asks for a reload. Nothing happens unless the fragment is both prepared and
        // visible.
        if (message.getType() == 111) {
            lazyLoad();
        }
    }


    //初始化刷新加载
    private void initRefresh() {
        pullLayout_finish_order.addRefreshListener(new IRefreshListener() {//设置下拉刷新监听
            @Override
            public void onRefreshBegin() {
                // Runs one second after the pull starts. isPrepare is forced true so a manual
                // refresh works even if onPause cleared it. refreshComplete runs as soon as
                // lazyLoad returns, because getData only sends the request and does not wait for
                // the reply.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isPrepare = true;
                        lazyLoad();//请求数据

                        //刷新完成后一定要调用,通知刷新完成并重置下拉刷新头
                        pullLayout_finish_order.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onRefreshComplete() {
                ToastUtil.showToast("亲，刷新已完成~", getActivity());
            }

            @Override
            public void onCanRefresh() {
            }

            @Override
            public void onBeforeRefresh() {
                ToastUtil.showToast("亲，还没到刷新条件哦~", getActivity());
            }

            @Override
            public void onUIPositionChanged(int i, int i1, int i2) {

            }
        });

        pullLayout_finish_order.addLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMoreBegin() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Page size stays at 10 so the pages line up with the ones lazyLoad
                        // requests.
                        count = 10;
                        // The page goes up before the login check, so a user who is sent to log in
                        // still moves the page on. The next lazyLoad sets it back to 1.
                        page = page + 1;
                        if (!LoginUtil.cheakLogin(mActivity)) {
                            Intent intent = new Intent(getActivity(), LoginCodeActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            // Marks this as a load-more so getData appends rows and notifies the
                            // adapter instead of rebuilding it.
                            isLoadMore = true;
                            isPrepare = true;
                            getData(page, count);

                            //加载完成一定要调用，通知加载完成并且重置上拉加载头，否则将一直保持加载状态
                            pullLayout_finish_order.loadingComplete();

                            // getData has only sent the request at this point, so these checks
                            // read the response stored by the earlier call. With total 25 and
                            // count 10, page 4 gives 25 <= 30 and shows the toast, while page 3
                            // gives 25 <= 20 and shows nothing.
                            if (allOrderListDataBean == null) {
                                ToastUtil.showToast("没有更多了", getActivity());
                            } else {
                                if (allOrderListDataBean.getData() == null) {

                                    ToastUtil.showToast("没有更多了", getActivity());
                                } else {
                                    if (allOrderListDataBean.getData().getTotal() <= (count * (page - 1))) {

                                        ToastUtil.showToast("没有更多了", getActivity());
                                    }
                                }
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void onLoadMoreComplete() {
                ToastUtil.showToast("亲，加载完成了哦~", getActivity());
            }

            @Override
            public void onCanLoadMore() {
            }

            @Override
            public void onBeforeLoad() {
                ToastUtil.showToast("亲，还没到加载条件哦~", getActivity());
            }

            @Override
            public void onUIPositionChanged(int i, int i1, int i2) {

            }
        });

        // Decides when the pull gestures may start, based on the list's scroll position.
        pullLayout_finish_order.setOnCheckHandler(new PullLayoutOption.OnCheckHandler() {
            // canScrollVertically(-1) is false only when the list cannot move further up, so
            // pull-down refresh starts only from the top.
            @Override
            public boolean canUpTpDown() {
                //判断内容滑动到顶部
                return !rv_finish_order.canScrollVertically(-1);
            }

            // canScrollVertically(1) is false only when the list cannot move further down, so
            // pull-up loading starts only at the bottom.
            @Override
            public boolean canDownToUp() {
                //判断内容已滑动到底部
                return !rv_finish_order.canScrollVertically(1);
            }
        });
    }


    //初始化列表
    private void initRecyclerView() {
        // Each call makes a new layout manager and adapter, and setListener attaches fresh
        // handlers to it. isFirst is read at this moment, so its value from the latest response
        // shapes the new adapter.
        rv_finish_order.setLayoutManager(new LinearLayoutManager(getContext()));
        finishOrderListAdapter = new FinishOrderListAdapter(getActivity(), goodsListBeanList, isFirst);
        rv_finish_order.setAdapter(finishOrderListAdapter);
        setListener();
    }

    private void getData(int page, int count) {
        Map<String, Object> params = new HashMap<>();
        // The token is read from shared preferences and falls back to an empty string when none is
        // stored. All values are sent as strings.
        params.put("token", String.valueOf(SPUtils.get(APP.getInstance(), "user_token", "")));
        params.put("status", String.valueOf(3));
        params.put("pageIndex", String.valueOf(page));
        params.put("pageSize", String.valueOf(count));
        OkHttp3Utils.getInstance(getActivity()).doPost("https://shop.example/mall/order/queryOrderStatus", null, params, new OkHttp3Utils.NetCallback() {
            private GoodsListBean goodsListBean;

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                // A code of 0 from the HTTP helper means a reply arrived. The body must also carry
                // code 10000, otherwise the lists and the adapter are left as they were.
                if (code == 0) {
                    allOrderListDataBean = JSONObject.parseObject(msg, AllOrderListDataBean.class);
                    if (allOrderListDataBean.getCode() == 10000) {
                        AllOrderListDataBean.DataBean data = allOrderListDataBean.getData();
                        if (data != null) {
                            // isFirst is passed to the adapter when it is built. It becomes false
                            // when the server reports at least one order, and true again with none.
                            if (data.getTotal() > 0) {
                                isFirst = false;
                            } else {
                                isFirst = true;
                            }
                            List<AllOrderListDataBean.DataBean.RowsBean> rows = data.getRows();
                            // Each server row is one order: its items become GoodsBeans, and the
                            // order fields fill one GoodsListBean and one AddressListBean.
                            for (int i = 0; i < rows.size(); i++) {
                                goodsBeanList = new ArrayList<>();
                                goodsListBean = new GoodsListBean();
                                addressListBean = new AddressListBean();
                                List<AllOrderListDataBean.DataBean.RowsBean.OmsOrderItemsBean> omsOrderItems = rows.get(i).getOmsOrderItems();
                                for (int j = 0; j < omsOrderItems.size(); j++) {
                                    GoodsBean goodsBean = new GoodsBean();
                                    goodsBean.setGoodsName(omsOrderItems.get(j).getProductName());
                                    goodsBean.setGoodsPrice(omsOrderItems.get(j).getProductPrice());
                                    goodsBean.setGoodsPic(omsOrderItems.get(j).getProductPic());
                                    goodsBean.setGoodCount(omsOrderItems.get(j).getProductQuantity());
                                    goodsBean.setSpecName(omsOrderItems.get(j).getSp1());
                                    goodsBean.setSpecValue(omsOrderItems.get(j).getSp2());
                                    goodsBean.setOrderId(omsOrderItems.get(j).getOrderId());
                                    goodsBean.setId(omsOrderItems.get(j).getId());
                                    // A missing item type is stored as 0.
                                    goodsBean.setType(omsOrderItems.get(j).getType() == null ? 0 : omsOrderItems.get(j).getType());
                                    //支付方式3为线下支付
                                    if (rows.get(i).getOmsOrder().getPayType() == 3) {
                                        goodsBean.setOffline(true);
                                    } else {
                                        goodsBean.setOffline(false);
                                    }
                                    // A null billType, or one whose string form is empty, counts
                                    // as not invoiced. Any other value marks every item of the
                                    // order as invoiced.
                                    if (rows.get(i).getOmsOrder().getBillType() == null || TextUtils.isEmpty(String.valueOf(rows.get(i).getOmsOrder().getBillType()))) {
                                        goodsBean.setInvoiced(false);
                                    } else {
                                        goodsBean.setInvoiced(true);
                                    }
                                    goodsBeanList.add(goodsBean);
                                }
                                // The order-level fields are copied onto the bean. The nullable
                                // payment time, delivery number and bill fields become empty
                                // strings, so the detail screen always gets a string.
                                goodsListBean.setGoodsBeanList(goodsBeanList);
                                goodsListBean.setGoodsTotalPrice(rows.get(i).getOmsOrder().getTotalAmount());
                                goodsListBean.setPayAmount(rows.get(i).getOmsOrder().getPayAmount());
                                goodsListBean.setStatus(rows.get(i).getOmsOrder().getStatus());
                                goodsListBean.setId(rows.get(i).getOmsOrder().getId());
                                goodsListBean.setCreateTime(TimerUtil.getStringTime(rows.get(i).getOmsOrder().getCreateTime()));
                                goodsListBean.setOrderSn(rows.get(i).getOmsOrder().getOrderSn());
                                goodsListBean.setPayType(rows.get(i).getOmsOrder().getPayType());
                                goodsListBean.setPayTime(rows.get(i).getOmsOrder().getPaymentTime() == null ? "" : TimerUtil.getStringTime(rows.get(i).getOmsOrder().getPaymentTime().toString()));
                                goodsListBean.setDeliverySn(rows.get(i).getOmsOrder().getDeliverySn() == null ? "" : rows.get(i).getOmsOrder().getDeliverySn().toString());
                                goodsListBean.setBillType(rows.get(i).getOmsOrder().getBillType() == null ? "" : rows.get(i).getOmsOrder().getBillType().toString());
                                goodsListBean.setBillContent(rows.get(i).getOmsOrder().getBillContent() == null ? "" : rows.get(i).getOmsOrder().getBillContent().toString());
                                goodsListBean.setFreightAmount(rows.get(i).getOmsOrder().getFreightAmount());
                                // Each order adds exactly one entry here and one to
                                // addressListBeanList, which keeps the two lists aligned for the
                                // click handlers.
                                goodsListBeanList.add(goodsListBean);

                                addressListBean.setUserName(rows.get(i).getOmsOrder().getReceiverName());
                                addressListBean.setPhoneNum(rows.get(i).getOmsOrder().getReceiverPhone());
                                // Province, city, region and detail address are joined with no
                                // separators into a single display string.
                                addressListBean.setUserAddress(rows.get(i).getOmsOrder().getReceiverProvince() + rows.get(i).getOmsOrder().getReceiverCity() + rows.get(i).getOmsOrder().getReceiverRegion() + rows.get(i).getOmsOrder().getReceiverDetailAddress());
                                addressListBeanList.add(addressListBean);
                            }
                        } else {
                            // A response with no data is treated as an empty order list.
                            isFirst = true;
                        }
                        // The adapter work is posted through runOnUiThread so the view is touched
                        // only from the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a first load or refresh the adapter is built here. During a
                                // load-more it already exists, so only the notify below runs.
                                if (!isLoadMore) {
                                    initRecyclerView();
                                }
                                finishOrderListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the adapter is rebuilt even during a load-more. It then shows
                // whatever orders goodsListBeanList already holds, with isFirst true.
                isFirst = true;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initRecyclerView();
                    }
                });
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
            }

            @Override
            public void loadImage(Bitmap b) {

            }
        });
    }


    /**
     * Attaches the four click handlers to the adapter that was just built. Each handler treats the
     * positions it receives as indexes into goodsListBeanList.
     */
    private void setListener() {
        //点击了某个订单项
        finishOrderListAdapter.setOnItemClickListener(new FinishOrderListAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(View view, int position) {
                Intent intent = new Intent(getActivity(), OrderListDetailActivity.class);
                // The same position picks the matching receiver from addressListBeanList. Both
                // beans go to the detail screen as Serializable extras.
                GoodsListBean goodsInfo = goodsListBeanList.get(position);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("data", goodsInfo);
                Log.e("bean", addressListBeanList.get(position).getUserAddress());
                mBundle.putSerializable("address", addressListBeanList.get(position));
                intent.putExtras(mBundle);
                getActivity().startActivity(intent);
            }
        });
        //点击了开发票
        finishOrderListAdapter.setOnInvoiceClickListener(new FinishOrderListAdapter.OnInvoiceClickListener() {
            @Override
            public void invoiceClickListener(View view, int position) {
                Intent intent = new Intent(getActivity(), InvoiceManagerActivity.class);
                // Only the order's id is passed on, so the invoice screen can find the order.
                intent.putExtra("order_id", goodsListBeanList.get(position).getId());
                getActivity().startActivity(intent);
            }
        });
        //点击了查看发票
        finishOrderListAdapter.setOnInvoiceLookClickListener(new FinishOrderListAdapter.OnInvoiceLookClickListener() {
            @Override
            public void invoiceLookClickListener(View view, int position) {
                Intent browserIntent = new Intent();
                browserIntent.setAction("android.intent.action.VIEW");
                // No component is set, so the system opens the link in a browser the device has.
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The bill content is used as the invoice link. getData stores it as an empty
                // string when the order has none.
                Uri uri = Uri.parse(goodsListBeanList.get(position).getBillContent());
                browserIntent.setData(uri);
                getActivity().startActivity(browserIntent);
            }
        });
        //点击了售后
        finishOrderListAdapter.setOnItemAfterSalesClickListener(new FinishOrderListAdapter.OnItemAfterSalesClickListener() {
            @Override
            public void itemAfterSalesClickListener(View view, int goodsPosition, int orderPosition) {
                Intent intent = new Intent(mActivity, AfterSalesActivity.class);
                Bundle mBundle = new Bundle();
                // goodsPosition indexes the items of the order at orderPosition. The order's pay
                // amount, not its total amount, is sent as totalAmount.
                GoodsBean goodBean = goodsListBeanList.get(orderPosition).getGoodsBeanList().get(goodsPosition);
                mBundle.putSerializable("goodBean", goodBean);
                mBundle.putDouble("totalAmount", goodsListBeanList.get(orderPosition).getPayAmount());
                intent.putExtras(mBundle);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public void lazyLoad() {
        // Both flags must be true. isPrepare comes from the lifecycle and refresh callbacks, and
        // isVisible comes from the base class.
        if (isPrepare && isVisible) {
            page = 1;
            count = 10;
            // A reload builds the adapter afresh, even after a load-more.
            isLoadMore = false;

            //初始化数据所必须的的对象等问题
            if (goodsListBeanList != null) {
                // The existing lists are emptied in place rather than replaced, so the current
                // adapter keeps the same list objects it was given.
                goodsListBeanList.clear();
            } else {
                goodsListBeanList = new ArrayList<>();
            }

            if (goodsBeanList != null) {
                goodsBeanList.clear();
            } else {
                goodsBeanList = new ArrayList<>();
            }


            if (addressListBeanList != null) {
                addressListBeanList.clear();
            } else {
                addressListBeanList = new ArrayList<>();
            }

            // Notifying now clears the old rows from the screen while the new request is still
            // pending.
            if (finishOrderListAdapter != null) {
                finishOrderListAdapter.notifyDataSetChanged();
            }

            // Starts the reload from page 1 with the reset page size.
            getData(page, count);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, reload events and resume logic do nothing. A pull-to-refresh sets this
        // flag back to true itself.
        isPrepare = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the load-more state and, if the fragment is visible, reloads from
        // page 1.
        isPrepare = true;
        isLoadMore = false;
        if (isVisible) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the event bus no longer holds this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
