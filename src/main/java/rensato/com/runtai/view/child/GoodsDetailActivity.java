/*
 * Loads one product by the goods_id extra and shows its picture, name and price above two tab
 * pages. Add-to-cart and buy buttons open a spec popup. getData posts the id, and an accepted
 * reply goes to showGoods, which fills the header, builds a new CustomPopupWindow from the whole
 * reply and posts the product to the tab fragments as EventMessage type 2. Until that first reply
 * customPopupWindow is null and both buttons only toast. A result carrying
 * CustomPopupWindow.REQUEST_CODE runs getData again.
 */
package rensato.com.runtai.view.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.child.adapter.MyFragmentPagerAdapter;
import rensato.com.runtai.view.child.bean.GoodsDetailDataBean;
import rensato.com.runtai.view.customview.CustomTitleView;

/**
 * 商品详情（goods_id）：图片、名称、价格（企业会员显示企业价），“图文详情/规格参数”两个tab，
 * 底部“加入购物车”“立即购买”打开规格弹窗
 */
public class GoodsDetailActivity extends BaseActivity {

    private CustomTitleView titleview_goods_detail;
    private ImageView iv_goods_detail_pic;
    private TextView tv_goods_detail_name;
    private TextView tv_goods_detail_price;
    private TextView tv_goods_detail_company_vip;
    private TabLayout tablayout_goods_detail;
    private ViewPagerForScrollView viewpager_goods_detail;
    private Button bt_goods_detail_add_cart;
    private Button bt_goods_detail_buy;

    /**
     * Order matches the tab titles in initTab; measuredCurrentPage picks a page from here by the
     * pager's current index.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private int goods_id;
    /**
     * Set in showGoods before the delayed post. The runnable reads this field when it runs, so it
     * sends the most recently loaded product.
     */
    private GoodsDetailDataBean.DataBean.PmsProductBean pmsProduct;
    /**
     * Null until the first accepted reply, and replaced rather than reused on every reload.
     */
    private CustomPopupWindow customPopupWindow;

    @Override
    protected int initLayout() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected void initView() {
        titleview_goods_detail = findViewById(R.id.titleview_goods_detail);
        iv_goods_detail_pic = findViewById(R.id.iv_goods_detail_pic);
        tv_goods_detail_name = findViewById(R.id.tv_goods_detail_name);
        tv_goods_detail_price = findViewById(R.id.tv_goods_detail_price);
        tv_goods_detail_company_vip = findViewById(R.id.tv_goods_detail_company_vip);
        tablayout_goods_detail = findViewById(R.id.tablayout_goods_detail);
        viewpager_goods_detail = findViewById(R.id.viewpager_goods_detail);
        bt_goods_detail_add_cart = findViewById(R.id.bt_goods_detail_add_cart);
        bt_goods_detail_buy = findViewById(R.id.bt_goods_detail_buy);

        titleview_goods_detail.setNormalTitle(false, this, R.color.white);
        titleview_goods_detail.setTitleText("商品详情");

        // When the extra is missing, 0 is sent as the product id.
        goods_id = getIntent().getIntExtra("goods_id", 0);
        initTab();
    }

