/*
 * Shows the orders in status 2 as a paged list and handles the actions on them. getData posts the
 * token, status and page to the order query. It turns each returned row into a GoodsListBean
 * holding GoodsBean items, plus an AddressListBean, and appends both to two parallel lists before
 * building or refreshing AlreadySendListAdapter on the UI thread. lazyLoad reloads page 1 only
 * while isPrepare and the inherited isVisible are both true; isPrepare is set in onResume and by
 * pull-to-refresh and cleared in onPause. Pull-up paging raises page and appends, while confirm
 * receipt and extend receipt post the order id and reload page 1 on success.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import rensato.com.runtai.R;
import rensato.com.runtai.application.APP;
import rensato.com.runtai.utils.DataUtil;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.TimerUtil;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.LazyLoadFragment;
import rensato.com.runtai.view.cart.bean.GoodsBean;
import rensato.com.runtai.view.customview.CustomDialog;
import rensato.com.runtai.view.mine.child.adapter.AlreadySendListAdapter;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;
import rensato.com.runtai.view.mine.child.bean.AllOrderListDataBean;
import rensato.com.runtai.view.mine.child.bean.DeleteAddressDataBean;
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;

/**
 * 描述: 已发货订单列表（status 2）：确认收货、延长收货、自动收货倒计时、单个商品申请售后
 */
public class AlreadySendOrderListFragment extends LazyLoadFragment {

    private PullLayout pullLayout_already_send;
    private RecyclerView rv_already_send;
    private AlreadySendListAdapter alreadySendListAdapter;
    private AllOrderListDataBean allOrderListDataBean;
    /**
     * Page number sent as pageIndex, starting at 1; lazyLoad resets it and the load-more handler
     * raises it by one before each next-page request.
     */
    private int page = 1;
    /**
     * Page size sent as pageSize; together with page it also decides, in the load-more check,
     * whether the server total is already covered.
     */
    private int count = 10;

    /**
     * One entry per order row in arrival order; the adapter position used by every click handler
     * is an index into this list.
     */
    private List<GoodsListBean> goodsListBeanList;
    //与 goodsListBeanList 按下标一一对应
    private List<AddressListBean> addressListBeanList;

    /**
     * True while a further page is being fetched; getData then keeps the existing adapter and only
     * notifies it, so new rows are appended rather than replacing the list.
     */
    private boolean isLoadMore = false;
    //列表为空时是否显示无数据的条目
    private boolean isFirst = true;

