/*
 * Shows the product results for one search term, read from the "name" intent extra. It posts paged
 * queries to a remote endpoint, turns each returned row into a ProductListBean in
 * productListBeanList, and displays that list in a RecyclerView. Pull-down reloads page 1 and
 * pull-up appends the next page. Two radio buttons re-sort the loaded rows locally by sales count
 * or by price, and their arrow icons and the isCountDown/isPriceDown flags record the direction.
 * The adapter and all click listeners, including the sort handlers, are attached only once the
 * first successful response arrives, through initRecyclerview and setListener1.
 */
package rensato.com.runtai.view.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import fanjh.mine.pulllayout.ILoadMoreListener;
import fanjh.mine.pulllayout.IRefreshListener;
import fanjh.mine.pulllayout.PullLayout;
import fanjh.mine.pulllayout.PullLayoutOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.utils.BigDecimalManager;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.child.adapter.ProductListAdapter;
import rensato.com.runtai.view.child.bean.ProductListBean;
import rensato.com.runtai.view.child.bean.SearchGoodsListDataBean;
import rensato.com.runtai.view.customview.CustomTitleView;

public class SearchGoodsListActivity extends BaseActivity {


    private CustomTitleView titleview_search_goods_list;
    private PullLayout pullLayout;
    private RecyclerView rv_search_goods_list;
    private TextView tv_search_goods_list_nametext, tv_search_goods_list_numtext;
    private RadioButton rb_search_goods_list_sale_count, rb_search_goods_list_price;
    private ImageView iv_search_goods_list_sale_count, iv_search_goods_list_price;

    /**
     * Search term from the intent, sent unchanged with every page request.
     */
    private String name;
    /**
     * Page index starting at 1; initData1 resets it and each load-more increments it before
     * fetching.
     */
    private int page = 1;
    private int count = 10;
    /**
     * True means the list currently shows the sales count ascending, so the next click on that
     * button sorts descending. isPriceDown works the same way for price.
     */
    private boolean isCountDown = true;
    private boolean isPriceDown = true;
    /**
     * Passed to the adapter when it is built. It is set false when a response reports a total
     * above zero, and true when the response has no data.
     */
    private boolean isFirst = true;
    /**
     * True while a load-more request is pending, so its result is appended to the existing adapter
     * instead of rebuilding it.
     */
    private boolean isLoadMore = false;

    private ProductListAdapter productListAdapter;
    private List<ProductListBean> productListBeanList;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected int initLayout() {
        return R.layout.activity_search_goods_list;
    }

