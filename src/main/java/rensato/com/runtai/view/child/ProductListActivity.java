/*
 * Lists the products of a brand or product type a page at a time, with pull-down to reload from
 * page 1 and pull-up to append the next page. Each reply's rows are appended to
 * productListBeanList and the whole list is re-sorted by the checked sort button. The adapter is
 * then either rebuilt (fresh load) or only notified (isLoadMore). Sorting runs on the client over
 * the rows loaded so far, so rows from later pages can land anywhere. page, count, isLoadMore and
 * the sort flags are shared by the pull callbacks, the sort buttons and the network callback.
 */
package rensato.com.runtai.view.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

/**
 * 品牌（type=1，brand_id）或分类（type=2，type_id）下的商品列表，标题为 brand_name；
 * 分页加载，可按销量或价格排序（与搜索结果页相同，对已加载的行排序），点击进入商品详情
 */
public class ProductListActivity extends BaseActivity {

    private CustomTitleView titleview_product_list;
    private PullLayout pullLayout;
    private RecyclerView rv_product_list;
    private TextView tv_product_list_numtext;
    private RadioButton rb_product_list_sale_count, rb_product_list_price;
    private ImageView iv_product_list_sale_count, iv_product_list_price;

    /**
     * 2 means product type; any other value is treated as a brand, both here and in getData's
     * parameters.
     */
    private int type;
    private int id;
    /**
     * 1-based page index. refresh resets it to 1, and each pull-up advances it before requesting.
     */
    private int page = 1;
    /**
     * Page size, set to 10 before every request.
     */
    private int count = 10;
    /** 为 true 时下次点击销量按降序排，当前为升序；isPriceDown 同理 */
    private boolean isCountDown = true;
    private boolean isPriceDown = true;
    /**
     * Becomes false once any reply reports a total above 0 and is never set back. It is read only
     * when a new adapter is built.
     */
    private boolean isFirst = true;
    /** true：加载下一页，只通知已有的adapter；false：重建列表 */
    private boolean isLoadMore = false;

    private ProductListAdapter productListAdapter;
    private List<ProductListBean> productListBeanList = new ArrayList<>();

    @Override
    protected int initLayout() {
        return R.layout.activity_product_list;
    }

    @Override
    protected void initView() {
        titleview_product_list = (CustomTitleView) findViewById(R.id.titleview_product_list);
        pullLayout = (PullLayout) findViewById(R.id.pullLayout_product_list);
        rv_product_list = (RecyclerView) findViewById(R.id.rv_product_list);
        tv_product_list_numtext = (TextView) findViewById(R.id.tv_product_list_numtext);
        rb_product_list_sale_count = (RadioButton) findViewById(R.id.rb_product_list_sale_count);
        rb_product_list_price = (RadioButton) findViewById(R.id.rb_product_list_price);
        iv_product_list_sale_count = (ImageView) findViewById(R.id.iv_product_list_sale_count);
        iv_product_list_price = (ImageView) findViewById(R.id.iv_product_list_price);

        titleview_product_list.setNormalTitle(false, this, R.color.white);
        // type 1：品牌，type 2：分类；brand_name 是品牌名或分类名
        type = getIntent().getIntExtra("type", 1);
        // type_id is read only for type 2, otherwise brand_id; a missing extra gives 0.
        id = type == 2 ? getIntent().getIntExtra("type_id", 0) : getIntent().getIntExtra("brand_id", 0);
        String title = getIntent().getStringExtra("brand_name");
        // Falls back to a fixed title when brand_name is absent.
        titleview_product_list.setTitleText(title == null ? "商品列表" : title);

        rv_product_list.setLayoutManager(new LinearLayoutManager(this));
        initRefresh();
        initSort();
    }

    private void initSort() {
        rb_product_list_sale_count.setChecked(true);
        rb_product_list_price.setChecked(false);
        iv_product_list_price.setVisibility(View.INVISIBLE);
        // The sales button starts checked with its arrow shown, and the price arrow is hidden.
        Glide.with(this).load(R.mipmap.paixu02).into(iv_product_list_sale_count);
        // 默认按销量降序
        isCountDown = false;
    }

    @Override
    protected void initData() {
        refresh();
    }

    /** 从第一页重新加载 */
    private void refresh() {
        // isLoadMore false makes the reply rebuild the adapter. The list is cleared before
        // sending, so after the reply it holds only page 1.
        isLoadMore = false;
        page = 1;
        count = 10;
        productListBeanList.clear();
        getData(page, count);
    }

