/*
 * Lists the user's orders that the server returns for status 0, in a pull-to-refresh RecyclerView
 * that pages ten rows at a time. lazyLoad resets paging and clears the shared lists, then getData
 * posts the query and its callback turns each order into a GoodsListBean plus a matching
 * AddressListBean, appended in step so one position indexes both lists. The first page builds a
 * new adapter through initRecyclerView, while load-more pages only notify the existing one. The
 * flags isPrepare, isLoadMore and isFirst are shared between the lifecycle methods, the pull
 * listeners and the network callbacks, and decide whether a load runs and how the adapter is
 * rebuilt. Row buttons open detail or payment screens, or cancel the order and reload.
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
import rensato.com.runtai.view.child.PayMethodActivity;
import rensato.com.runtai.view.mine.child.adapter.WaitPayListAdapter;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;
import rensato.com.runtai.view.mine.child.bean.AllOrderListDataBean;
import rensato.com.runtai.view.mine.child.bean.DeleteAddressDataBean;
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;

/**
 * 代付款订单数据界面
 */
public class WaitPayOrderListFragment extends LazyLoadFragment {
    private PullLayout pullLayout_wait_pay_order;
    private RecyclerView rv_wait_pay_order;
    /**
     * Backing list handed to the adapter; it is cleared in place rather than replaced, so an
     * adapter built on it sees new rows after notifyDataSetChanged.
     */
    private List<GoodsListBean> goodsListBeanList = new ArrayList<>();
    private WaitPayListAdapter waitPayListAdapter;

    /**
     * Reassigned for every order row in getData, so each GoodsListBean keeps its own item list and
     * this field ends up holding the last row's list.
     */
    private List<GoodsBean> goodsBeanList = new ArrayList<>();

    /**
     * Last parsed response; load-more reads its total to decide whether to show the no-more toast.
     */
    private AllOrderListDataBean allOrderListDataBean;

    /**
     * page is 1-based and count is the page size sent as pageSize; lazyLoad resets both to 1 and
     * 10.
     */
    private int page = 1;
    private int count = 10;
    //默认没有加载更多
    private boolean isLoadMore = false;
    /**
     * Passed to the adapter constructor; it is true when the server reported no orders or the
     * request failed.
     */
    private boolean isFirst = true;
    /**
     * Gate for lazyLoad together with isVisible: set by onResume and the pull listeners, cleared
     * by onPause so callbacks arriving while paused do not reload.
     */
    private boolean isPrepare;

    private AddressListBean addressListBean;
    /**
     * Created by lazyLoad and filled alongside goodsListBeanList, one address per order, so
     * position i in both lists refers to the same order.
     */
    private List<AddressListBean> addressListBeanList;