    /**
     * 获取数据并展示
     */
    private void getData(int pageIndex, int pageSize) {
        // The token is read from SPUtils under user_token with an empty-string default, and every
        // value is sent as a string.
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(APP.getInstance(), "user_token", "")));
        params.put("status", String.valueOf(2));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        // onFailure rebuilds an empty-state adapter, while onSuccess parses the reply, appends
        // rows and refreshes the view.
        OkHttp3Utils.getInstance(getActivity()).doPost("https://www.shop.example/mall/order/queryOrderStatus", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("order_log", "code1:" + code + ",msg:" + msg);
                // A failed request turns the no-data flag on and rebuilds the adapter on the UI
                // thread over whatever goodsListBeanList currently holds.
                isFirst = true;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initRecyclerView();
                    }
                });
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("order_log", "code2:" + code + ",msg:" + msg);
                // code 0 is the transport result; the parsed body's own code must then be 10000
                // before any row is used, and other values leave the lists and view untouched.
                if (code == 0) {
                    allOrderListDataBean = JSONObject.parseObject(msg, AllOrderListDataBean.class);
                    if (allOrderListDataBean.getCode() == 10000) {
                        AllOrderListDataBean.DataBean data = allOrderListDataBean.getData();
                        if (data != null) {
                            // isFirst follows the server total, not the size of this page: a total
                            // of 0 turns the no-data row on, and any positive total turns it off.
                            if (data.getTotal() > 0) {
                                isFirst = false;
                            } else {
                                isFirst = true;
                            }
                            List<AllOrderListDataBean.DataBean.RowsBean> rows = data.getRows();
                            // Each row adds one GoodsListBean and one AddressListBean in the same
                            // step, which keeps both lists aligned by index for the click
                            // handlers.
                            for (int row = 0; row < rows.size(); row++) {
                                AllOrderListDataBean.DataBean.RowsBean.OmsOrderBean order = rows.get(row).getOmsOrder();
                                List<GoodsBean> goodsBeanList = new ArrayList<>();
                                for (AllOrderListDataBean.DataBean.RowsBean.OmsOrderItemsBean item : rows.get(row).getOmsOrderItems()) {
                                    GoodsBean goodsBean = new GoodsBean();
                                    goodsBean.setGoodsName(item.getProductName());
                                    goodsBean.setGoodsPrice(item.getProductPrice());
                                    goodsBean.setGoodsPic(item.getProductPic());
                                    goodsBean.setGoodCount(item.getProductQuantity());
                                    goodsBean.setSpecName(item.getSp1());
                                    goodsBean.setSpecValue(item.getSp2());
                                    goodsBean.setId(item.getId());
                                    goodsBean.setOrderId(item.getOrderId());
                                    // A null item type is stored as 0.
                                    goodsBean.setType(item.getType() == null ? 0 : item.getType());
                                    //线下付款的订单不能在线申请售后
                                    goodsBean.setOffline(order.getPayType() == 3);
                                    goodsBeanList.add(goodsBean);
                                }

                                GoodsListBean goodsListBean = new GoodsListBean();
                                goodsListBean.setGoodsBeanList(goodsBeanList);
                                goodsListBean.setGoodsTotalPrice(order.getTotalAmount());
                                goodsListBean.setPayAmount(order.getPayAmount());
                                goodsListBean.setStatus(order.getStatus());
                                goodsListBean.setId(order.getId());
                                goodsListBean.setPayType(order.getPayType());
                                goodsListBean.setCreateTime(TimerUtil.getStringTime(order.getCreateTime()));
                                goodsListBean.setOrderSn(order.getOrderSn());
                                goodsListBean.setFreightAmount(order.getFreightAmount());
                                // A missing payment time becomes an empty string rather than a
                                // formatted time.
                                goodsListBean.setPayTime(order.getPaymentTime() == null ? "" : TimerUtil.getStringTime(order.getPaymentTime().toString()));
                                //自动收货剩余秒数，以拿到数据的时刻为起点倒计时
                                goodsListBean.setHasBeenShippedTime(DataUtil.isEmpty(rows.get(row).getHasBeenShippedTime()) ? 0 : Long.valueOf(String.valueOf(rows.get(row).getHasBeenShippedTime())));
                                // elapsedRealtime is the monotonic clock since boot, so this start
                                // point does not shift when the user changes the wall clock.
                                goodsListBean.setGetDataTime(SystemClock.elapsedRealtime());
                                goodsListBean.setDelay(rows.get(row).isDelay());
                                // Null bill and delivery fields become empty strings, so these
                                // bean fields never hold null.
                                goodsListBean.setBillType(order.getBillType() == null ? "" : order.getBillType().toString());
                                goodsListBean.setBillContent(order.getBillContent() == null ? "" : order.getBillContent().toString());
                                goodsListBean.setDeliverySn(order.getDeliverySn() == null ? "" : order.getDeliverySn().toString());
                                goodsListBeanList.add(goodsListBean);

                                AddressListBean addressListBean = new AddressListBean();
                                addressListBean.setUserName(order.getReceiverName());
                                addressListBean.setPhoneNum(order.getReceiverPhone());
                                // The address is the four receiver parts joined with no separator.
                                addressListBean.setUserAddress(order.getReceiverProvince() + order.getReceiverCity()
                                        + order.getReceiverRegion() + order.getReceiverDetailAddress());
                                addressListBeanList.add(addressListBean);
                            }
                        } else {
                            isFirst = true;
                        }

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A first-page load, or a load with no adapter yet, builds a new
                                // adapter. A load-more page reuses the current one, so the isFirst
                                // value it was built with stays as it was.
                                if (!isLoadMore || alreadySendListAdapter == null) {
                                    initRecyclerView();
                                }
                                // Runs in both branches, so the adapter redraws with the rows just
                                // appended.
                                alreadySendListAdapter.notifyDataSetChanged();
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
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Each call replaces the layout manager and adapter, then re-registers all listeners,
        // because the listeners belong to the adapter instance.
        rv_already_send.setLayoutManager(new LinearLayoutManager(getContext()));
        alreadySendListAdapter = new AlreadySendListAdapter(getActivity(), goodsListBeanList, isFirst);
        rv_already_send.setAdapter(alreadySendListAdapter);
        setListener();
    }

    /**
     * Every listener receives the adapter position, which indexes goodsListBeanList and
     * addressListBeanList directly.
     */
    private void setListener() {
        //订单详情
        alreadySendListAdapter.setOnItemClickListener(new AlreadySendListAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(View view, int position) {
                Intent intent = new Intent(getActivity(), OrderListDetailActivity.class);
                Bundle bundle = new Bundle();
                // Both beans go to the detail screen as Serializable extras under data and
                // address.
                bundle.putSerializable("data", goodsListBeanList.get(position));
                bundle.putSerializable("address", addressListBeanList.get(position));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        //确认收货
        alreadySendListAdapter.setOnItemEnterListener(new AlreadySendListAdapter.OnItemEnterListener() {
            @Override
            public void itemEnterListener(View view, final int position) {
                // The receipt request is sent only from the dialog's confirm button; cancel just
                // dismisses the dialog.
                final CustomDialog customDialog = new CustomDialog(getActivity(), true);
                customDialog.setTitle("提示");
                customDialog.setMessage("请确认商品无损或者无质量问题之后再确认收货!");
                customDialog.setYesOnclickListener("确认收货", new CustomDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        customDialog.dismiss();
                        orderAction("confirmReceipt", position, "订单确认收货成功!");
                    }
                });
                customDialog.setNoOnclickListener("取消", new CustomDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        customDialog.dismiss();
                    }
                });
                customDialog.show();
            }
        });

        //延长收货
        alreadySendListAdapter.setOnItemDelayListener(new AlreadySendListAdapter.OnItemDelayListener() {
            @Override
            public void itemDelayListener(View view, int position) {
                // Extending receipt sends the request at once, with no confirmation dialog.
                orderAction("delayedReceipt", position, "订单延长收货成功!");
            }
        });

        //申请售后
        alreadySendListAdapter.setOnItemAfterSalesClickListener(new AlreadySendListAdapter.OnItemAfterSalesClickListener() {
            @Override
            public void itemAfterSalesClickListener(View view, int itemPosition, int position) {
                Intent intent = new Intent(mActivity, AfterSalesActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("goodBean", goodsListBeanList.get(position).getGoodsBeanList().get(itemPosition));
                bundle.putDouble("totalAmount", goodsListBeanList.get(position).getPayAmount());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 确认收货(confirmReceipt) / 延长收货(delayedReceipt)，成功后重新加载第一页
     */
    private void orderAction(String action, int position, final String successMsg) {
        // The action string becomes the last path segment of the request; the callers here pass
        // confirmReceipt or delayedReceipt.
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(APP.getInstance(), "user_token", "")));
        // The order id is read when the button is pressed, so position must still point at the
        // same order in goodsListBeanList.
        params.put("orderId", String.valueOf(goodsListBeanList.get(position).getId()));
        OkHttp3Utils.getInstance(getActivity()).doPost("https://www.shop.example/mall/order/" + action, null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("order_log", "code1:" + code + ",msg:" + msg);
                // A transport failure shows the returned message.
                ToastUtil.showToast(msg, mActivity);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("order_log", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    DeleteAddressDataBean resultBean = JSONObject.parseObject(msg, DeleteAddressDataBean.class);
                    // Only a parsed body with code 10000 leads to the success toast and the
                    // reload.
                    if (resultBean != null && resultBean.getCode() == 10000) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(successMsg, mActivity);
                                // The reload of page 1 shows the order's new state. It goes
                                // through lazyLoad's isPrepare and isVisible check, so it is
                                // skipped while the page is not showing.
                                lazyLoad();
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
     * Set in onResume and just before a pull-to-refresh reload, cleared in onPause; lazyLoad does
     * nothing while it is false.
     */
    private boolean isPrepare;

    @Override
    public void lazyLoad() {
        //页面可见且已resume才加载
        if (!isPrepare || !isVisible) {
            return;
        }
        // For example, after pages 1 to 3 have been loaded, a reload sends pageIndex 1 and
        // pageSize 10 again.
        page = 1;
        count = 10;
        //重新加载第一页：重建适配器，列表为空时显示无数据
        isLoadMore = false;
        isFirst = true;

        //适配器持有这些列表，只能原地清空
        if (goodsListBeanList != null) {
            goodsListBeanList.clear();
        } else {
            goodsListBeanList = new ArrayList<>();
        }
        if (addressListBeanList != null) {
            addressListBeanList.clear();
        } else {
            addressListBeanList = new ArrayList<>();
        }
        // Notifying right after clearing removes the old rows from the screen before the new
        // request returns.
        if (alreadySendListAdapter != null) {
            alreadySendListAdapter.notifyDataSetChanged();
        }

        getData(page, count);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_already_send_order_list;
    }

    @Override
    protected void initView() {
        // The views must be bound before initRefresh attaches the pull listeners and scroll checks
        // to them.
        pullLayout_already_send = (PullLayout) findViewById(R.id.pullLayout_already_send);
        rv_already_send = (RecyclerView) findViewById(R.id.rv_already_send);
        initRefresh();
    }

    /**
     * 初始化刷新
     */
    private void initRefresh() {
        pullLayout_already_send.addRefreshListener(new IRefreshListener() {
            @Override
            public void onRefreshBegin() {
                // The reload is posted 1000 ms later on a Handler bound to the current thread's
                // looper. refreshComplete follows right after lazyLoad has only started the
                // request, so the indicator closes before the data arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Setting isPrepare here lets a manual refresh pass lazyLoad's check.
                        isPrepare = true;
                        //刷新数据
                        lazyLoad();
                        //刷新结束
                        pullLayout_already_send.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onBeforeRefresh() {
                ToastUtil.showToast("亲，还没到刷新条件哦~", getActivity());
            }

            @Override
            public void onCanRefresh() {

            }

            @Override
            public void onRefreshComplete() {
                ToastUtil.showToast("亲，刷新已完成~", getActivity());
            }

            @Override
            public void onUIPositionChanged(int state, int oldOffset, int newOffset) {

            }
        });

        pullLayout_already_send.addLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMoreBegin() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //加载结束
                        pullLayout_already_send.loadingComplete();
                        // The loading indicator is closed first, whichever branch follows; without
                        // a login, paging opens LoginCodeActivity instead of requesting.
                        if (!LoginUtil.cheakLogin(mActivity)) {
                            Intent intent = new Intent(getActivity(), LoginCodeActivity.class);
                            startActivity(intent);
                        } else if (allOrderListDataBean == null || allOrderListDataBean.getData() == null
                                || allOrderListDataBean.getData().getTotal() <= count * page) {
                            // Reached when no reply has been parsed yet or when total <= count *
                            // page. Example with count 10 and total 25: page 1 gives 25 > 10 and
                            // page 2 is requested, page 2 gives 25 > 20 and page 3 follows, and
                            // page 3 gives 25 <= 30, which shows this toast.
                            ToastUtil.showToast("没有更多了", getActivity());
                        } else {
                            //加载下一页数据，追加到当前适配器
                            isLoadMore = true;
                            isPrepare = true;
                            // page is raised before getData, so the request asks for the next
                            // page.
                            page++;
                            getData(page, count);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onBeforeLoad() {
                ToastUtil.showToast("亲，还没到加载条件哦~", getActivity());
            }

            @Override
            public void onCanLoadMore() {

            }

            @Override
            public void onLoadMoreComplete() {
                ToastUtil.showToast("亲，加载完成了哦~", getActivity());
            }

            @Override
            public void onUIPositionChanged(int state, int oldOffset, int newOffset) {

            }
        });
        pullLayout_already_send.setOnCheckHandler(new PullLayoutOption.OnCheckHandler() {
            //列表到顶才能下拉刷新
            @Override
            public boolean canUpTpDown() {
                // canScrollVertically(-1) is false once the list cannot move further toward its
                // start.
                return !rv_already_send.canScrollVertically(-1);
            }

            //列表到底才能上拉加载
            @Override
            public boolean canDownToUp() {
                return !rv_already_send.canScrollVertically(1);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isPrepare blocks reloads while the fragment is paused.
        isPrepare = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPrepare = true;
        // Coming back to the fragment, for example from the detail or after-sales screen, reloads
        // page 1 whenever the page is visible.
        if (isVisible) lazyLoad();
    }
}
