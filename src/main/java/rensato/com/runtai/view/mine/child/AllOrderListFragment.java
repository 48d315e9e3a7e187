/*
 * Shows the user's orders as a paged list with pull-to-refresh and pull-up paging, and sends each
 * order's buttons to other screens or to server calls. lazyLoad resets the page and clears the
 * shared lists, then calls getData, which posts the token and page to the order query endpoint.
 * Its callback turns each returned row into a GoodsListBean holding GoodsBean items, plus an
 * AddressListBean at the same index, then builds or notifies the adapter on the UI thread.
 * Pull-down reruns lazyLoad after one second, and pull-up asks for the next page with isLoadMore
 * set so rows are appended. Confirm receipt, delay receipt and cancel each post the order id and
 * call lazyLoad on success, and isPrepare, set by onResume, onPause and the pull handlers, decides
 * whether lazyLoad runs at all.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import rensato.com.runtai.view.customview.CustomDialog;
import rensato.com.runtai.view.mine.child.adapter.AllOrderListAdapter;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;
import rensato.com.runtai.view.mine.child.bean.AllOrderListDataBean;
import rensato.com.runtai.view.mine.child.bean.DeleteAddressDataBean;
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;

/**
 * Description：全部订单的fragment
 */

public class AllOrderListFragment extends LazyLoadFragment{

    /**
     * Gate checked first in lazyLoad together with isVisible. onResume and both pull handlers set
     * it to true and onPause sets it to false, so no reload starts while the fragment is paused.
     */
    private boolean isPrepare;
    /**
     * Wraps the RecyclerView and reports pull-down and pull-up gestures to the listeners
     * registered in initRefresh.
     */
    private PullLayout pullLayout_all_order;
    private RecyclerView rv_all_order;
    private AllOrderListAdapter allOrderListAdapter;
    /**
     * One entry per order row, in the order the server returns them, appended page after page. It
     * is handed to the adapter in initRecyclerView, and every item callback in setListener indexes
     * it by adapter position.
     */
    private List<GoodsListBean> goodsListBeanList = new ArrayList<>();
    /**
     * 商品列表
     */
    private List<GoodsBean> goodsBeanList;
    /**
     * 地址列表
     */
    private List<AddressListBean> addressListBeanList;
    /**
     * Reassigned to a new object for each row in onSuccess. Later code reads addressListBeanList,
     * not this field.
     */
    private AddressListBean addressListBean;
    /**
     * One-based page index sent as pageIndex. lazyLoad resets it to 1 and each pull-up adds 1.
     */
    private int page =1;
    /**
     * Page size sent as pageSize; every assignment in this class sets it to 10.
     */
    private int count = 10;
    /**
     * 判断是否触发了加载更多
     */
    private boolean isLoadMore = false;
    /**
     * Passed to the adapter constructor. onSuccess sets it to false only when the server reports a
     * total above zero.
     */
    private boolean isFirst = true;
    /**
     * Most recent parsed order response. Pull-up reads its total to decide whether to show the
     * no-more toast.
     */
    private AllOrderListDataBean allOrderListDataBean;

    /**
     * Supplies the layout resource that the base fragment inflates.
     */
    @Override
    protected int setContentView() {
        return R.layout.fragment_all_order_list;
    }

    /**
     * Restarts the list from page 1. It is called on resume, on pull-down, and after each
     * successful order action.
     */
    @Override
    public void lazyLoad() {

        // When paused or not visible it returns at once, leaving the page number and lists as they
        // were.
        if (!isPrepare || !isVisible) {
            return;
        }
        // Going back to page 1 makes the next response replace the rows instead of appending to
        // them.
        page =1;
        count = 10;
        // A reload builds the adapter afresh, even after a load-more.
        isLoadMore = false;
        // Each list is cleared in place when it exists; the else branches only cover a null
        // reference, so the fields are never left null after this point.
        if (goodsListBeanList!=null){
            goodsListBeanList.clear();
        }else {
            goodsListBeanList = new ArrayList<>();
        }

        if (goodsBeanList!=null){
            goodsBeanList.clear();
        }else {
            goodsBeanList = new ArrayList<>();
        }


        if (addressListBeanList!=null){
            addressListBeanList.clear();
        }else {
            addressListBeanList = new ArrayList<>();
        }

        // Before the request starts, the existing adapter is told its data changed, since the
        // lists were just emptied.
        if (allOrderListAdapter!=null){
            allOrderListAdapter.notifyDataSetChanged();
        }

        // The request is asynchronous; the lists fill and the view updates in getData's callback,
        // not here.
        getData(page,count);


    }

