/*
 * Shows the user's after-sales orders as a paged list inside a pull-to-refresh RecyclerView.
 * lazyLoad resets paging to page 1, empties the lists and calls getData. getData posts the token
 * and paging values, turns each returned row into an AfterSalesGoodsBean appended to
 * goodsBeanList, then on the UI thread either builds a new adapter or only notifies the existing
 * one, depending on isLoadMore. isFirst records whether the last response produced no data and is
 * handed to each new adapter. Pull-down, resuming while visible and an EventBus message of type
 * 111 reload from page 1, while pull-up moves to the next page and appends.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rensato.com.runtai.R;
import rensato.com.runtai.application.APP;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.LazyLoadFragment;
import rensato.com.runtai.view.mine.child.adapter.AfterSalesListDataBean;
import rensato.com.runtai.view.mine.child.adapter.AfterSalesrListAdapter;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;
import rensato.com.runtai.view.mine.child.bean.AfterSalesGoodsBean;
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;

/**
 * 功能：售后
 */

public class AfterSalesListFragment extends LazyLoadFragment {

    private PullLayout pullLayout_finish_order;
    private RecyclerView rv_finish_order;

    /**
     * page is 1-based and is sent as pageIndex; count is sent as pageSize, and both lazyLoad and
     * load-more set it to 10.
     */
    private int page = 1;
    private int count = 10;

    /**
     * goodsBeanList is the list the adapter displays: getData appends to it and lazyLoad clears
     * it. goodsListBeanList and addressListBeanList are only created and cleared in this class.
     */
    private List<AfterSalesGoodsBean> goodsBeanList;
    private List<GoodsListBean> goodsListBeanList;
    private List<AddressListBean> addressListBeanList;
    private AfterSalesrListAdapter afterSalesrListAdapter;
    private AfterSalesListDataBean afterSalesListDataBean;

    /**
     * True after a pull-up, so the next successful response only notifies the current adapter
     * instead of replacing it; onResume sets it back to false.
     */
    private boolean isLoadMore = false;

    /**
     * True when the latest response had a total of zero, no data, a non-success code or failed; an
     * adapter reads it only when built, so an existing adapter keeps the value it was created
     * with.
     */
    private boolean isFirst = true;

    /**
     * Builds a new adapter over the shared goodsBeanList with the current isFirst and re-attaches
     * the click listeners; each call replaces the previous adapter, so it must run on the UI
     * thread, as getData's callbacks arrange.
     */
    private void initRecyclerView() {
        rv_finish_order.setLayoutManager(new LinearLayoutManager(getContext()));
        afterSalesrListAdapter = new AfterSalesrListAdapter(getActivity(), goodsBeanList,isFirst);
        rv_finish_order.setAdapter(afterSalesrListAdapter);
        setListener();
    }


