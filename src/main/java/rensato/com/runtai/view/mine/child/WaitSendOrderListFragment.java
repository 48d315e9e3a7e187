/*
 * Shows the orders the server returns for status 1 as a list with pull-to-refresh and load-more.
 * lazyLoad clears the shared lists and requests page 1. getData posts the token, status and paging
 * values; on a 10000 response it turns each row into a GoodsListBean with its goods and a matching
 * AddressListBean. The callback then switches to the UI thread: a full load rebuilds the adapter
 * through initRecyclerView and setListener, while a load-more only notifies it. The flags
 * isPrepare, isVisible, isLoadMore and isFirst carry state between lifecycle calls, pull listeners
 * and network callbacks.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.TimerUtil;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.LazyLoadFragment;
import rensato.com.runtai.view.cart.bean.GoodsBean;
import rensato.com.runtai.view.mine.child.adapter.WaitSendListAdapter;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;
import rensato.com.runtai.view.mine.child.bean.AllOrderListDataBean;
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;

/**
 * 描述: 待发货订单列表
 */
public class WaitSendOrderListFragment extends LazyLoadFragment {

    /**
     * Pull container around the list; its refresh callback runs lazyLoad and its load-more
     * callback runs getData for the next page.
     */
    private PullLayout pullLayout_wait_send;
    private RecyclerView rv_wait_send;
    private WaitSendListAdapter waitSendListAdapter;
    /**
     * Last parsed response, replaced on each successful parse; the load-more handler reads its
     * total to decide whether to show the "no more" toast.
     */
    private AllOrderListDataBean allOrderListDataBean;
    /**
     * Page index sent as pageIndex: set to 1 by lazyLoad and raised by one before each load-more
     * attempt.
     */
    private int page = 1;

    /**
     * Rows per page, sent as pageSize; the shown code only ever sets it to 10.
     */
    private int count = 10;

    //item点击商品信息
    private List<GoodsBean> goodsBeanList;
    /**
     * One entry per order in display order; it is the list handed to the adapter, appended by
     * getData and cleared by lazyLoad.
     */
    private List<GoodsListBean> goodsListBeanList;
    private List<AddressListBean> addressListBeanList;
    private AddressListBean addressListBean;

    /**
     * True while a page after the first is being requested; the success callback then keeps the
     * current adapter so earlier pages stay on screen. lazyLoad and onResume set it back to false.
     */
    private boolean isLoadMore = false;
    /**
     * Read only when an adapter is built in initRecyclerView, so a change made during a load-more
     * reaches the adapter only at the next rebuild.
     */
    private boolean isFirst = true;