    //tablayout 初始化
    private void initTab() {
        String[] title = {"图文详情", "规格参数"};
        mFragments.add(new PicTextDetailFragment());
        mFragments.add(new GoodsParamFragment());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments, title);
        // With two pages, a limit of 1 keeps both fragments alive, so switching tabs never
        // destroys the other page.
        viewpager_goods_detail.setOffscreenPageLimit(1);
        viewpager_goods_detail.setAdapter(adapter);
        tablayout_goods_detail.setupWithViewPager(viewpager_goods_detail);
        tablayout_goods_detail.setTabMode(TabLayout.MODE_FIXED);
        viewpager_goods_detail.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager's height follows the selected page, so it is measured again on every
                // tab change.
                measuredCurrentPage();
            }
        });
    }

    /** 在ScrollView里，ViewPager的高度取当前页内容的高度 */
    private void measuredCurrentPage() {
        // getView is null before a fragment's view exists. instanceof is false for null, so that
        // case is skipped.
        View page = mFragments.get(viewpager_goods_detail.getCurrentItem()).getView();
        if (page instanceof ViewGroup) {
            viewpager_goods_detail.measuredCurrentView((ViewGroup) page);
        }
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        Map<String, Object> map = new HashMap<>();
        // The id travels as a string form field.
        map.put("id", goods_id + "");
        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/product/queryProductDetail", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e(TAG, "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, GoodsDetailActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e(TAG, "code2:" + code + ",msg:" + msg);
                // A non-zero callback code stops here without touching the screen.
                if (code != 0) {
                    ToastUtil.showToast("网络请求失败", GoodsDetailActivity.this);
                    return;
                }
                GoodsDetailDataBean goodsDetailDataBean = JSONObject.parseObject(msg, GoodsDetailDataBean.class);
                // The header is filled only when the body's code is 10000 and data is present;
                // otherwise msg or a generic error is toasted.
                if (goodsDetailDataBean != null && goodsDetailDataBean.getCode() == 10000 && goodsDetailDataBean.getData() != null) {
                    showGoods(goodsDetailDataBean.getData());
                } else {
                    ToastUtil.showToast(goodsDetailDataBean == null ? "服务器返回错误" : goodsDetailDataBean.getMsg(), GoodsDetailActivity.this);
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }
        });
    }

    private void showGoods(GoodsDetailDataBean.DataBean data) {
        // pmsProduct supplies only the name; price and picture come from the first spec below.
        pmsProduct = data.getPmsProduct();
        tv_goods_detail_name.setText(pmsProduct.getName());

        // 和规格弹窗一样：默认第一个规格，企业会员显示企业价，否则显示销售价
        GoodsDetailDataBean.DataBean.SalesValueVosBean.SalesPropertiesBean first = data.getSalesValueVos().get(0).getSalesProperties().get(0);
        // Company status needs the key to exist and its stored value to be non-empty text.
        boolean isCompany = SPUtils.contains(this, "enterprise_certification") && !TextUtils.isEmpty((String) SPUtils.get(this, "enterprise_certification", ""));
        DecimalFormat df = new DecimalFormat("0.00");
        // Formatted to two decimals, so 12.5 shows as 12.50.
        tv_goods_detail_price.setText(df.format(isCompany ? first.getPromotionPrice() : first.getSalesPrice()));
        tv_goods_detail_company_vip.setVisibility(isCompany ? View.VISIBLE : View.GONE);
        Glide.with(this).load(first.getImgUrl()).placeholder(R.drawable.zhanweitu).into(iv_goods_detail_pic);

        // A reload replaces the popup, so a window still showing from earlier data is closed
        // first.
        if (customPopupWindow != null && customPopupWindow.isShowing()) {
            customPopupWindow.dismiss();
        }
        customPopupWindow = new CustomPopupWindow(this, data);

        // 两个tab的fragment在ViewPager布局时才创建并注册EventBus，消息post到ViewPager上，布局之后再发
        viewpager_goods_detail.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventMessage(2, pmsProduct));
                // EventBus delivers MAIN-mode events at once when posted from the main thread, so
                // by this measurement the subscribed fragments have already handled the new
                // product.
                measuredCurrentPage();
            }
        });
    }

    @Override
    protected void setListener() {
        titleview_goods_detail.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
            }
        });
        bt_goods_detail_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v, 0);
            }
        });
        bt_goods_detail_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v, 1);
            }
        });
    }

    /**
     * @param flag 0 加入购物车，1 立即购买
     */
    private void showPopupWindow(View anchor, int flag) {
        // Guards clicks that arrive before showGoods has built the popup.
        if (customPopupWindow == null) {
            ToastUtil.showToast("商品信息加载中，请稍候", this);
            return;
        }
        customPopupWindow.showPopupWindow(anchor, flag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从确认订单页回来（下单后库存已变，支付失败时返回 3），重新加载商品
        if (requestCode == CustomPopupWindow.REQUEST_CODE) {
            // resultCode is not checked, so any return with this request code reloads the product.
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is closed before super.onDestroy so it is not left attached to the window of a
        // finished activity.
        if (customPopupWindow != null && customPopupWindow.isShowing()) {
            customPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }
}