    /**
     * The token comes from the user_token preference, falling back to an empty string, and every
     * parameter is sent as a string; results arrive in callbacks, so all view work is posted with
     * runOnUiThread.
     */
    private void getData(int page, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(APP.getInstance(), "user_token", "")));
        params.put("pageIndex", String.valueOf(page));
        params.put("pageSize", String.valueOf(count));
        OkHttp3Utils.getInstance(getActivity()).doPost("https://www.shop-mall.example/mall/order/queryByReturnOrderList", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, String result) {
                Log.e("AfterSales", "code2:" + code + ",msg:" + result);
                // Only transport code 0 is handled here; any other code leaves the list and
                // adapter unchanged.
                if (code == 0) {
                    afterSalesListDataBean = JSONObject.parseObject(result, AfterSalesListDataBean.class);
                    if (afterSalesListDataBean!=null){
                        // 10000 is the body's success code; any other value sets isFirst and
                        // rebuilds the adapter so the current list state is redrawn.
                        if (afterSalesListDataBean.getCode()==10000){
                            AfterSalesListDataBean.DataBean data = afterSalesListDataBean.getData();
                            if (data!=null){

                                // A total of zero sets isFirst again, so an emptied list shows its
                                // no-data row.
                                if (data.getTotal()> 0) {
                                    isFirst = false;
                                } else {
                                    isFirst = true;
                                }

                                List<AfterSalesListDataBean.DataBean.RowsBean> rows = data.getRows();

                                // Creates the list if getData runs before lazyLoad has done so.
                                if (goodsBeanList==null) {
                                    goodsBeanList = new ArrayList<>();
                                }

                                // Rows are appended rather than replacing earlier ones, so a
                                // load-more page extends the list; for example ten rows from page
                                // 1 plus four from page 2 give fourteen items.
                                for (int i = 0; i < rows.size(); i++) {
                                    AfterSalesGoodsBean afterSalesGoodsBean = new AfterSalesGoodsBean();
                                    afterSalesGoodsBean.setOrderItemId(rows.get(i).getOrderItemId());
                                    afterSalesGoodsBean.setOrderSn(rows.get(i).getOrderSn());
                                    afterSalesGoodsBean.setCreateTime(rows.get(i).getCreateTime());
                                    afterSalesGoodsBean.setMemberUsername(rows.get(i).getMemberUsername());
                                    afterSalesGoodsBean.setProductPic(rows.get(i).getProductPic());
                                    afterSalesGoodsBean.setProductName(rows.get(i).getProductName());
                                    afterSalesGoodsBean.setProductBrand(rows.get(i).getProductBrand());
                                    // A null amount becomes 0.00; otherwise the value is parsed
                                    // from its string form, so "12.5" becomes 12.5.
                                    afterSalesGoodsBean.setReturnAmount(rows.get(i).getReturnAmount()==null?0.00:Double.parseDouble(rows.get(i).getReturnAmount().toString()));
                                    afterSalesGoodsBean.setProductAttr(rows.get(i).getProductAttr());
                                    afterSalesGoodsBean.setStatus(rows.get(i).getStatus());
                                    afterSalesGoodsBean.setProductCount(rows.get(i).getProductCount());
                                    afterSalesGoodsBean.setProductPrice(rows.get(i).getProductPrice());
                                    afterSalesGoodsBean.setProductRealPrice(rows.get(i).getProductRealPrice());
                                    afterSalesGoodsBean.setReason(rows.get(i).getReason());
                                    afterSalesGoodsBean.setDescription(rows.get(i).getDescription());
                                    afterSalesGoodsBean.setProofPics(rows.get(i).getProofPics());
                                    // A null express name becomes an empty string; a null type
                                    // becomes 0 and a non-null type is cast to Integer.
                                    afterSalesGoodsBean.setExpressName(rows.get(i).getExpressName()==null?"":rows.get(i).getExpressName().toString());
                                    afterSalesGoodsBean.setType(rows.get(i).getType()==null?0:(Integer) rows.get(i).getType());
                                    afterSalesGoodsBean.setHandleNote(rows.get(i).getHandleNote()==null?"":rows.get(i).getHandleNote().toString());
                                    goodsBeanList.add(afterSalesGoodsBean);
                                }
                            }else {
                                isFirst = true;
                            }

                            // The first page (isLoadMore false) gets a fresh adapter, while a
                            // load-more only notifies the existing one so the list keeps its
                            // place.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isLoadMore) {
                                        initRecyclerView();
                                    }
                                    afterSalesrListAdapter.notifyDataSetChanged();
                                }
                            });
                        }else {
                            isFirst = true;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initRecyclerView();
                                }
                            });
                        }
                    }else {
                        isFirst = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initRecyclerView();
                            }
                        });
                    }

                }
            }

            // On a network failure the adapter is rebuilt with isFirst true, and goodsBeanList
            // keeps whatever rows it already holds.
            @Override
            public void onFailure(int code, String msg) {
                isFirst = true;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initRecyclerView();
                    }
                });
                Log.e("AfterSales", "code1:" + code + ",msg:" + msg);
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }
        });
    }

    /**
     * Both the row click and the express click open AfterSalesDetailActivity with the tapped row's
     * orderItemId; nothing opens while goodsBeanList is null or empty.
     */
    private void setListener() {
        afterSalesrListAdapter.setOnItemClickListener(new AfterSalesrListAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(View view, int position) {
                Intent intent = new Intent(mActivity, AfterSalesDetailActivity.class);
                if (goodsBeanList!=null&&goodsBeanList.size()>0){
                    intent.putExtra("orderItemId", goodsBeanList.get(position).getOrderItemId());
                    mActivity.startActivity(intent);
                }
            }
        });

        afterSalesrListAdapter.setOnItemExpressClickListener(new AfterSalesrListAdapter.OnItemExpressClickListener() {
            @Override
            public void itemExpressClickListener(View view, int position) {
                Intent intent = new Intent(mActivity, AfterSalesDetailActivity.class);
                if (goodsBeanList!=null&&goodsBeanList.size()>0){
                    intent.putExtra("orderItemId", goodsBeanList.get(position).getOrderItemId());
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs only while the fragment is both prepared (resumed) and visible. It notifies the old
     * adapter after clearing so stale rows disappear before the new request returns, then fetches
     * page 1.
     */
    @Override
    public void lazyLoad() {
        if (isPrepare && isVisible) {
            page = 1;
            count = 10;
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
            if (afterSalesrListAdapter != null) {
                afterSalesrListAdapter.notifyDataSetChanged();
            }
            getData(page,count);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blocks lazyLoad while paused, including reloads triggered by EventBus messages.
        isPrepare = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables loading and resets isLoadMore, so the reload that follows builds a new
        // adapter.
        isPrepare = true;
        isLoadMore = false;
        if (isVisible) {
            lazyLoad();
        }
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
        // Pairs with the unregister in onDestroy; messages in between go to onReceiveMsg.
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN thread mode makes lazyLoad run on the UI thread; message types other than 111 are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        Log.e("Shark:", "onReceiveMsg: " + message.toString());
        //收到类型为111的消息时重新加载列表
        switch (message.getType()) {
            case 111:
                lazyLoad();
                break;
        }
    }

    /**
     * Both pull directions wait 1000 ms through a Handler before working. The check handler at the
     * end lets pull-down start only at the top of the list and pull-up only at the bottom.
     */
    private void initRefresh() {
        pullLayout_finish_order.addRefreshListener(new IRefreshListener() {
            @Override
            public void onRefreshBegin() {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Forcing isPrepare lets lazyLoad pass its first guard; isVisible must
                        // still be true for the reload to happen.
                        isPrepare = true;
                        lazyLoad();
                        // The pull-down indicator is closed as soon as the request is started, not
                        // when its response arrives.
                        pullLayout_finish_order.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onRefreshComplete() {
                ToastUtil.showToast("亲，刷新已完成~",getActivity());
            }

            @Override
            public void onBeforeRefresh() {
                ToastUtil.showToast("亲，还没到刷新条件哦~",getActivity());
            }

            @Override
            public void onCanRefresh() {

            }

            @Override
            public void onUIPositionChanged(int id, int position, int top) {

            }
        });


        pullLayout_finish_order.addLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMoreBegin() {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number is advanced before the login check runs.
                        count = 10;
                        page++;
                        // A user who is not logged in is sent to LoginCodeActivity instead of
                        // loading another page.
                        if (!LoginUtil.cheakLogin(mActivity)) {
                            Intent intent = new Intent(getActivity(), LoginCodeActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            isLoadMore = true;
                            isPrepare = true;
                            getData(page, count);
                            pullLayout_finish_order.loadingComplete();
                            // Uses the last parsed response: no data, or a total not above
                            // count*(page-1), shows "no more". For example, with a total of 25 and
                            // page 4, 25 <= 30 shows the toast; with page 3, 25 <= 20 does not.
                            if (afterSalesListDataBean == null) {
                                 ToastUtil.showToast("没有更多了", getActivity());
                            } else {
                                if (afterSalesListDataBean.getData() == null) {
                                     ToastUtil.showToast("没有更多了", getActivity());
                                } else {
                                    if (afterSalesListDataBean.getData().getTotal() <= count * (page - 1)) {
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
                ToastUtil.showToast("亲，加载完成了哦~",getActivity());
            }

            @Override
            public void onBeforeLoad() {
                ToastUtil.showToast("亲，还没到加载条件哦~",getActivity());
            }

            @Override
            public void onCanLoadMore() {

            }

            @Override
            public void onUIPositionChanged(int id, int position, int top) {

            }
        });

        pullLayout_finish_order.setOnCheckHandler(new PullLayoutOption.OnCheckHandler() {
            @Override
            public boolean canUpTpDown() {
                // canScrollVertically(-1) is false only at the top of the list, so pull-down is
                // allowed there.
                return !rv_finish_order.canScrollVertically(-1);
            }

            @Override
            public boolean canDownToUp() {
                // canScrollVertically(1) is false only at the bottom, so pull-up is allowed there.
                return !rv_finish_order.canScrollVertically(1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the bus stops holding this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_finish_order_list;
    }
}