    @Override
    protected void initData() {

        // Uses name, so initView must already have read it from the intent.
        initData1(name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen clears the load-more mode, so the next successful response
        // rebuilds the adapter.
        isLoadMore = false;
    }

    private void initData1(String name) {

        // Restarts paging at page 1 and empties the list in place, keeping the same list object,
        // before requesting the first page again.
        page = 1;
        count = 10;
        if (productListBeanList != null) {
            productListBeanList.clear();
        } else {
            productListBeanList = new ArrayList<>();
        }

        getData(page, count, name);

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initView() {

        titleview_search_goods_list = (CustomTitleView) findViewById(R.id.titleview_search_goods_list);
        pullLayout = (PullLayout) findViewById(R.id.pullLayout_search_goods_list);
        rv_search_goods_list = (RecyclerView) findViewById(R.id.rv_search_goods_list);

        tv_search_goods_list_numtext = (TextView) findViewById(R.id.tv_search_goods_list_numtext);
        tv_search_goods_list_nametext = (TextView) findViewById(R.id.tv_search_goods_list_nametext);
        rb_search_goods_list_sale_count = (RadioButton) findViewById(R.id.rb_search_goods_list_sale_count);
        rb_search_goods_list_price = (RadioButton) findViewById(R.id.rb_search_goods_list_price);
        iv_search_goods_list_sale_count = (ImageView) findViewById(R.id.iv_search_goods_list_sale_count);
        iv_search_goods_list_price = (ImageView) findViewById(R.id.iv_search_goods_list_price);


        titleview_search_goods_list.setNormalTitle(false, this, R.color.white);//设置返回箭头不显示
        titleview_search_goods_list.setTitleText("搜索商品");

        if (getIntent() != null) {
            name = getIntent().getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                tv_search_goods_list_nametext.setText(name + "");
            }
        }

        initRefresh();
        initSort();
    }

    private void initSort() {
        // The default sort is sales count descending: the sales button is checked, the price arrow
        // is hidden, the descending icon is loaded, and isCountDown is false, so the first
        // response is sorted descending.
        rb_search_goods_list_sale_count.setChecked(true);
        rb_search_goods_list_price.setChecked(false);
        iv_search_goods_list_price.setVisibility(View.INVISIBLE);

        Glide.with(this).load(R.mipmap.paixu02).into(iv_search_goods_list_sale_count);
        isCountDown = false;
    }


    private void initRecyclerview() {
        linearLayoutManager = new LinearLayoutManager(this);
        rv_search_goods_list.setLayoutManager(linearLayoutManager);
        // The adapter gets the current list object and the isFirst value at the moment it is
        // built.
        productListAdapter = new ProductListAdapter(this, productListBeanList, isFirst);
        rv_search_goods_list.setAdapter(productListAdapter);

        //设置监听器
        setListener1();
    }

    private void getData(int page, int count, String name) {
        Map<String, Object> map = new HashMap<>();
        // All parameters are sent as strings. A null name becomes "null" through string
        // concatenation.
        map.put("name", name + "");
        map.put("pageIndex", page + "");
        map.put("pageSize", count + "");
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/product/queryByProductLike", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, final String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                // On failure the loading indicator is stopped and the message is shown as a toast.
                // The list, page and adapter are left as they were.
                pullLayout.loadingComplete();
                ToastUtil.showToast(msg, SearchGoodsListActivity.this);
            }

            @Override
            public void onSuccess(int code, final String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                // The indicator is stopped here on every reply, whatever its codes, and again
                // inside the UI runnable after a parse that succeeds.
                pullLayout.loadingComplete();
                // Only transport code 0 with body code 10000 counts as success; any other result
                // leaves the list unchanged.
                if (code == 0) {
                    SearchGoodsListDataBean searchGoodsListDataBean = JSONObject.parseObject(msg, SearchGoodsListDataBean.class);
                    if (searchGoodsListDataBean != null && searchGoodsListDataBean.getCode()==10000) {
                        final SearchGoodsListDataBean.DataBean dataBean = searchGoodsListDataBean.getData();
                        if (dataBean != null) {
                            if (dataBean.getTotal() > 0) {
                                isFirst = false;
                            }
                            List<SearchGoodsListDataBean.DataBean.RowsBean> rowsBeanList = dataBean.getRows();
                            // Rows are appended to whatever the list already holds. During
                            // load-more that is the earlier pages, and after initData1 it is an
                            // empty list.
                            for (int i = 0; i < rowsBeanList.size(); i++) {
                                ProductListBean productListBean = new ProductListBean();
                                productListBean.setGoods_name(rowsBeanList.get(i).getName());
                                productListBean.setGoods_price(rowsBeanList.get(i).getPrice());
                                productListBean.setPromotionPrice(rowsBeanList.get(i).getPromotionPrice());
                                productListBean.setSale_count(rowsBeanList.get(i).getSale());
                                productListBean.setStock_count(rowsBeanList.get(i).getStock());
                                productListBean.setGoods_pic(rowsBeanList.get(i).getPic());
                                productListBean.setId(rowsBeanList.get(i).getId());

                                productListBeanList.add(productListBean);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // After appending, the whole list is re-sorted by whichever
                                    // arrow is visible, in the direction its flag records. For
                                    // example, when isCountDown is true the ascending sales order
                                    // is applied again, so new rows fit into the current order.
                                    if (iv_search_goods_list_sale_count.getVisibility() == View.VISIBLE) {
                                        if (isCountDown) {
                                            sortByCountUp();
                                        } else {
                                            sortByCountDown();
                                        }
                                    }

                                    if (iv_search_goods_list_price.getVisibility() == View.VISIBLE) {
                                        if (isPriceDown) {
                                            sortByPriceUp();
                                        } else {
                                            sortByPriceDown();
                                        }
                                    }

                                    pullLayout.loadingComplete();
                                    tv_search_goods_list_numtext.setText(dataBean.getTotal() + "");
                                    // The "no more" toast appears once page-1 full pages already
                                    // cover the total. With total 25 and count 10, page 3 gives
                                    // 25<=20, so no toast, while page 4 gives 25<=30, so it shows.
                                    // With total 20, the toast already appears for page 3.
                                    if (dataBean.getTotal() > 0 && dataBean.getTotal() <= (count * (page - 1))) {
                                        ToastUtil.showToast("没有更多了", SearchGoodsListActivity.this);
                                    }
                                }
                            });

                        } else {
                            // Missing data still reaches the runnable below, so the adapter is
                            // built or refreshed with the list as it stands.
                            isFirst = true;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Rebuilding also calls setListener1 again, so after each
                                // non-load-more success, or the first success after a failed
                                // first load, the adapter and its listeners are recreated before
                                // notifying.
                                if (!isLoadMore || productListAdapter == null) {
                                    initRecyclerview();
                                }
                                productListAdapter.notifyDataSetChanged();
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
     * Wires the back arrow, both sort buttons and item taps. It is called from initRecyclerview,
     * so it runs again each time the adapter is rebuilt.
     */
    private void setListener1() {

        titleview_search_goods_list.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
            }
        });

        rb_search_goods_list_sale_count.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A checked sort button shows its arrow and unchecks the other button, whose
                    // own listener then hides that button's arrow, so at most one arrow is
                    // visible.
                    iv_search_goods_list_sale_count.setVisibility(View.VISIBLE);
                    rb_search_goods_list_price.setChecked(false);
                } else {
                    iv_search_goods_list_sale_count.setVisibility(View.INVISIBLE);
                }
            }
        });

        rb_search_goods_list_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iv_search_goods_list_price.setVisibility(View.VISIBLE);
                    rb_search_goods_list_sale_count.setChecked(false);
                } else {
                    iv_search_goods_list_price.setVisibility(View.INVISIBLE);
                }
            }
        });


        rb_search_goods_list_sale_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCountDown) {
                    Glide.with(SearchGoodsListActivity.this).load(R.mipmap.paixu02).into(iv_search_goods_list_sale_count);
                    isCountDown = false;
                    // Switching to sales resets the price flag, so the next price click starts
                    // with price descending. The price handler does the same for sales.
                    isPriceDown = true;
                    sortByCountDown();
                    productListAdapter.notifyDataSetChanged();
                } else {
                    Glide.with(SearchGoodsListActivity.this).load(R.mipmap.paixu01).into(iv_search_goods_list_sale_count);
                    isCountDown = true;
                    sortByCountUp();
                    productListAdapter.notifyDataSetChanged();
                }
            }
        });

        rb_search_goods_list_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPriceDown) {
                    Glide.with(SearchGoodsListActivity.this).load(R.mipmap.paixu02).into(iv_search_goods_list_price);
                    isPriceDown = false;
                    isCountDown = true;
                    sortByPriceDown();
                    productListAdapter.notifyDataSetChanged();
                } else {
                    Glide.with(SearchGoodsListActivity.this).load(R.mipmap.paixu01).into(iv_search_goods_list_price);
                    isPriceDown = true;
                    sortByPriceUp();
                    productListAdapter.notifyDataSetChanged();
                }
            }
        });

        productListAdapter.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(View view, int position, int goods_id) {

                Intent intent = new Intent(SearchGoodsListActivity.this, GoodsDetailActivity.class);
                // The tapped product's id is passed on as "goods_id".
                intent.putExtra("goods_id", goods_id);
                startActivity(intent);


            }
        });


    }


    private void sortByCountUp() {

        Collections.sort(productListBeanList, new Comparator<ProductListBean>() {
            @Override
            public int compare(ProductListBean lhs, ProductListBean rhs) {
                // Ascending by sales count, with ties broken by price ascending using the sign of
                // the BigDecimalManager.subtractionDouble result. For example, sales 5 against 3
                // gives flag 2, which returns 1, so the lhs item sorts after the other.
                int flag = lhs.getSale_count() - rhs.getSale_count();
                if (flag == 0) {
                    double v = BigDecimalManager.subtractionDouble(lhs.getGoods_price(), rhs.getGoods_price());
                    return v > 0 ? 1 : (v < 0 ? -1 : 0);
                } else {
                    return flag > 0 ? 1 : -1;
                }
            }
        });
    }

    private void sortByCountDown() {

        // The exact reverse of sortByCountUp: higher sales first, and among equal sales the higher
        // price first.
        Collections.sort(productListBeanList, new Comparator<ProductListBean>() {
            @Override
            public int compare(ProductListBean lhs, ProductListBean rhs) {
                int flag = lhs.getSale_count() - rhs.getSale_count();
                if (flag == 0) {
                    double v = BigDecimalManager.subtractionDouble(lhs.getGoods_price(), rhs.getGoods_price());
                    return v > 0 ? -1 : (v < 0 ? 1 : 0);
                } else {
                    return flag > 0 ? -1 : 1;
                }

            }
        });
    }

    private void sortByPriceUp() {

        // Ascending by price, with ties broken by sales count ascending. For example, prices 9.5
        // against 12 give a negative difference, which returns -1, so the lhs item comes first.
        Collections.sort(productListBeanList, new Comparator<ProductListBean>() {
            @Override
            public int compare(ProductListBean lhs, ProductListBean rhs) {

                int flag = lhs.getSale_count() - rhs.getSale_count();
                double v = BigDecimalManager.subtractionDouble(lhs.getGoods_price(), rhs.getGoods_price());
                if (v == 0) {
                    return flag > 0 ? 1 : (flag < 0 ? -1 : 0);
                } else {
                    return v > 0 ? 1 : -1;
                }

            }
        });
    }

    private void sortByPriceDown() {

        // The exact reverse of sortByPriceUp: higher price first, and among equal prices the
        // higher sales count first.
        Collections.sort(productListBeanList, new Comparator<ProductListBean>() {
            @Override
            public int compare(ProductListBean lhs, ProductListBean rhs) {
                int flag = lhs.getSale_count() - rhs.getSale_count();
                double v = BigDecimalManager.subtractionDouble(lhs.getGoods_price(), rhs.getGoods_price());
                if (v == 0) {
                    return flag > 0 ? -1 : (flag < 0 ? 1 : 0);
                } else {
                    return v > 0 ? -1 : 1;
                }

            }
        });
    }

    /**
     * 下拉刷新  上推加载
     */
    private void initRefresh() {
        /**设置上拉下拉刷新*/
        if (pullLayout == null) {
            // Without the pull layout neither pull gesture is wired.
            return;
        }

        pullLayout.addRefreshListener(new IRefreshListener() {
            @Override
            public void onBeforeRefresh() {
                ToastUtil.showToast("亲，还没到刷新条件哦~", SearchGoodsListActivity.this);
            }

            @Override
            public void onCanRefresh() {

            }

            @Override
            public void onRefreshBegin() {
                // 1 秒后重新加载第一页并重置刷新头
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing load-more mode means the fresh first page rebuilds the adapter.
                        // refreshComplete runs right after the request is sent, not after its
                        // reply.
                        isLoadMore = false;
                        initData1(name);
                        pullLayout.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onRefreshComplete() {

            }

            @Override
            public void onUIPositionChanged(int id, int height, int total) {

            }

        });

        pullLayout.addLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onBeforeLoad() {
                ToastUtil.showToast("亲，还没到加载条件哦~", SearchGoodsListActivity.this);
            }

            @Override
            public void onCanLoadMore() {

            }

            @Override
            public void onLoadMoreBegin() {
                // 1 秒后加载下一页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more mode is set before the request, so its reply appends to the
                        // existing adapter. The page size is kept at 10, and the page advances
                        // before the fetch.
                        isLoadMore = true;
                        count = 10;
                        page++;
                        getData(page, count, name);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMoreComplete() {
                ToastUtil.showToast("亲，加载完成了哦~", SearchGoodsListActivity.this);
            }

            @Override
            public void onUIPositionChanged(int id, int height, int total) {

            }

        });

        pullLayout.setOnCheckHandler(new PullLayoutOption.OnCheckHandler() {
            @Override
            public boolean canUpTpDown() {//列表已到顶部时才允许下拉刷新
                // canScrollVertically(-1) being false means the list is already at its top, so a
                // pull-down starts a refresh only there.
                return !rv_search_goods_list.canScrollVertically(-1);
            }

            @Override
            public boolean canDownToUp() {//列表已到底部时才允许上推加载
                // Likewise, a pull-up loads more only when the list cannot scroll further down.
                return !rv_search_goods_list.canScrollVertically(1);
            }
        });
    }


    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press of Delete is swallowed here, while Back always closes the screen. Other
        // keys return false and are left unhandled.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

}
