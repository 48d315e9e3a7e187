/*
 * Shows an advert screen with a countdown, then opens MainActivity. onCreate hands the launch
 * intent's link data to JMLink, whose callback stores a product id. initView starts a one-second
 * countdown on the main handler, and initData asks the server for the advert list and shows the
 * first picture. The skip area or the end of the countdown calls runToMain, which passes the
 * product id on if one has arrived by then.
 */
package rensato.com.runtai.view.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.jmlinksdk.api.JMLinkAPI;
import cn.jiguang.jmlinksdk.api.JMLinkResponse;
import cn.jiguang.jmlinksdk.api.JMLinkResponseObj;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import rensato.com.runtai.R;
import rensato.com.runtai.application.APP;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.splash.bean.ActivitiesDataBean;

public class ActivitiesActivity extends BaseActivity {

    private ImageView iv_activities_pic;
    private RelativeLayout rl_activities_layout;
    private TextView tv_activities_time;
    /**
     * Filled by the JMLink callback and read only in runToMain, so an id that arrives after
     * leaving is not passed on.
     */
    private String product_id;
    /**
     * Counts the ticks left in the countdown. The "3" label set in initView must match this
     * starting value.
     */
    private int count = 3;//跳转显示时间
    private final Handler handler = new Handler();
    /**
     * Trace: the first tick comes one second after start with count 3 and shows 2, then 1, then 0.
     * The tick after that finds 0 and leaves, about four seconds in. Each tick reposts itself,
     * which is why removeCallbacks stops the whole chain.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (count == 0) {
                runToMain();
            } else {
                count--;
                tv_activities_time.setText(String.valueOf(count));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void runToMain() {
        // Once the screen is finishing (a first skip tap, or back) nothing more starts; then stops the
        // countdown, so MainActivity starts once and never after the user left.
        if (isFinishing()) return;
        handler.removeCallbacks(runnable);
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        if (product_id != null) {
            intent.putExtra("product_id", product_id);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置是否打印日志
        JMLinkAPI.getInstance().setDebugMode(true);
        JMLinkAPI.getInstance().init(ActivitiesActivity.this);
        // The response handler is registered before routerV2, so the result of routing this launch
        // can be delivered to it.
        JMLinkAPI.getInstance().register(new JMLinkResponse() {
            @Override
            public void response(JMLinkResponseObj obj) {
                Map<String, String> paramMap = obj.paramMap;
                // The link parameter is named productid; it is passed to MainActivity under the
                // extra name product_id.
                product_id = paramMap.get("productid");
            }
        });
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The intent data carries the deep link when the app was opened through one.
        JMLinkAPI.getInstance().routerV2(uri);
    }

    @Override
    protected void initView() {
        iv_activities_pic = (ImageView) findViewById(R.id.iv_activities_pic);//广告图片
        rl_activities_layout = (RelativeLayout) findViewById(R.id.rl_activities_layout);//跳过布局
        tv_activities_time = (TextView) findViewById(R.id.tv_activities_time);//跳转显示时间s
        tv_activities_time.setText("3");
        startTimeCount();
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        String url = "https://www.app-host.example/mall/CreateStartup/queryList";
        HashMap<String, Object> param = new HashMap<>();
        // Posts an empty parameter map to the advert list endpoint. The countdown runs on whatever
        // the reply.
        OkHttp3Utils.getInstance1(this, false).doPost(url, null, param, new OkHttp3Utils.NetCallback() {
            @Override
            public void loadImage(Bitmap bitmap) {

            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("cuican", "code1:" + code + ",msg:" + msg);
                // A failed request only shows a message, and the screen still leaves when the
                // countdown ends.
                ToastUtil.showToast(msg, ActivitiesActivity.this);
            }

            @Override
            public void onSuccess(int code, final String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    ActivitiesDataBean activitiesDataBean = JSONObject.parseObject(msg, ActivitiesDataBean.class);
                    if (activitiesDataBean != null) {
                        // 10000 is the success code checked in the response body, separate from
                        // the transport code above; with no advert in the list the screen keeps its
                        // empty picture.
                        if (activitiesDataBean.getCode() == 10000 && !activitiesDataBean.getData().isEmpty()) {
                            // The picture is set on the UI thread, since Glide's into must be
                            // called there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first entry of the list is shown.
                                    Glide.with(APP.mContext).load(activitiesDataBean.getData().get(0).getPicUrl()).asBitmap().error(R.drawable.network_error).
                                            placeholder(R.drawable.network_error).dontAnimate().into(iv_activities_pic);
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    private void startTimeCount() {
        // The first tick comes one second after start, so the label shows 3 for that first second.
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen (back pressed), so its ticks no longer hold it.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        // Tapping the skip area leaves at once instead of waiting out the countdown.
        rl_activities_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runToMain();
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_activities;
    }

    /**
     * Network state changes do not affect this screen.
     */
    @Override
    public void onConnected(NetType netType) {
    }

    @Override
    public void onDisConnected() {
    }
}
