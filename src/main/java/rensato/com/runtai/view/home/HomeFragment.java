/*
 * Builds the shop's home screen from three POST requests: banner activities, recommended brands
 * and a paged grid of recommended products. Each success callback parses the JSON with fastjson
 * and goes on only when the callback code is 0 and the body code is 10000. It then refills a field
 * list and hands view work to runOnUiThread. initView looks up views and wires the pull layout and
 * click listeners, and initData starts all three loads. A pull-down refresh repeats those loads
 * after a one-second delay, while a pull-up raises page and appends the next product page to the
 * same grid list.
 */
package rensato.com.runtai.view.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import fanjh.mine.pulllayout.ILoadMoreListener;
import fanjh.mine.pulllayout.IRefreshListener;
import fanjh.mine.pulllayout.PullLayout;
import fanjh.mine.pulllayout.PullLayoutOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseFragment;
import rensato.com.runtai.view.child.GoodsDetailActivity;
import rensato.com.runtai.view.child.ProductListActivity;
import rensato.com.runtai.view.child.SearchActivity;
import rensato.com.runtai.view.customview.ScrollInterceptScrollView;
import rensato.com.runtai.view.home.adapters.GridViewRecycl_Adapter;
import rensato.com.runtai.view.home.adapters.GridViewRecyclerAdapter;
import rensato.com.runtai.view.home.bean.ActivityListBean;
import rensato.com.runtai.view.home.bean.RecommendBrandBean;
import rensato.com.runtai.view.home.bean.RecommendBrandListBean;
import rensato.com.runtai.view.home.bean.RecommendGoodsListBean;

/*
* 首页fragment
* */
public class HomeFragment extends BaseFragment {
    private PullLayout pullLayout;
    private TextView tv_home_search;
    private RelativeLayout rl_home_recommend_brand_bigPic;
    private Banner banner;
    /**
     * Banner entries from the last accepted activity-list answer; banner clicks index into it.
     */
    private List<ActivityListBean.DataBean> data;
    private RecyclerView recyclerView_home_recommend_brand;
    /**
     * Banner picture URLs, one per entry of data and in the same order, handed to the banner.
     */
    private ArrayList<String> imageUrls;
    private ScrollInterceptScrollView scrollView;
    private GridViewRecycl_Adapter gridViewRecyclAdapter;
    private RecyclerView rv_home_brandList;
    private GridViewRecyclerAdapter gridViewRecyclerAdapter;
    private RecommendBrandListBean recommendBrandListBean;
    /**
     * Recommended brands; the first one's big picture fills the header layout and the whole list
     * feeds the horizontal brand list.
     */
    private List<RecommendBrandListBean.DataBean> dataBeanList;
    /**
     * Product page last requested, starting at 1; initRecyclerview resets it and each pull-up
     * raises it by one.
     */
    private int page = 1;
    /**
     * Page size sent with each product request; every assignment sets it to 10.
     */
    private int count = 10;
    /**
     * Product cards gathered across every page loaded since the last reset, read by the grid
     * adapter and its click handler.
     */
    private List<RecommendBrandBean> recommendBrandBeens;

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initData() {
        // The three loads are independent: none of them reads another's result, so they can be
        // started in any order.
        initBannerData();
        initBrandData();
        initRecyclerview();//初始化grideviewRecycleview
    }