    /**
     * 获取数据并展示
     */
    private void getData(int pageIndex, int pageSize) {
        //创建OkHttp3封装对象
        OkHttp3Utils okHttp3Utils = OkHttp3Utils.getInstance(getActivity());

        // All values are sent as strings; the token comes from shared preferences with "" as
        // default, and status 1 selects the orders this list shows.
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(APP.getInstance(), "user_token", "")));
        params.put("status", String.valueOf(1));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        okHttp3Utils.doPost("https://shop.example/mall/order/queryOrderStatus", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, final String msg) {
                isFirst = true;

                // On failure the adapter is still rebuilt on the UI thread with isFirst true, over
                // whatever the lists already hold, so the list always gets an adapter and
                // listeners.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initRecyclerView();
                    }
                });

                Log.e("OrderDebug", "code1:" + code + ",msg:" + msg);
            }

            @Override
            public void onSuccess(int code, final String msg) {
                Log.e("OrderDebug", "code2:" + code + ",msg:" + msg);
                // Only a wrapper code of 0 is parsed; any other code is just logged.
                if (code == 0) {
                    allOrderListDataBean = JSONObject.parseObject(msg, AllOrderListDataBean.class);
                    // Any server code other than 10000 leaves the lists unchanged and triggers no
                    // UI update.
                    if (allOrderListDataBean.getCode() == 10000) {
                        AllOrderListDataBean.DataBean data = allOrderListDataBean.getData();
                        if (data != null) {
                            if (data.getTotal() > 0) {
                                // isFirst is cleared when the server reports at least one
                                // order, and set again with a total of 0, when data is null
                                // or when the request fails.
                                isFirst = false;
                            } else {
                                isFirst = true;
                            }

                            List<AllOrderListDataBean.DataBean.RowsBean> listRows = data.getRows();
                            // Rows are appended after the existing entries, so rows of page 2
                            // follow those of page 1 and list positions match the order of
                            // arrival.
                            for (int i = 0; i < listRows.size(); i++) {
                                // The goodsBeanList field is replaced for every row, so once the
                                // loop ends it points to the goods of the last row only.
                                goodsBeanList = new ArrayList<>();
                                GoodsListBean goodsListBean = new GoodsListBean();
                                addressListBean = new AddressListBean();

                                List<AllOrderListDataBean.DataBean.RowsBean.OmsOrderItemsBean> omsOrderItems = listRows.get(i).getOmsOrderItems();
                                for (int j = 0; j < omsOrderItems.size(); j++) {
                                    GoodsBean goodsBean = new GoodsBean();
                                    goodsBean.setGoodsName(omsOrderItems.get(j).getProductName());
                                    goodsBean.setGoodsPrice(omsOrderItems.get(j).getProductPrice());
                                    goodsBean.setGoodsPic(omsOrderItems.get(j).getProductPic());
                                    goodsBean.setGoodCount(omsOrderItems.get(j).getProductQuantity());
                                    goodsBean.setSpecName(omsOrderItems.get(j).getSp1());
                                    goodsBean.setSpecValue(omsOrderItems.get(j).getSp2());
                                    goodsBean.setId(omsOrderItems.get(j).getId());
                                    goodsBean.setOrderId(omsOrderItems.get(j).getOrderId());
                                    // A null item type is stored as 0.
                                    goodsBean.setType(omsOrderItems.get(j).getType() == null ? 0 : omsOrderItems.get(j).getType());
                                    // Every item of an order gets the same offline flag, true only
                                    // when the order's pay type is 3.
                                    if (listRows.get(i).getOmsOrder().getPayType() == 3) {
                                        goodsBean.setOffline(true);
                                    } else {
                                        goodsBean.setOffline(false);
                                    }

                                    goodsBeanList.add(goodsBean);
                                }

                                goodsListBean.setGoodsBeanList(goodsBeanList);
                                goodsListBean.setGoodsTotalPrice(listRows.get(i).getOmsOrder().getTotalAmount());
                                goodsListBean.setPayAmount(listRows.get(i).getOmsOrder().getPayAmount());
                                goodsListBean.setStatus(listRows.get(i).getOmsOrder().getStatus());
                                goodsListBean.setId(listRows.get(i).getOmsOrder().getId());
                                goodsListBean.setPayType(listRows.get(i).getOmsOrder().getPayType());
                                goodsListBean.setCreateTime(TimerUtil.getStringTime(listRows.get(i).getOmsOrder().getCreateTime()));
                                goodsListBean.setOrderSn(listRows.get(i).getOmsOrder().getOrderSn());
                                goodsListBean.setFreightAmount(listRows.get(i).getOmsOrder().getFreightAmount());
                                // A missing payment time becomes an empty string; otherwise the
                                // value is turned to text and formatted by TimerUtil.
                                goodsListBean.setPayTime(listRows.get(i).getOmsOrder().getPaymentTime() == null ? "" : TimerUtil.getStringTime(listRows.get(i).getOmsOrder().getPaymentTime().toString()));
                                goodsListBeanList.add(goodsListBean);

                                addressListBean.setUserName(listRows.get(i).getOmsOrder().getReceiverName());
                                addressListBean.setPhoneNum(listRows.get(i).getOmsOrder().getReceiverPhone());
                                // The four address parts are joined with no separator, so a
                                // province, a city, a region and a detail line appear as one
                                // unbroken string.
                                addressListBean.setUserAddress(listRows.get(i).getOmsOrder().getReceiverProvince()
                                        + listRows.get(i).getOmsOrder().getReceiverCity()
                                        + listRows.get(i).getOmsOrder().getReceiverRegion()
                                        + listRows.get(i).getOmsOrder().getReceiverDetailAddress());
                                // addressListBeanList is filled in step with goodsListBeanList, so
                                // index i in both lists refers to the same order. The item click
                                // handler in setListener depends on that pairing.
                                addressListBeanList.add(addressListBean);
                            }
                        } else {
                            isFirst = true;
                        }

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A full load builds a new adapter here; a load-more keeps the
                                // existing one, and the following notify shows the appended rows.
                                if (!isLoadMore) {
                                    initRecyclerView();
                                }

                                waitSendListAdapter.notifyDataSetChanged();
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
        // Each call creates a new layout manager and adapter, so the click listeners must be
        // attached again, which setListener does.
        rv_wait_send.setLayoutManager(new LinearLayoutManager(getContext()));

        waitSendListAdapter = new WaitSendListAdapter(getActivity(), goodsListBeanList, isFirst);
        rv_wait_send.setAdapter(waitSendListAdapter);

        setListener();
    }

    private void setListener() {
        waitSendListAdapter.setOnItemClickListener(new WaitSendListAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(View view, int position) {
                // The clicked position indexes both goodsListBeanList and addressListBeanList,
                // giving the detail screen the order and its address under "data" and "address".
                Intent intent = new Intent(getActivity(), OrderListDetailActivity.class);
                GoodsListBean bean = goodsListBeanList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", bean);
                bundle.putSerializable("address", addressListBeanList.get(position));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        waitSendListAdapter.setOnItemAfterSalesClickListener(new WaitSendListAdapter.OnItemAfterSalesClickListener() {
            @Override
            public void itemAfterSalesClickListener(View view, int goodsPosition, int orderPosition) {
                Intent intent = new Intent(mActivity, AfterSalesActivity.class);
                Bundle bundle = new Bundle();
                // goodsPosition picks the item inside the order at orderPosition; the amount
                // passed as totalAmount is the order's pay amount, not its total amount.
                bundle.putSerializable("goodBean", goodsListBeanList.get(orderPosition).getGoodsBeanList().get(goodsPosition));
                bundle.putDouble("totalAmount", goodsListBeanList.get(orderPosition).getPayAmount());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Gate for lazyLoad together with isVisible: set by onResume and by both pull callbacks,
     * cleared by onPause.
     */
    private boolean isPrepare;

    @Override
    public void lazyLoad() {
        // Nothing is reset or requested unless the fragment is both prepared and visible.
        if (!isPrepare || !isVisible) {
            return;
        }

        // A full reload always restarts from page 1 with 10 rows per page, and builds the
        // adapter afresh even after a load-more.
        page = 1;
        count = 10;
        isLoadMore = false;

        // The lists are created only on the first load and cleared in place afterwards, so the
        // adapter keeps working on the same list objects.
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

        if (addressListBeanList != null) {
            addressListBeanList.clear();
        } else {
            addressListBeanList = new ArrayList<>();
        }

        if (waitSendListAdapter != null) {
            // Notifying right after clearing removes the old rows from the screen before the new
            // response arrives.
            waitSendListAdapter.notifyDataSetChanged();
        }

        getData(page, count);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_wait_send_order_list;
    }

    @Override
    protected void initView() {
        pullLayout_wait_send = (PullLayout) findViewById(R.id.pullLayout_wait_send);
        rv_wait_send = (RecyclerView) findViewById(R.id.rv_wait_send);
        initRefresh();
    }

    /**
     * 初始化刷新
     */
    private void initRefresh() {
        pullLayout_wait_send.addRefreshListener(new IRefreshListener() {
            @Override
            public void onRefreshBegin() {
                // After a one-second delay the refresh sets isPrepare itself so lazyLoad runs even
                // after a pause; refreshComplete is called as soon as the request is sent, not
                // when its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isPrepare = true;
                        //刷新数据
                        lazyLoad();
                        //刷新结束
                        pullLayout_wait_send.refreshComplete();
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

        pullLayout_wait_send.addLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMoreBegin() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        count = 10;
                        page++;
                        // Without a login the login screen opens and no request is sent, although
                        // page has already been raised.
                        if (!LoginUtil.cheakLogin(mActivity)) {
                            Intent intent = new Intent(getActivity(), LoginCodeActivity.class);
                            startActivity(intent);
                        } else {
                            isLoadMore = true;
                            //加载下一页数据
                            isPrepare = true;
                            getData(page, count);
                            // The loading indicator is closed right after the request is started,
                            // before any response.
                            pullLayout_wait_send.loadingComplete();
                            if (allOrderListDataBean == null) {
                                ToastUtil.showToast("没有更多了", getActivity());
                            } else {
                                if (allOrderListDataBean.getData() == null) {
                                    ToastUtil.showToast("没有更多了", getActivity());
                                } else {
                                    // The getData request above is asynchronous, so this check
                                    // reads the response stored by the previous page, not the one
                                    // just requested. For example, with total 18, count 10 and page now
                                    // 3, 18 <= 20 shows the "no more" toast.
                                    if (allOrderListDataBean.getData().getTotal() <= count * (page - 1)) {
                                        ToastUtil.showToast("没有更多了", getActivity());
                                    }
                                }
                            }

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
        pullLayout_wait_send.setOnCheckHandler(new PullLayoutOption.OnCheckHandler() {
            @Override
            public boolean canUpTpDown() {
                // Passing -1 checks upward scrolling, so a pull-down refresh is allowed only once
                // the list is at its top.
                return !rv_wait_send.canScrollVertically(-1);
            }

            @Override
            public boolean canDownToUp() {
                // Passing 1 checks downward scrolling, so load-more is allowed only once the list
                // is at its bottom.
                return !rv_wait_send.canScrollVertically(1);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes lazyLoad a no-op until onResume or a pull gesture sets it again.
        isPrepare = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPrepare = true;
        isLoadMore = false;
        // Returning while visible reloads from page 1, discarding any pages loaded before the
        // pause.
        if (isVisible) lazyLoad();
    }
}