    /**
     * Finds the two views and registers the pull listeners. No adapter is set here; the first
     * getData callback sets it.
     */
    @Override
    protected void initView() {
        // Both lookups must succeed before initRefresh, which registers listeners on
        // pullLayout_all_order and reads rv_all_order in the check handler.
        pullLayout_all_order = (PullLayout) findViewById(R.id.pullLayout_all_order);
        rv_all_order = (RecyclerView) findViewById(R.id.rv_all_order);
        initRefresh();
    }

    /**
     * 刷新的回调方法
     */
    private void initRefresh() {
        // 刷新事件回调，推荐使用addRefreshListener， 支持添加多个监听器
        // 监听刷新事件
        pullLayout_all_order.addRefreshListener(new IRefreshListener() {
            // 下拉到一定位置时，如果松开下拉则不会刷新( < HeadHeight)
            @Override
            public void onBeforeRefresh() {

                // Shown when the user lets go before the pull reaches the refresh point.
                ToastUtil.showToast("亲，还没到刷新条件哦~",getActivity());

            }
            // 下拉松开后进入真正的刷新
            @Override
            public void onRefreshBegin() {

                // The Handler is made on the thread that calls onRefreshBegin and runs the reload
                // 1000 ms later. refreshComplete follows straight after lazyLoad starts the
                // request, so the header closes before the new data arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        isPrepare = true;//允许lazyLoad重新加载第一页
                        lazyLoad();
                        pullLayout_all_order.refreshComplete();
                    }
                }, 1000);

            }
            // 刷新完成时回调此方法
            @Override
            public void onRefreshComplete() {

                // Runs when the layout reports that the refresh finished, after the
                // refreshComplete call above.
                ToastUtil.showToast("亲，刷新已完成~",getActivity());

            }
            // 实时监测下拉位置，刷新中不触发 更新头部UI状态
            @Override
            public void onUIPositionChanged(int num, int currentPosition, int totalPosition) {}
            @Override
            public void onCanRefresh() {}
                                    });

        // 加载更多事件回调
        pullLayout_all_order.addLoadMoreListener(new ILoadMoreListener() {
            // 上拉到一定位置时，如果松开上拉则不会加载
            @Override
            public void onBeforeLoad() {

                // Shown when the user lets go of an upward pull before it reaches the load point.
                ToastUtil.showToast("亲，还没到加载条件哦~",getActivity());


            }
            // 上拉松开后进入真正的加载
            @Override
            public void onLoadMoreBegin() {

                // 延迟1s后加载下一页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Moves to the next page before the request. For example, page 1 becomes 2
                        // with count 10, which asks the server for its second block of ten orders.
                        count = 10;
                        page = page+1;

                        // Without a login the next page is not requested; the login screen opens
                        // instead.
                        if (!LoginUtil.cheakLogin(mActivity)){
                            Intent intent = new Intent(getActivity(), LoginCodeActivity.class);
                            getActivity().startActivity(intent);
                        }else {

                            // isLoadMore makes the callback keep the current adapter and only
                            // notify it, so the new rows show up under the old ones instead of
                            // replacing them.
                            isLoadMore = true;//触发加载更多
                            isPrepare  = true;
                            getData(page,count);
                            // Closes the footer as soon as the request is sent, not when its
                            // answer comes back.
                            pullLayout_all_order.loadingComplete();

                            // These checks read allOrderListDataBean from the response before this
                            // request, because getData has not returned yet. For example, with
                            // page now 2 and count 10 the limit is 10: a stored total of 8 gives 8
                            // <= 10 and shows no more, while a total of 25 shows nothing.
                            if (allOrderListDataBean==null){

                                ToastUtil.showToast("没有更多了",getActivity());

                            }else if (allOrderListDataBean.getData()==null){

                                ToastUtil.showToast("没有更多了",getActivity());

                            }else {
                                // count*(page-1) is the number of rows the pages before the
                                // current one cover.
                                if (allOrderListDataBean.getData().getTotal()<=count*(page-1)){

                                    ToastUtil.showToast("没有更多了",getActivity());

                                }
                            }



                        }

                    }
                }, 1000);

            }
            // 加载完成时回调此方法
            @Override
            public void onLoadMoreComplete() {

                ToastUtil.showToast("亲，加载完成了哦~",getActivity());

            }
            // 实时监测上拉位置，加载中不触发 更新底部UI状态
            @Override
            public void onUIPositionChanged(int num, int currentPosition, int totalPosition) {}
            @Override
            public void onCanLoadMore() {}
        });

        // 在setOnCheckHandler()中判断是能否下拉或者上拉
        pullLayout_all_order.setOnCheckHandler(new PullLayoutOption.OnCheckHandler() {
            //是否能向下拉（下拉刷新）
            @Override
            public boolean canUpTpDown() {

                // canScrollVertically(-1) is true while content lies above the visible part, so
                // pull-down is only allowed once the list is at its top.
                if (rv_all_order.canScrollVertically(-1)) {// 列表还能向上滚动，说明没到顶部
                    return false;//不刷新
                } else {
                    return true;//刷新
                }
            }
            //是否能向上拉（加载更多）
            @Override
            public boolean canDownToUp() {
                // canScrollVertically(1) is true while content lies below, so pull-up is only
                // allowed when the last row is visible.
                if (rv_all_order.canScrollVertically(1)) {// 列表还能向下滚动，说明没到底部
                    return false;//不加载更多
                } else {
                    return true;//加载更多
                }
            }
                                                         });

    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {

        //1.设置布局管理器
        rv_all_order.setLayoutManager(new LinearLayoutManager(getContext()));
        //2.设置适配器
        allOrderListAdapter = new AllOrderListAdapter(getActivity(), goodsListBeanList,isFirst);
        // setAdapter swaps in the new adapter. setListener has to run after this line, because it
        // registers every item callback on this new instance.
        rv_all_order.setAdapter(allOrderListAdapter);
        setListener();
    }

    /**
     * 获取数据
     * @param pageIndex 页码
     * @param pageSize 每页条数
     */
    private void getData(int pageIndex, int pageSize) {
        // Every value is sent as a string. The token is read from SPUtils with "" as its default,
        // so a missing token is sent as the string form of that default.
        Map<String,Object> params = new HashMap();
        params.put("token", String.valueOf(SPUtils.get(APP.getInstance(),"user_token","")));
        params.put("pageIndex",String.valueOf(pageIndex));
        params.put("pageSize",String.valueOf(pageSize));
        // The view work in both callbacks is posted through mActivity.runOnUiThread.
        OkHttp3Utils.getInstance(getActivity()).doPost("https://www.shop.example/mall/order/queryOrderStatus", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                // On a failed request the adapter is still rebuilt, from whatever the lists hold,
                // with isFirst true.
                isFirst = true;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //更新RecyclerView
                        initRecyclerView();
                    }
                });
                Log.e("order_log", "code1:" + code+",msg:"+msg);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("order_log", "code2:" + code + ",msg:" + msg);
                // Only transport code 0 is handled; any other code is just logged above.
                if (code == 0){

                    allOrderListDataBean = JSONObject.parseObject(msg, AllOrderListDataBean.class);
                    // Body code 10000 is the only value that fills the lists. Any other value puts
                    // the server's msg in a toast, and the view is not touched.
                    if (allOrderListDataBean.getCode()==10000){

                        AllOrderListDataBean.DataBean data = allOrderListDataBean.getData();
                        if (data!=null){
                            // isFirst turns false when the server reports at least one order.
                            // It goes back to true with none, on a request failure or when data is null.
                            if (data.getTotal()>0){
                                isFirst = false;
                            } else {
                                isFirst = true;
                            }
                            // The row loop goes through data.getRows(), and for each row through
                            // getOmsOrderItems(), and reads getOmsOrder() many times, with no null
                            // checks on any of them.
                            List<AllOrderListDataBean.DataBean.RowsBean> rows = data.getRows();
                            GoodsListBean goodsListBean;
                            // Each row adds one GoodsListBean and one AddressListBean, each at the
                            // end of its list, so index p in both lists refers to the same order.
                            // The click handler relies on this pairing.
                            for (int row =0;row<rows.size();row++){
                                // A fresh item list for each row, so orders do not share their
                                // GoodsBean lists.
                                goodsBeanList = new ArrayList();
                                goodsListBean = new GoodsListBean();
                                addressListBean = new AddressListBean();
                                List<AllOrderListDataBean.DataBean.RowsBean.OmsOrderItemsBean> omsOrderItems = rows.get(row).getOmsOrderItems();
                                for (int j = 0;j<omsOrderItems.size();j++){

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
                                    goodsBean.setType(omsOrderItems.get(j).getType()==null ? 0 : omsOrderItems.get(j).getType());

                                    // Status 0, 4 or 5 marks every item of the order offline. For
                                    // any other status the flag is true only when payType is 3.
                                    if (rows.get(row).getOmsOrder().getStatus()==0 ||rows.get(row).getOmsOrder().getStatus() == 4 ||rows.get(row).getOmsOrder().getStatus() == 5){

                                        goodsBean.setOffline(true);

                                    }else {

                                        goodsBean.setOffline(rows.get(row).getOmsOrder().getPayType()==3);
                                    }

                                    // Items count as invoiced when billType is non-null and its
                                    // string form is not empty. Every item of an order gets the
                                    // same value.
                                    if (rows.get(row).getOmsOrder().getBillType()==null ||TextUtils.isEmpty(String.valueOf(rows.get(row).getOmsOrder().getBillType()))==true){

                                        goodsBean.setInvoiced(false);
                                    }else {

                                        goodsBean.setInvoiced(true);
                                    }


                                    goodsBeanList.add(goodsBean);
                                }

                                goodsListBean.setGoodsBeanList(goodsBeanList);
                                // Holds the order's total and paid amounts separately; the
                                // after-sales screen later receives payAmount.
                                goodsListBean.setGoodsTotalPrice(rows.get(row).getOmsOrder().getTotalAmount());
                                goodsListBean.setPayAmount(rows.get(row).getOmsOrder().getPayAmount());
                                goodsListBean.setStatus(rows.get(row).getOmsOrder().getStatus());
                                goodsListBean.setId(rows.get(row).getOmsOrder().getId());
                                goodsListBean.setCreateTime(TimerUtil.getStringTime(rows.get(row).getOmsOrder().getCreateTime()));
                                goodsListBean.setOrderSn(rows.get(row).getOmsOrder().getOrderSn());
                                // A null payment time becomes "" instead of a formatted time.
                                goodsListBean.setPayTime(rows.get(row).getOmsOrder().getPaymentTime()==null ? "" :TimerUtil.getStringTime(rows.get(row).getOmsOrder().getPaymentTime().toString()));
                                // Missing times become 0; other values are turned into a long
                                // through their string form.
                                goodsListBean.setNotPayingTime(DataUtil.isEmpty(rows.get(row).getNotPayingTime())?0:Long.valueOf(String.valueOf(rows.get(row).getNotPayingTime())));
                                goodsListBean.setHasBeenShippedTime(DataUtil.isEmpty(rows.get(row).getHasBeenShippedTime())?0:Long.valueOf(String.valueOf(rows.get(row).getHasBeenShippedTime())));
                                // Stamps each order with SystemClock.elapsedRealtime() at parse
                                // time, a clock that counts from boot and does not move with the
                                // wall clock.
                                goodsListBean.setGetDataTime(SystemClock.elapsedRealtime());
                                goodsListBean.setDelay(rows.get(row).isDelay());
                                goodsListBean.setFreightAmount(rows.get(row).getOmsOrder().getFreightAmount());
                                goodsListBean.setPayType(rows.get(row).getOmsOrder().getPayType());
                                // Null billType, deliverySn and billContent become "", so the
                                // look-invoice handler parses "" as its link when no bill content
                                // came back.
                                goodsListBean.setBillType(rows.get(row).getOmsOrder().getBillType()==null ? "" :rows.get(row).getOmsOrder().getBillType().toString());
                                goodsListBean.setDeliverySn(rows.get(row).getOmsOrder().getDeliverySn()==null ? "" :rows.get(row).getOmsOrder().getDeliverySn().toString());
                                goodsListBean.setBillContent(rows.get(row).getOmsOrder().getBillContent()==null ? "" : rows.get(row).getOmsOrder().getBillContent().toString());
                                goodsListBeanList.add(goodsListBean);

                                addressListBean.setUserName(rows.get(row).getOmsOrder().getReceiverName());
                                addressListBean.setPhoneNum(rows.get(row).getOmsOrder().getReceiverPhone());
                                // Joins province, city, region and detailed address with no
                                // separator between them.
                                addressListBean.setUserAddress(rows.get(row).getOmsOrder().getReceiverProvince()+rows.get(row).getOmsOrder().getReceiverCity()+rows.get(row).getOmsOrder().getReceiverRegion()+rows.get(row).getOmsOrder().getReceiverDetailAddress());
                                addressListBeanList.add(addressListBean);
                            }



                        }else {
                            // With no data block, isFirst turns true and the lists stay as they
                            // are, but the adapter is still built or notified below.
                            isFirst = true;
                        }


                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //更新RecyclerView
                                if (isLoadMore==false || allOrderListAdapter==null){
                                    // A fresh load, or a load-more with no adapter yet, builds a
                                    // new adapter from the current lists.
                                    initRecyclerView();
                                }

                                // allOrderListAdapter is non-null here: a load-more answer builds
                                // it when no first page was shown (that one answered an error).
                                allOrderListAdapter.notifyDataSetChanged();
                            }
                        });



                    }else {

                        // The error toast uses the msg field of the parsed body.
                        ToastUtil.showToast("请求错误:"+allOrderListDataBean.getMsg(),mActivity);
                    }


                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }
        });
    }

    /**
     * Registers eight item callbacks. Each takes the adapter position as an index into
     * goodsListBeanList, so the adapter's row order has to match that list.
     */
    private void setListener() {

        //itemClick
        allOrderListAdapter.setOnItemClickListener(new AllOrderListAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(View view, int position) {

                Intent intent = new Intent(getActivity(), OrderListDetailActivity.class);
                // The detail screen gets the order and its address from the same index of the two
                // lists built together in onSuccess.
                GoodsListBean orderListBean = goodsListBeanList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",orderListBean);
                bundle.putSerializable("address",addressListBeanList.get(position));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);


            }
        });

        //itemCancel
        allOrderListAdapter.setOnItemCancelListener(new AllOrderListAdapter.OnItemCancelListener() {
            @Override
            public void itemCancelListener(View view, int position) {

                // The cancel button posts to the deleteOrder endpoint through deleteOrder.
                deleteOrder(position);


            }
        });

        //itemPay
        allOrderListAdapter.setOnItemPayListener(new AllOrderListAdapter.OnItemPayListener() {
            @Override
            public void itemPayListener(View view, int position) {

                // The pay screen gets the whole order bean under the key "data".
                Intent intent = new Intent(getActivity(), PayMethodActivity.class);
                GoodsListBean orderListBean = goodsListBeanList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",orderListBean);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);


            }
        });

        //itemDelay
        allOrderListAdapter.setOnItemDelayListener(new AllOrderListAdapter.OnItemDelayListener() {
            @Override
            public void itemDelayListener(View view, int position) {

                // Asks the server to delay receipt for this order; the list reloads on success.
                delay(position);

            }
        });

        //itemEnter
        allOrderListAdapter.setOnItemEnterListener(new AllOrderListAdapter.OnItemEnterListener() {
            @Override
            public void itemEnterListener(View view, int position) {


                // The receipt is confirmed only through the dialog's confirm button; its cancel
                // button just closes the dialog.
                final CustomDialog customDialog = new CustomDialog(getActivity(), true);
                customDialog.setTitle("提示");
                customDialog.setMessage("请确认商品无损或者无质量问题之后再确认收货!");
                customDialog.setYesOnclickListener("确认收货", new CustomDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {

                        customDialog.dismiss();

                        // The dialog is dismissed before the request is sent.
                        enter(position);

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

        //itemLookInvoice
        allOrderListAdapter.setOnItemLookInvoiceListener(new AllOrderListAdapter.OnItemLookInvoiceListener() {
            @Override
            public void itemLookInvoiceListener(View view, int position) {

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // No component is set, so the system opens the link in a browser the device has.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Takes the order's billContent string as the link to open.
                intent.setData(Uri.parse(goodsListBeanList.get(position).getBillContent()));
                getActivity().startActivity(intent);


            }
        });

        //itemInvoice
        allOrderListAdapter.setOnItemInvoiceListener(new AllOrderListAdapter.OnItemInvoiceListener() {
            @Override
            public void itemInvoiceListener(View view, int position) {

                Intent intent = new Intent(getActivity(), InvoiceManagerActivity.class);
                // Sends the order id under the key "order_id".
                intent.putExtra("order_id",goodsListBeanList.get(position).getId());
                getActivity().startActivity(intent);

            }
        });

        //itemAfterSales
        allOrderListAdapter.setOnItemAfterSalesClickListener(new AllOrderListAdapter.OnItemAfterSalesClickListener() {
            @Override
            public void itemAfterSalesClickListener(View view, int i, int position) {

                Intent afterSalesIntent = new Intent(mActivity, AfterSalesActivity.class);
                Bundle afterSalesBundle = new Bundle();
                // i picks the item inside the order at position. The amount passed is the whole
                // order's payAmount, not the price of that item.
                afterSalesBundle.putSerializable("goodBean", goodsListBeanList.get(position).getGoodsBeanList().get(i));
                afterSalesBundle.putDouble("totalAmount",goodsListBeanList.get(position).getPayAmount());
                afterSalesIntent.putExtras(afterSalesBundle);
                mActivity.startActivity(afterSalesIntent);

            }
        });

    }

    /**
     * 确认收货
     */
    private void enter(int position) {
        // Confirms receipt of the order at position; a success shows a toast and reloads from page
        // 1.
        Map<String,Object> params = new HashMap();
        params.put("token", String.valueOf(SPUtils.get(getActivity(),"user_token","")));
        // The order id is read from the list when the request is built, before any reload can
        // change the list.
        params.put("orderId",String.valueOf(goodsListBeanList.get(position).getId()));
        OkHttp3Utils.getInstance(getActivity()).doPost("https://www.shop.example/mall/order/confirmReceipt", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("order_log", "code1:" + code+",msg:"+msg);
                ToastUtil.showToast(msg,getActivity());
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("order_log", "code2:" + code + ",msg:" + msg);
                if (code == 0){


                    DeleteAddressDataBean trackDataBean = JSONObject.parseObject(msg, DeleteAddressDataBean.class);

                    // A null parse result or any body code other than 10000 ends silently, without
                    // a toast.
                    if (trackDataBean!=null){
                        if (trackDataBean.getCode()==10000){

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast("订单确认收货成功!",getActivity());
                                    // lazyLoad clears the lists and starts a new request, so the
                                    // notify after it shows the emptied list until the response
                                    // arrives.
                                    lazyLoad();
                                    allOrderListAdapter.notifyDataSetChanged();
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

    /**
     * 延长收货
     */
    private void delay(int position) {
        // Asks the server to delay receipt for the order at position; a success shows a toast and
        // reloads the list.
        Map<String,Object> params = new HashMap();
        params.put("token", String.valueOf(SPUtils.get(getActivity(),"user_token","")));
        params.put("orderId",String.valueOf(goodsListBeanList.get(position).getId()));
        OkHttp3Utils.getInstance(getActivity()).doPost("https://www.shop.example/mall/order/delayedReceipt", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("order_log", "code1:" + code+",msg:"+msg);
                ToastUtil.showToast(msg,getActivity());
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("order_log", "code2:" + code + ",msg:" + msg);
                if (code == 0){


                    // The same bean type as the other order actions is used here, and only its
                    // code is read.
                    DeleteAddressDataBean trackDataBean = JSONObject.parseObject(msg, DeleteAddressDataBean.class);

                    if (trackDataBean!=null){
                        if (trackDataBean.getCode()==10000){


                            ToastUtil.showToast("订单延长收货成功!",getActivity());
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Reloads on the UI thread, since lazyLoad touches the
                                    // adapter.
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

    /**
     * 取消订单
     */
    private void deleteOrder(int position) {
        // Cancels the order at position through the deleteOrder endpoint; a success shows a toast
        // and reloads from page 1.
        Map<String,Object> params = new HashMap();
        params.put("token", String.valueOf(SPUtils.get(getActivity(),"user_token","")));
        params.put("orderId",String.valueOf(goodsListBeanList.get(position).getId()));
        OkHttp3Utils.getInstance(getActivity()).doPost("https://www.shop.example/mall/order/deleteOrder", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("order_log", "code1:" + code+",msg:"+msg);
                ToastUtil.showToast(msg,getActivity());
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("order_log", "code2:" + code + ",msg:" + msg);
                if (code == 0){


                  // Only body code 10000 counts as success; other codes and a null parse result do
                  // nothing.
                  DeleteAddressDataBean trackDataBean = JSONObject.parseObject(msg, DeleteAddressDataBean.class);

                    if (trackDataBean!=null){
                        if (trackDataBean.getCode()==10000){


                            ToastUtil.showToast("订单取消成功!",getActivity());

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Reloads on the UI thread so the cancelled order's new state
                                    // is fetched again.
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
    public void onPause() {
        super.onPause();
        // While paused, lazyLoad returns at once, whatever the visibility is.
        isPrepare = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening the gate and clearing isLoadMore makes the next response rebuild the adapter.
        // The reload itself only happens when the fragment is visible.
        isPrepare = true;
        isLoadMore = false;
        if (isVisible) {
            lazyLoad();
        }
    }
}