    //滚动到顶部
    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this fragment puts the scroll view back at its top.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGrey(false);
    }

    private void initBrandData() {
        OkHttp3Utils.getInstance(mActivity).doPost("https://mall-host.example/mall/activity/queryRecommendBrand", null, null, new OkHttp3Utils.NetCallback() {

            @Override
            public void onFailure(int code, String msg) {
                Log.e("home_tag", "code1:" + code + "msg:" + msg);
                ToastUtil.showToast(msg, mActivity);
            }

            @Override
            public void onSuccess(int code, String result) {
                Log.e("home_tag", "code2:" + code + "msg:" + result);
                // Only a callback code of 0 and a body code of 10000 lead on; any other answer
                // leaves the old brand list and views as they were.
                if (code == 0) {
                    recommendBrandListBean = JSONObject.parseObject(result, RecommendBrandListBean.class);
                    if (recommendBrandListBean.getCode() == 10000) {
                        // The existing list is cleared and reused rather than replaced, so a
                        // refresh drops the old brands before the new ones are added.
                        if (dataBeanList != null) {
                            dataBeanList.clear();
                        } else {
                            dataBeanList = new ArrayList<>();
                        }
                        for (int i = 0; i < recommendBrandListBean.getData().size(); i++) {
                            RecommendBrandListBean.DataBean dataBean = recommendBrandListBean.getData().get(i);
                            dataBeanList.add(dataBean);
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty brand answer sets no header picture and builds no brand
                                // list.
                                if (dataBeanList != null && dataBeanList.size() > 0) {
                                    // The first brand's big picture is loaded by show and set as
                                    // the header layout's background.
                                    show(mActivity, rl_home_recommend_brand_bigPic, dataBeanList.get(0).getBigPic());//默认首个牌子策划显示
                                    initBrandList();//推荐列表
                                }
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

    private void initBannerData() {
        // Clearing before the request keeps a refresh from stacking new URLs after the old ones.
        if (imageUrls != null) {
            imageUrls.clear();
        } else {
            imageUrls = new ArrayList<>();
        }
        OkHttp3Utils.getInstance(mActivity).doPost("https://mall-host.example/mall/activity/queryList", null, null, new OkHttp3Utils.NetCallback() {

            @Override
            public void onFailure(int code, String msg) {
                Log.e("home_tag", "code1:" + code + "msg:" + msg);
                ToastUtil.showToast(msg, mActivity);
            }

            @Override
            public void onSuccess(int code, String result) {
                Log.e("home_tag", "code2:" + code + "msg:" + result);
                if (code == 0) {
                    ActivityListBean activityListBean = JSONObject.parseObject(result, ActivityListBean.class);
                    if (activityListBean.getCode() == 10000) {
                        data = activityListBean.getData();
                        // One URL is added per activity at the same index, so a banner position
                        // can be mapped back to data.
                        for (int i = 0; i < data.size(); i++) {
                            String picUrl = data.get(i).getPicUrl();
                            imageUrls.add(picUrl);
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The banner is configured only after the URLs have arrived, since
                                // setImages needs the filled list.
                                initBanner();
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

    private void initBanner() {
        // Reconfigures and restarts the banner on each accepted load, using MyLoader for images,
        // three seconds between pages and auto-play on.
        banner.setBannerStyle(1);
        banner.setImageLoader(new MyLoader());
        banner.setImages(imageUrls);
        banner.setBannerAnimation(Transformer.Default);
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(6).start();
    }

    @Override
    protected void initView() {
        // Views are found through the host activity's hierarchy via mActivity, not through a root
        // view of this fragment.
        banner = (Banner) mActivity.findViewById(R.id.banner);
        pullLayout = (PullLayout) mActivity.findViewById(R.id.pullLayout_home);
        scrollView = (ScrollInterceptScrollView) mActivity.findViewById(R.id.scrollView_home);
        recyclerView_home_recommend_brand = (RecyclerView) mActivity.findViewById(R.id.recyclerView_home_recommend_brand);
        rv_home_brandList = (RecyclerView) mActivity.findViewById(R.id.rv_home_brandList);
        rl_home_recommend_brand_bigPic = (RelativeLayout) mActivity.findViewById(R.id.rl_home_recommend_brand_bigPic);
        tv_home_search = (TextView) mActivity.findViewById(R.id.tv_home_search);
        // initRefresh returns without adding listeners when the pull layout was not found.
        initRefresh();//刷新
        setListener();//设置监听
    }

    /*
   * 设置推荐品牌列表
   * */
    private void initBrandList() {
        // A new horizontal list and adapter over dataBeanList are built each time brand data is
        // accepted.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv_home_brandList.setLayoutManager(linearLayoutManager);
        gridViewRecyclerAdapter = new GridViewRecyclerAdapter(dataBeanList, getContext());
        rv_home_brandList.setAdapter(gridViewRecyclerAdapter);
        gridViewRecyclerAdapter.setOnItemClickRecyclerView(new GridViewRecyclerAdapter.OnItemClickRecyclerView() {
            @Override
            public void onItemClick(int position) {
                // Guards against a tap arriving while the brand list is empty.
                if (dataBeanList != null && dataBeanList.size() > 0) {
                    RecommendBrandListBean.DataBean dataBean = dataBeanList.get(position);
                    Intent intent = new Intent(mActivity, ProductListActivity.class);
                    // Passes a type extra of 1 together with the tapped brand's name and id to the
                    // product list screen.
                    intent.putExtra("type", 1);
                    intent.putExtra("brand_name", dataBean.getName());
                    intent.putExtra("brand_id", dataBean.getBrandId());
                    startActivity(intent);
                }
            }
        });
    }

    private void setListener() {
        //广告点击事件
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(mActivity, BannerDetailActivity.class);
                // The banner position is shifted down by one before indexing, so position 1 reads
                // data's first entry.
                intent.putExtra("banner_detail_url", data.get(position - 1).getActivityContentUrl());
                intent.putExtra("name", data.get(position - 1).getName());
                mActivity.startActivity(intent);
            }
        });
        //搜索
        tv_home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                mActivity.startActivity(intent);
            }
        });
    }

    /*
    * 初始化Recycleview
    * */
    private void initRecyclerview() {
        // Resetting page to 1 and emptying the card list makes a refresh restart the grid from the
        // first page.
        page = 1;
        count = 10;
        if (recommendBrandBeens != null) {
            recommendBrandBeens.clear();
        } else {
            recommendBrandBeens = new ArrayList<>();
        }
        // Products are laid out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView_home_recommend_brand.setLayoutManager(gridLayoutManager);
        // When its answer arrives, getData appends to recommendBrandBeens and calls
        // notifyDataSetChanged on whatever adapter gridViewRecyclAdapter holds at that moment.
        getData(page, count);//获取网络数据
        gridViewRecyclAdapter = new GridViewRecycl_Adapter(recommendBrandBeens, getContext());
        recyclerView_home_recommend_brand.setAdapter(gridViewRecyclAdapter);
        gridViewRecyclAdapter.setOnSeckillRecyclerView(new GridViewRecycl_Adapter.OnSeckillRecyclerView() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
                // Opens the detail screen for the tapped card's product id.
                intent.putExtra("goods_id", recommendBrandBeens.get(position).getId());
                startActivity(intent);
            }
        });
        gridViewRecyclAdapter.notifyDataSetChanged();
    }

    /**
     * The parameters shadow the page and count fields, so the callbacks below see the values of
     * this call, sent as the strings pageIndex and pageSize.
     */
    private void getData(final int page, final int count) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageIndex", String.valueOf(page));
        map.put("pageSize", String.valueOf(count));
        OkHttp3Utils.getInstance(mActivity).doPost("https://mall-host.example/mall/activity/queryRecommendProduct", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, final String msg) {
                Log.e("home_tag", "code1:" + code + "msg:" + msg);
                // A failed request also ends the pull-up's loading state, so the layout does not
                // stay in it.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pullLayout.loadingComplete();
                        ToastUtil.showToast(msg, mActivity);
                    }
                });
            }

            @Override
            public void onSuccess(int code, String result) {
                Log.e("home_tag", "code2:" + code + "msg:" + result);
                // Any answer ends the pull-up's loading, as a failure does.
                pullLayout.loadingComplete();
                if (code == 0) {
                    final RecommendGoodsListBean recommendrGoodsListBean = JSONObject.parseObject(result, RecommendGoodsListBean.class);
                    if (recommendrGoodsListBean.getCode() == 10000) {

                        // Each row becomes a RecommendBrandBean appended to the shared list, so
                        // pages pile up rather than replace each other.
                        List<RecommendGoodsListBean.DataBean.RowsBean> rows = recommendrGoodsListBean.getData().getRows();
                        for (int i = 0; i < rows.size(); i++) {
                            RecommendBrandBean recommendBrandBean = new RecommendBrandBean();
                            recommendBrandBean.setProduct_name(rows.get(i).getName());
                            recommendBrandBean.setImageUrl(rows.get(i).getPic());
                            recommendBrandBean.setPrice(rows.get(i).getPrice());
                            recommendBrandBean.setPromotionPrice(rows.get(i).getPromotionPrice());
                            recommendBrandBean.setSale_count(rows.get(i).getSale());
                            recommendBrandBean.setId(rows.get(i).getId());
                            recommendBrandBeens.add(recommendBrandBean);
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gridViewRecyclAdapter.notifyDataSetChanged();
                                pullLayout.loadingComplete();
                                // With count 10 and page 3 the bound is 10 × 2 = 20, so a total of
                                // 20 shows the no-more toast; on page 1 the bound is 0, so the
                                // toast appears only when the total is 0.
                                if (recommendrGoodsListBean.getData().getTotal() <= count * (page - 1)) {
                                    ToastUtil.showToast("没有更多了", mActivity);
                                }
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

    private void initRefresh() {
        // Nothing is wired when the pull layout is missing from the activity's views.
        if (pullLayout == null) {
            return;
        }
        pullLayout.addRefreshListener(new IRefreshListener() {
            @Override
            public void onBeforeRefresh() {
                ToastUtil.showToast("亲，还没到刷新条件哦~", mActivity);
            }

            @Override
            public void onRefreshBegin() {
                // After one second all three loads are started again, and refreshComplete is
                // called as soon as they are started, before any answer has come back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initBannerData();//banner
                        initBrandData();//show pic
                        initRecyclerview();//精品推荐
                        pullLayout.refreshComplete();
                    }
                }, 1000l);
            }

            @Override
            public void onCanRefresh() {
            }

            @Override
            public void onRefreshComplete() {
            }

            @Override
            public void onUIPositionChanged(int id, int oldValue, int newValue) {
            }
        });

        pullLayout.addLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onBeforeLoad() {
                ToastUtil.showToast("亲，还没到加载条件哦~", mActivity);
            }

            @Override
            public void onLoadMoreBegin() {
                // After one second the page is raised and the next page of 10 is requested;
                // getData's callbacks end the loading state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        count = 10;
                        page++;
                        getData(page, count);
                    }
                }, 1000l);
            }

            @Override
            public void onLoadMoreComplete() {
                ToastUtil.showToast("亲，加载完成了哦~", mActivity);
            }

            @Override
            public void onCanLoadMore() {
            }

            @Override
            public void onUIPositionChanged(int id, int oldValue, int newValue) {
            }
        });

        // Pull gestures are allowed only at the scroll view's edges.
        pullLayout.setOnCheckHandler(new PullLayoutOption.OnCheckHandler() {
            @Override
            public boolean canUpTpDown() {
                // Pull-down is allowed only when the scroll view can no longer scroll up, that is,
                // when it is at its top.
                return !scrollView.canScrollVertically(-1);
            }

            @Override
            public boolean canDownToUp() {
                // Pull-up is allowed only when the scroll view can no longer scroll down, that is,
                // when it is at its bottom.
                return !scrollView.canScrollVertically(1);
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }

    /**
     * Supplies banner pictures: each path is cast to String, matching the URLs in imageUrls, then
     * center-cropped and loaded through Glide as a bitmap without animation.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load((String) path).asBitmap().dontAnimate().into(imageView);
        }
    }

    //显示图片
    public void show(final Context context, final View view, String imageUrl) {
        // Loads into a SimpleTarget and sets the result as the view's background rather than an
        // image, so a layout can show it behind its children; setBackground exists only from API
        // 16, so older devices show nothing.
        Glide.with(context)
                .load(imageUrl).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(resource);
                }
            }
        });
    }
}
