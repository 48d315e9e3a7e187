/*
 * Shows the payment result and offers two ways out: back to the main screen or on to the order
 * list. The title-bar back button, the hardware back key and the return-home text all go through
 * returnHome. lookOrder posts an EventBus message and then opens the order list. Both exits finish
 * this screen first.
 */
package rensato.com.runtai.view.child;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.OrderListActivity;

/**
 * 类描述:支付成功
 */

public class PaySuccessfulActivity extends BaseActivity {
    private CustomTitleView titleview_pay_success;
    private TextView tv_pay_success_look_order;
    private TextView tv_pay_success_return_home;

    @Override
    protected int initLayout() {
        return R.layout.activity_pay_successful;
    }

    @Override
    protected void initView() {
        titleview_pay_success= (CustomTitleView) findViewById(R.id.titleview_pay_success);
        tv_pay_success_look_order= (TextView) findViewById(R.id.tv_pay_success_look_order);
        tv_pay_success_return_home= (TextView) findViewById(R.id.tv_pay_success_return_home);
        titleview_pay_success.setTitleText("支付结果");
        titleview_pay_success.setNormalTitle(false,this, R.color.orange);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        titleview_pay_success.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View v) {
                returnHome();
            }
        });
        tv_pay_success_look_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookOrder();
            }
        });
        tv_pay_success_return_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnHome();
            }
        });
    }

    @Override
    public void onConnected(NetType netType) {

    }

    @Override
    public void onDisConnected() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes home instead of returning to the payment screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnHome();
        }
        // Returns false for every key, so the back key also reaches the default handling after
        // returnHome has run.
        return  false;
    }

    /**
     * Finishes this screen and brings the main activity forward; CLEAR_TOP removes the activities
     * above an existing MainActivity, and SINGLE_TOP reuses that instance, which receives the
     * intent through onNewIntent along with the flag extra 0.
     */
    private void returnHome() {
        finish();
        Intent intent=new Intent(PaySuccessfulActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("flag",0);
        startActivity(intent);
    }

    private void lookOrder() {
        finish();
        // Posts an EventMessage of type 3002 with the payload "2" before opening the order list;
        // post is not sticky, so only subscribers registered at this moment receive it.
        EventMessage eventMessage=new EventMessage(3002, "2");
        EventBus.getDefault().post(eventMessage);
        Intent intent=new Intent(PaySuccessfulActivity.this, OrderListActivity.class);
        // setFlags replaces any flags already on the intent instead of adding them as returnHome
        // does; the order list receives the flag extra 2.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("flag",2);
        startActivity(intent);
    }
}
