/*
 * Shows an invoice-title form with a personal tab and a company tab, used both to add a new title
 * and to edit a saved one. initView reads the mode flag and the optional bean from the launching
 * intent and sets the title text to match. initTab then builds both fragments with that bean and
 * binds them through the pager adapter to the tab bar. When editing, it jumps to the tab that
 * matches the bean's type and locks the user to it.
 */
package rensato.com.runtai.view.mine.child;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.child.ViewPagerForScrollView;
import rensato.com.runtai.view.child.adapter.MyFragmentPagerAdapter;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.bean.InvoiceDataDataBean;

public class InvoiceActivity extends BaseActivity {
    private CustomTitleView titleview_invoice;
    private TabLayout tablayout_invoice;
    private ViewPagerForScrollView viewpager_invoice;
    /**
     * Index 0 holds the personal fragment and index 1 the company fragment, in the same order as
     * the tab titles.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();//数据源
    private MyFragmentPagerAdapter adapter;
    /**
     * Defaults to false when the extra is missing, so an intent without it opens in edit mode.
     */
    private boolean isAdd;
    /**
     * Stays null in add mode, because the add launcher puts no bean extra; both fragments receive
     * it either way.
     */
    private InvoiceDataDataBean invoiceDataDataBean;//编辑发票抬头传的对象

    @Override
    protected void initView() {
        titleview_invoice = findViewById(R.id.titleview_invoice);
        tablayout_invoice = findViewById(R.id.tablayout_invoice);
        viewpager_invoice = findViewById(R.id.viewpager_invoice);
        titleview_invoice.setNormalTitle(false,this,R.color.white);

        //数据管理
        if (getIntent() != null){
            isAdd = getIntent().getBooleanExtra("isAdd",false);
            invoiceDataDataBean = (InvoiceDataDataBean) getIntent().getSerializableExtra("InvoiceDataDataBean");
        }

        if (isAdd){
            titleview_invoice.setTitleText("新增发票抬头");
        }else {
            titleview_invoice.setTitleText("编辑发票抬头");
        }


        initTab();

    }

    //tablayout 初始化
    private void initTab() {
        String[] title = {"个人", "公司"};
        mFragments = new ArrayList<>();
        for (int i = 0; i < title.length; i++) {
            switch (i) {
                case 0:
                    mFragments.add(new PersonalInvoiceFragment(invoiceDataDataBean));
                    break;
                case 1:
                    mFragments.add(new CompanyInvoiceFragment(invoiceDataDataBean));
                    break;
                default:
                    mFragments.add(new PersonalInvoiceFragment(invoiceDataDataBean));
                    break;
            }
        }
        // The adapter pairs each fragment with the title at the same index, so the list and the
        // array must keep the same length and order.
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments, title);


        viewpager_invoice.setOffscreenPageLimit(1);
        //为ViewPager设置adapter
        viewpager_invoice.setAdapter(adapter);
        //将确认好的viewpager绑定到tablayout上
        tablayout_invoice.setupWithViewPager(viewpager_invoice);
        //标签固定排列,不滚动
        tablayout_invoice.setTabMode(TabLayout.MODE_FIXED);

        // Type 1 selects the company tab (index 1) and type 2 the personal tab (index 0); any
        // other type, or a null bean, leaves both tabs usable. This runs after setupWithViewPager
        // so the tab views already exist for changeTab to disable.
        if (invoiceDataDataBean != null) {
            if (invoiceDataDataBean.getType()==1){
                //点击编辑
                changeTab(1);
            } else if (invoiceDataDataBean.getType()==2){
                //点击编辑
                changeTab(0);
            }
        }

    }


    @Override
    protected void setListener() {
        titleview_invoice.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delete key's down event is consumed here and back closes the form; every other key
        // returns false so default handling continues.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Moves both the indicator and the pager to the index, then freezes the choice: each tab view
     * consumes every touch and pager swiping is turned off.
     */
    public void changeTab(int position) {
        tablayout_invoice.setScrollPosition(position, 0F, false);
        viewpager_invoice.setCurrentItem(position);

        // The cast relies on the tab bar's first child being the strip that holds one view per
        // tab.
        LinearLayout linearLayout = (LinearLayout) tablayout_invoice.getChildAt(0);

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            //拦截标签的触摸,禁止切换
            linearLayout.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return true;
                }
            });
        }
        viewpager_invoice.setScrollable(false);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_invoice;
    }


    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }
}