    /**
     * The page and count parameters shadow the fields; the reply handling below reads these
     * captured values.
     */
    private void getData(final int page, final int count) {
        Map<String, Object> map = new HashMap<>();
        if (type == 2) {
            map.put("productTypeId", id + "");
        } else {
            map.put("brandId", id + "");
        }
        map.put("pageIndex", page + "");
        map.put("pageSize", count + "");
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/product/queryProductList", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e(TAG, "code1:" + code + ",msg:" + msg);
                pullLayout.loadingComplete();
                ToastUtil.showToast(msg, ProductListActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e(TAG, "code2:" + code + ",msg:" + msg);
                // Called on success and failure alike, so the pull layout leaves its loading state
                // whatever the outcome.
                pullLayout.loadingComplete();
                if (code != 0) {
                    ToastUtil.showToast("网络请求失败", ProductListActivity.this);
                    return;
                }
                SearchGoodsListDataBean productListDataBean = JSONObject.parseObject(msg, SearchGoodsListDataBean.class);
                // Only a body with code 10000 and non-null data is used; otherwise msg or a
                // generic error is toasted and the list is left as it was.
                if (productListDataBean == null || productListDataBean.getCode() != 10000 || productListDataBean.getData() == null) {
                    ToastUtil.showToast(productListDataBean == null ? "服务器返回错误" : productListDataBean.getMsg(), ProductListActivity.this);
                    return;
                }
                SearchGoodsListDataBean.DataBean dataBean = productListDataBean.getData();
                if (dataBean.getTotal() > 0) {
                    isFirst = false;
                }
                if (dataBean.getRows() != null) {
                    for (SearchGoodsListDataBean.DataBean.RowsBean row : dataBean.getRows()) {
                        // Each server row is copied into a ProductListBean, with price, promotion
                        // price, sales, stock and picture keeping their server values.
                        ProductListBean productListBean = new ProductListBean();
                        productListBean.setId(row.getId());
                        productListBean.setGoods_name(row.getName());
                        productListBean.setGoods_price(row.getPrice());
                        productListBean.setPromotionPrice(row.getPromotionPrice());
                        productListBean.setSale_count(row.getSale());
                        productListBean.setStock_count(row.getStock());
                        productListBean.setGoods_pic(row.getPic());
                        productListBeanList.add(productListBean);
                    }
                }
                // 新加载的行按当前选中的排序方式重新排序
                if (rb_product_list_sale_count.isChecked()) {
                    sortByCount(isCountDown);
                } else if (rb_product_list_price.isChecked()) {
                    sortByPrice(isPriceDown);
                }
                tv_product_list_numtext.setText(dataBean.getTotal() + "");
                // Shows the no-more toast once the requested page starts past the total. Example
                // with count 10 and total 25: page 3 (rows 21 to 30) passes, while page 4 gives 25
                // <= 30 and toasts. A total of 0 never toasts.
                if (dataBean.getTotal() > 0 && dataBean.getTotal() <= count * (page - 1)) {
                    ToastUtil.showToast("没有更多了", ProductListActivity.this);
                }
                // Rebuilds on a fresh load or when no adapter exists yet. A load-more only
                // notifies the existing adapter, which was built on this same list.
                if (!isLoadMore || productListAdapter == null) {
                    initRecyclerview();
                }
                productListAdapter.notifyDataSetChanged();
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }
        });
    }

    private void initRecyclerview() {
        // isFirst is passed at construction, so a later change reaches only adapters built
        // afterwards.
        productListAdapter = new ProductListAdapter(this, productListBeanList, isFirst);
        rv_product_list.setAdapter(productListAdapter);
        productListAdapter.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(View view, int position, int goods_id) {
                Intent intent = new Intent(ProductListActivity.this, GoodsDetailActivity.class);
                // The clicked row's id is forwarded under goods_id, the extra GoodsDetailActivity
                // reads.
                intent.putExtra("goods_id", goods_id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setListener() {
        titleview_product_list.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
            }
        });

        // 两个排序按钮互斥，只显示选中那个的箭头
        rb_product_list_sale_count.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iv_product_list_sale_count.setVisibility(View.VISIBLE);
                    // Unchecking the other button fires its own listener, which hides its arrow.
                    rb_product_list_price.setChecked(false);
                } else {
                    iv_product_list_sale_count.setVisibility(View.INVISIBLE);
                }
            }
        });
        rb_product_list_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iv_product_list_price.setVisibility(View.VISIBLE);
                    rb_product_list_sale_count.setChecked(false);
                } else {
                    iv_product_list_price.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 每次点击切换升降序；切到另一种排序时从降序开始
        rb_product_list_sale_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is already checked here, since CompoundButton toggles before calling
                // the click listener. The icon is chosen from the flag before it flips. Example:
                // with isCountDown true, paixu02 loads, the flag flips to false and the list sorts
                // descending; the next click loads paixu01 and sorts ascending.
                Glide.with(ProductListActivity.this).load(isCountDown ? R.mipmap.paixu02 : R.mipmap.paixu01).into(iv_product_list_sale_count);
                isCountDown = !isCountDown;
                isPriceDown = true;
                sortByCount(isCountDown);
                notifyList();
            }
        });
        rb_product_list_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip as the sales button: the icon comes from the old flag and the sort
                // uses the new one.
                Glide.with(ProductListActivity.this).load(isPriceDown ? R.mipmap.paixu02 : R.mipmap.paixu01).into(iv_product_list_price);
                isPriceDown = !isPriceDown;
                isCountDown = true;
                sortByPrice(isPriceDown);
                notifyList();
            }
        });
    }

    /**
     * Sort clicks made before the first reply find no adapter, so nothing is notified.
     */
    private void notifyList() {
        if (productListAdapter != null) {
            productListAdapter.notifyDataSetChanged();
        }
    }

    /** 按销量排序，销量相同按价格；up 为 true 升序，否则降序 */
    private void sortByCount(final boolean up) {
        Collections.sort(productListBeanList, new Comparator<ProductListBean>() {
            @Override
            public int compare(ProductListBean lhs, ProductListBean rhs) {
                // Sales count decides first, and ties fall back to the sign of the goods_price
                // difference. Example: sales 5 against 3 gives 1, and with up false the result is
                // -1, so the 5 comes first.
                int flag = Integer.compare(lhs.getSale_count(), rhs.getSale_count());
                if (flag == 0) {
                    // The difference from BigDecimalManager is compared with 0 to get -1, 0 or 1.
                    flag = Double.compare(BigDecimalManager.subtractionDouble(lhs.getGoods_price(), rhs.getGoods_price()), 0);
                }
                return up ? flag : -flag;
            }
        });
    }

    /** 按价格排序，价格相同按销量；up 为 true 升序，否则降序 */
    private void sortByPrice(final boolean up) {
        Collections.sort(productListBeanList, new Comparator<ProductListBean>() {
            @Override
            public int compare(ProductListBean lhs, ProductListBean rhs) {
                // Uses goods_price; promotionPrice plays no part in either sort.
                int flag = Double.compare(BigDecimalManager.subtractionDouble(lhs.getGoods_price(), rhs.getGoods_price()), 0);
                if (flag == 0) {
                    flag = Integer.compare(lhs.getSale_count(), rhs.getSale_count());
                }
                return up ? flag : -flag;
            }
        });
    }

    /**
     * 下拉刷新  上推加载
     */
    private void initRefresh() {
        pullLayout.addRefreshListener(new IRefreshListener() {
            @Override
            public void onBeforeRefresh() {
                ToastUtil.showToast("亲，还没到刷新条件哦~", ProductListActivity.this);
            }

            @Override
            public void onCanRefresh() {

            }

            @Override
            public void onRefreshBegin() {
                // 1 秒后重新加载第一页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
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

        // Of the pull-up callbacks, only onLoadMoreBegin starts work; the other hooks toast or do
        // nothing.
        pullLayout.addLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onBeforeLoad() {
                ToastUtil.showToast("亲，还没到加载条件哦~", ProductListActivity.this);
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
                        // isLoadMore is set before the request so the reply appends through the
                        // existing adapter instead of rebuilding it. page moves on before the
                        // request is sent.
                        isLoadMore = true;
                        count = 10;
                        page++;
                        getData(page, count);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMoreComplete() {
                ToastUtil.showToast("亲，加载完成了哦~", ProductListActivity.this);
            }

            @Override
            public void onUIPositionChanged(int id, int height, int total) {

            }
        });

        pullLayout.setOnCheckHandler(new PullLayoutOption.OnCheckHandler() {
            @Override
            public boolean canUpTpDown() {//列表已到顶部时才允许下拉刷新
                return !rv_product_list.canScrollVertically(-1);
            }

            @Override
            public boolean canDownToUp() {//列表已到底部时才允许上推加载
                return !rv_product_list.canScrollVertically(1);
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
