/*
 * Shows the user's orders as six fragment pages in a ViewPager linked to a TabLayout, and opens on
 * the page given by the "flag" extra. initView builds the title bar, registers with EventBus and
 * fills the pager. initData then selects the page, so the pager already has its adapter when
 * changeTab first runs. Later the page can be switched by a new intent or by an EventBus message
 * of type 3002. The registration made in initView is released in onDestroy.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.child.adapter.MyFragmentPagerAdapter;
import rensato.com.runtai.view.customview.CustomTitleView;

/**
 * 类描述:我的订单，flag 选中的标签：0全部 1待付款 2待发货 3已发货 4已完成 5售后
 */
public class OrderListActivity extends BaseActivity {
    private CustomTitleView titleview_order_list;
    private TabLayout tablayout_order_list;
    private ViewPager viewpager_order_list;
    /**
     * The order of this list must match the title array in initTab, because the adapter pairs
     * pages with titles by index and changeTab uses that same index as the flag.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyFragmentPagerAdapter adapter;

    @Override
    protected int initLayout() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initView() {
        titleview_order_list = findViewById(R.id.titleview_order_list);
        tablayout_order_list = findViewById(R.id.tablayout_order_list);
        viewpager_order_list = findViewById(R.id.viewpager_order_list);
        titleview_order_list.setNormalTitle(false, this, R.color.white);
        titleview_order_list.setTitleText("我的订单");
        EventBus.getDefault().register(this);
        initTab();
    }

    //tablayout 初始化
    private void initTab() {
        // Each title sits at the same index as its fragment below, and that index equals the flag
        // value, so flag 3 selects the fourth page.
        String[] title = {"全部", "待付款", "待发货", "已发货", "已完成", "售后"};
        mFragments.add(new AllOrderListFragment());
        mFragments.add(new WaitPayOrderListFragment());
        mFragments.add(new WaitSendOrderListFragment());
        mFragments.add(new AlreadySendOrderListFragment());
        mFragments.add(new FinishOrderListFragment());
        mFragments.add(new AfterSalesListFragment());
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments, title);
        viewpager_order_list.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to come
        // after setAdapter.
        tablayout_order_list.setupWithViewPager(viewpager_order_list);
        tablayout_order_list.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void initData() {
        // When the extra is absent the default 0 selects the first page.
        changeTab(getIntent().getIntExtra("flag", 0));
    }

    @Override
    protected void setListener() {
        titleview_order_list.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
            }
        });
    }

    /**
     * 支付页面以 CLEAR_TOP|SINGLE_TOP 回到这里时，按新的flag切换标签
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls see the new flag instead
        // of the one from the first launch.
        setIntent(intent);
        changeTab(intent.getIntExtra("flag", 0));
    }

    //支付成功页面发来的消息，message 为要显示的标签
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        Log.e(TAG, "onReceiveMsg: " + message.toString());
        // Only type 3002 messages switch pages. The payload is turned into a string and parsed as
        // the page index, so "2" selects the third page.
        if (message.getType() == 3002) {
            changeTab(Integer.parseInt(String.valueOf(message.getMessage())));
        }
    }

    /**
     * 切换相应的tab
     */
    public void changeTab(int flag) {
        // Passing false jumps straight to the page without the scroll animation. ViewPager clamps
        // an index outside 0 to 5 to the nearest valid page.
        viewpager_order_list.setCurrentItem(flag, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so the bus no longer holds this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }
}