    private void initRefresh() {
        pullLayout_wait_pay_order.addRefreshListener(new IRefreshListener() {
            @Override
            public void onRefreshBegin() {
                // The Handler binds to the calling thread's looper and delays the reload by 1000
                // ms; refreshComplete is called as soon as the request is sent, not when its
                // response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Forced true so lazyLoad runs even if onPause cleared it; lazyLoad still
                        // needs isVisible.
                        isPrepare = true;
                        lazyLoad();
                        pullLayout_wait_pay_order.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onCanRefresh() {

            }

            @Override
            public void onUIPositionChanged(int uiPosition, int lastPosition, int pullLayoutHeight) {

            }

            @Override
            public void onRefreshComplete() {
                ToastUtil.showToast("亲，刷新已完成~", getActivity());
            }

            @Override
            public void onBeforeRefresh() {
                ToastUtil.showToast("亲，还没到刷新条件哦~", getActivity());
            }
        });
        pullLayout_wait_pay_order.addLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMoreBegin() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is advanced before the login check and the request, so the first
                        // load-more asks for page 2.
                        count = 10;
                        page++;
                        if (!LoginUtil.cheakLogin(mActivity)) {
                            Intent intent = new Intent(getActivity(), LoginCodeActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            // isLoadMore makes onSuccess skip initRecyclerView and just notify, so
                            // the new rows are appended to the list the current adapter already
                            // shows.
                            isLoadMore = true;
                            isPrepare = true;
                            getData(page, count);
                            pullLayout_wait_pay_order.loadingComplete();
                            // These checks read whatever allOrderListDataBean held when this runs;
                            // getData stores a new value only when its callback arrives. Example
                            // with total 25 and count 10: at page 3, 25 <= 20 is false so no
                            // toast; at page 4, 25 <= 30 shows it.
                            if (allOrderListDataBean == null) {
                                ToastUtil.showToast("没有更多了", getActivity());
                            } else if (allOrderListDataBean.getData() == null) {
                                ToastUtil.showToast("没有更多了", getActivity());
                            } else if (allOrderListDataBean.getData().getTotal() <= count * (page - 1)) {
                                ToastUtil.showToast("没有更多了", getActivity());
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void onCanLoadMore() {

            }

            @Override
            public void onUIPositionChanged(int uiPosition, int lastPosition, int pullLayoutHeight) {

            }

            @Override
            public void onLoadMoreComplete() {
                ToastUtil.showToast("亲，加载完成了哦~", getActivity());
            }

            @Override
            public void onBeforeLoad() {
                ToastUtil.showToast("亲，还没到加载条件哦~", getActivity());
            }
        });
        pullLayout_wait_pay_order.setOnCheckHandler(new PullLayoutOption.OnCheckHandler() {
            @Override
            public boolean canUpTpDown() {
                // Pull-down refresh is allowed only when the list cannot scroll further up, i.e.
                // it is at its top.
                return !rv_wait_pay_order.canScrollVertically(-1);
            }

            @Override
            public boolean canDownToUp() {
                // Pull-up load-more is allowed only when the list cannot scroll further down, i.e.
                // its last row is reached.
                return !rv_wait_pay_order.canScrollVertically(1);
            }
        });
    }

    /**
     * Builds a fresh adapter on each call, with the current isFirst value, and re-registers the
     * row listeners because they belong to the adapter instance.
     */
    private void initRecyclerView() {

        rv_wait_pay_order.setLayoutManager(new LinearLayoutManager(getContext()));
        // Called on the first page and on failures.
        waitPayListAdapter = new WaitPayListAdapter(getActivity(), goodsListBeanList, isFirst);
        rv_wait_pay_order.setAdapter(waitPayListAdapter);
        setListener();
    }

    private void getData(int page, int count) {
        String url = "https://api.shop.example/mall/order/queryOrderStatus";

        Map<String, Object> body = new HashMap<>();
        // The token comes from SharedPreferences and falls back to an empty string when the user
        // has none stored.
        body.put("token", String.valueOf(SPUtils.get(APP.getInstance(), "user_token", "")));
        // Every value is sent as a string; status 0 selects the orders this fragment lists.
        body.put("status", String.valueOf(0));
        body.put("pageIndex", String.valueOf(page));
        body.put("pageSize", String.valueOf(count));

        OkHttp3Utils.getInstance(getActivity()).doPost(url, null, body, new OkHttp3Utils.NetCallback() {
            private GoodsListBean goodsListBean;

            @Override
            public void onFailure(int code, String msg) {
                // A failed request still rebuilds the adapter so the list switches to its empty
                // state; rows already in goodsListBeanList stay in it.
                isFirst = true;

                // Adapter and view changes are posted to the UI thread with runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initRecyclerView();
                    }
                });
                Log.e("OrderDebug", "code1:" + code + "," + "msg:" + msg);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("OrderDebug", "code2:" + code + "," + "msg:" + msg);
                // Only transport code 0 is parsed, and only a body whose code is 10000 updates the
                // lists; other responses leave the list unchanged and post no UI update.
                if (code == 0) {
                    allOrderListDataBean = JSONObject.parseObject(msg, AllOrderListDataBean.class);
                    if (allOrderListDataBean.getCode() == 10000) {

                        AllOrderListDataBean.DataBean dataBean = allOrderListDataBean.getData();
                        if (dataBean != null) {
                            // isFirst follows the server's total, so a list emptied by cancelling
                            // its last order shows the no-data row again. A null data block sets it
                            // to true as well.
                            isFirst = dataBean.getTotal() == 0;
                            List<AllOrderListDataBean.DataBean.RowsBean> rowsBeanList = dataBean.getRows();
                            // Each order row yields one GoodsListBean with its items as
                            // GoodsBeans, plus one AddressListBean built from the order's receiver
                            // fields.
                            for (int i = 0; i < rowsBeanList.size(); i++) {
                                goodsBeanList = new ArrayList<>();
                                goodsListBean = new GoodsListBean();
                                addressListBean = new AddressListBean();
                                List<AllOrderListDataBean.DataBean.RowsBean.OmsOrderItemsBean> omsOrderItemsBeanList = rowsBeanList.get(i).getOmsOrderItems();
                                for (int j = 0; j < omsOrderItemsBeanList.size(); j++) {
                                    GoodsBean goodsBean = new GoodsBean();
                                    goodsBean.setGoodsName(omsOrderItemsBeanList.get(j).getProductName());
                                    goodsBean.setGoodsPrice(omsOrderItemsBeanList.get(j).getProductPrice());
                                    goodsBean.setGoodsPic(omsOrderItemsBeanList.get(j).getProductPic());
                                    goodsBean.setGoodCount(omsOrderItemsBeanList.get(j).getProductQuantity());
                                    // The order item's sp1 and sp2 values are stored as the spec
                                    // name and spec value.
                                    goodsBean.setSpecName(omsOrderItemsBeanList.get(j).getSp1());
                                    goodsBean.setSpecValue(omsOrderItemsBeanList.get(j).getSp2());
                                    goodsBeanList.add(goodsBean);
                                }
                                goodsListBean.setGoodsBeanList(goodsBeanList);
                                goodsListBean.setGoodsTotalPrice(rowsBeanList.get(i).getOmsOrder().getTotalAmount());
                                goodsListBean.setPayAmount(rowsBeanList.get(i).getOmsOrder().getPayAmount());
                                goodsListBean.setStatus(rowsBeanList.get(i).getOmsOrder().getStatus());
                                goodsListBean.setId(rowsBeanList.get(i).getOmsOrder().getId());
                                // An empty notPayingTime becomes 0; otherwise its string form is
                                // parsed as a long.
                                goodsListBean.setNotPayingTime(DataUtil.isEmpty(rowsBeanList.get(i).getNotPayingTime()) ? 0 : Long.valueOf(String.valueOf(rowsBeanList.get(i).getNotPayingTime())));
                                goodsListBean.setCreateTime(TimerUtil.getStringTime(rowsBeanList.get(i).getOmsOrder().getCreateTime()));
                                goodsListBean.setOrderSn(rowsBeanList.get(i).getOmsOrder().getOrderSn());
                                // elapsedRealtime is a monotonic clock, so time passed since this
                                // fetch can be measured later with the same clock regardless of
                                // wall-clock changes.
                                goodsListBean.setGetDataTime(SystemClock.elapsedRealtime());
                                goodsListBean.setFreightAmount(rowsBeanList.get(i).getOmsOrder().getFreightAmount());
                                goodsListBeanList.add(goodsListBean);

                                addressListBean.setUserName(rowsBeanList.get(i).getOmsOrder().getReceiverName());
                                addressListBean.setPhoneNum(rowsBeanList.get(i).getOmsOrder().getReceiverPhone());
                                // The four receiver parts are joined with no separator; a null
                                // part becomes the text "null" under Java string concatenation.
                                addressListBean.setUserAddress(rowsBeanList.get(i).getOmsOrder().getReceiverProvince()
                                        + rowsBeanList.get(i).getOmsOrder().getReceiverCity()
                                        + rowsBeanList.get(i).getOmsOrder().getReceiverRegion()
                                        + rowsBeanList.get(i).getOmsOrder().getReceiverDetailAddress());
                                addressListBeanList.add(addressListBean);
                            }
                        } else {
                            isFirst = true;
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // First pages get a new adapter; load-more pages reuse the
                                // existing one and only notify it.
                                if (!isLoadMore) {
                                    initRecyclerView();
                                }
                                waitPayListAdapter.notifyDataSetChanged();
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
     * Registers the detail, pay and cancel handlers; each looks the order up by adapter position
     * in goodsListBeanList.
     */
    private void setListener() {
        waitPayListAdapter.setOnItemClickListener(new WaitPayListAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(View view, int position) {
                Intent intent = new Intent(getActivity(), OrderListDetailActivity.class);
                GoodsListBean goodsList = goodsListBeanList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", goodsList);
                // Relies on addressListBeanList being filled in step with goodsListBeanList, so
                // the same position yields this order's address.
                bundle.putSerializable("address", addressListBeanList.get(position));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        waitPayListAdapter.setOnItemPayListener(new WaitPayListAdapter.OnItemPayListener() {
            @Override
            public void itemPayListener(View view, int position) {
                // Only the order bean goes to the payment screen; the address is sent to the
                // detail screen only.
                Intent intent = new Intent(getActivity(), PayMethodActivity.class);
                GoodsListBean goodsList = goodsListBeanList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", goodsList);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        waitPayListAdapter.setOnItemCancelListener(new WaitPayListAdapter.OnItemCancelListener() {
            @Override
            public void itemCancelListener(View view, int position) {
                // Cancelling requires a login; without one the login screen opens and no request
                // is sent.
                if (!LoginUtil.cheakLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), LoginCodeActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    deleteOrder(position);
                }
            }
        });
    }

    /**
     * Sends the id of the order at the given position; on success it reloads the whole list rather
     * than removing a single row.
     */
    private void deleteOrder(int position) {
        String url = "https://api.shop.example/mall/order/deleteOrder";

        Map<String, Object> body = new HashMap<>();
        body.put("token", String.valueOf(SPUtils.get(getActivity(), "user_token", "")));
        body.put("orderId", String.valueOf(goodsListBeanList.get(position).getId()));

        OkHttp3Utils.getInstance(getActivity()).doPost(url, null, body, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("OrderDebug", "code1:" + code + "," + "msg:" + msg);
                // The failure message is shown to the user as given by the callback.
                ToastUtil.showToast(msg, getActivity());
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("OrderDebug", "code2:" + code + "," + "msg:" + msg);
                if (code == 0) {
                    DeleteAddressDataBean deleteAddressDataBean = JSONObject.parseObject(msg, DeleteAddressDataBean.class);
                    if (deleteAddressDataBean != null) {
                        // Only a body code of 10000 counts as a successful cancel; other codes
                        // show nothing.
                        if (deleteAddressDataBean.getCode() == 10000) {
                            ToastUtil.showToast("订单取消成功!", getActivity());
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // lazyLoad reloads only while isPrepare and isVisible hold, so
                                    // a cancel that completes after onPause does not refresh.
                                    lazyLoad();
                                }
                            });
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
    public void lazyLoad() {
        // isVisible is an inherited flag; both conditions must hold or the call does nothing.
        if (isPrepare && isVisible) {
            page = 1;
            count = 10;
            // A reload builds the adapter afresh, even after a load-more.
            isLoadMore = false;
            // Lists are cleared in place so the adapter keeps its reference to goodsListBeanList;
            // a null list is replaced with a new one.
            if (goodsListBeanList != null) {
                goodsListBeanList.clear();
            } else {
                goodsListBeanList = new ArrayList<>();
            }
            if (goodsBeanList != null) {
                goodsBeanList.clear();
            } else {
                goodsBeanList = new ArrayList<>();
            }
            // addressListBeanList starts as null, so the first lazyLoad creates it before getData
            // appends to it.
            if (addressListBeanList != null) {
                addressListBeanList.clear();
            } else {
                addressListBeanList = new ArrayList<>();
            }
            // Notifying before the request clears the old rows from the screen while the new page
            // loads.
            if (waitPayListAdapter != null) {
                waitPayListAdapter.notifyDataSetChanged();
            }
            getData(page, count);
        }
    }

    @Override
    protected void initView() {
        pullLayout_wait_pay_order = (PullLayout) findViewById(R.id.pullLayout_wait_pay_order);
        rv_wait_pay_order = (RecyclerView) findViewById(R.id.rv_wait_pay_order);
        initRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops lazyLoad while the fragment is paused.
        isPrepare = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume while visible reloads from page 1, so returning from the detail, payment or
        // login screens shows current data.
        isPrepare = true;
        isLoadMore = false;
        if (isVisible) {
            lazyLoad();
        }
    }

    @Override
    protected int setContentView() {
        // Layout inflated by the base fragment; it must contain pullLayout_wait_pay_order and
        // rv_wait_pay_order for initView.
        return R.layout.fragment_wait_pay_order_list;
    }
}
