/*
 * Lists the signed-in user's saved invoice titles and lets the user add, edit or delete one. When
 * the screen is opened from an order, it can also issue that order's invoice with a chosen title.
 * initView reads the order id, sends users who are not signed in to the login screen, and
 * registers for EventBus. initData then creates the adapter over the shared title list, which
 * getData fills from the server before notifying the adapter on the UI thread. setListener must
 * run after initData because it attaches click handlers to the adapter that initData creates, and
 * onReceiveMsg repeats both steps in that order.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomDialog;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.adapter.InvoiceManagerListAdapter;
import rensato.com.runtai.view.mine.child.bean.InvoiceDataBean;
import rensato.com.runtai.view.mine.child.bean.InvoiceDataDataBean;
import rensato.com.runtai.view.mine.child.bean.InvoiceDeleteDataBean;
import rensato.com.runtai.view.mine.child.bean.InvoiceManagerDataBean;

public class InvoiceManagerActivity extends BaseActivity {
    private CustomTitleView titleview_invoice_manager;
    private RecyclerView rv_invoice_manager_list;
    private CardView cv_invoice_manager_add_invoice;
    /**
     * Shared by reference with the adapter: getData clears and refills this same instance rather
     * than replacing it, so the adapter sees the new entries after a notify.
     */
    private List<InvoiceDataDataBean> invoiceListBeanList;//发票抬头列表
    private InvoiceManagerListAdapter invoiceManagerListAdapter;
    /**
     * Zero when the screen was not opened from an order; that value turns off invoicing on item
     * click.
     */
    private int order_id;//存储订单id

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    @Override
    protected void initView() {
        titleview_invoice_manager = findViewById(R.id.titleview_invoice_manager);
        rv_invoice_manager_list = findViewById(R.id.rv_invoice_manager_list);
        cv_invoice_manager_add_invoice = findViewById(R.id.cv_invoice_manager_add_invoice);

        titleview_invoice_manager.setTitleText("发票管理");
        titleview_invoice_manager.setNormalTitle(false,this,R.color.white);

        //订单过来的
        if (getIntent() != null ){
            order_id = getIntent().getIntExtra("order_id",0);
        }

        // When the user is not signed in, the login screen starts and this one finishes, but the
        // registration below still runs and onDestroy undoes it.
        if (!LoginUtil.cheakLogin(this)) {
            startActivity(new Intent(this, LoginCodeActivity.class));
            finish();
        }
        EventBus.getDefault().register(this);


    }

    @Override
    protected void initData() {
        // getData only starts the request, so the adapter is created right away over the
        // still-empty list and is filled later, when the response callback adds entries and
        // notifies it.
        rv_invoice_manager_list.setLayoutManager(new LinearLayoutManager(this));
        //数据源获取
        getData();
        invoiceManagerListAdapter = new InvoiceManagerListAdapter(this,invoiceListBeanList);
        rv_invoice_manager_list.setAdapter((invoiceManagerListAdapter));


    }


    /**
     * Each call first empties the list, or creates it on first use, so repeated loads replace the
     * entries rather than append to them.
     */
    private void getData() {
        if (invoiceListBeanList == null) {
            invoiceListBeanList = new ArrayList<>();
        } else {
            invoiceListBeanList.clear();
        }

        Map<String, Object> map = new HashMap<>();
        //登录用户的token
        map.put("token", String.valueOf(SPUtils.get(this, "user_token", "")));

        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/user/queryListInvoice", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int errCode, String msg) {
                Log.e("cuican", "code1:" + errCode + ",msg:" + msg);
                ToastUtil.showToast(msg, InvoiceManagerActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                // Two levels of success are checked: a callback code of 0, then a parsed body code
                // of 10000. Anything else leaves the list empty and shows no message.
                if (code == 0) {

                    InvoiceManagerDataBean invoiceListBean = JSONObject.parseObject(msg, InvoiceManagerDataBean.class);

                    if (invoiceListBean != null && invoiceListBean.getCode() == 10000) {


                        List<InvoiceManagerDataBean.DataBean> data = invoiceListBean.getData();

                        // Each server entry is copied into an InvoiceDataDataBean, the type that
                        // the edit screen receives. A null title name or credit code becomes an
                        // empty string, so the later reads and intent extras carry no nulls.
                        for (int i = 0; i < data.size(); i++) {
                            InvoiceDataDataBean invoiceDataBean = new InvoiceDataDataBean();
                            invoiceDataBean.setId(data.get(i).getId());
                            invoiceDataBean.setUserId(data.get(i).getUserId());
                            invoiceDataBean.setTitleName((data.get(i).getTitleName() == null ? "" : data.get(i).getTitleName()));
                            invoiceDataBean.setCreditCode((data.get(i).getCreditCode() == null ? "" : data.get(i).getCreditCode()));
                            invoiceDataBean.setType(data.get(i).getType());
                            invoiceListBeanList.add(invoiceDataBean);

                        }

                        //主线程刷新列表
                        InvoiceManagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                invoiceManagerListAdapter.notifyDataSetChanged();
                            }
                        });

                    }

                }
            }

            @Override
            public void loadImage(Bitmap bmp) {

            }
        });
    }

    @Override
    protected void setListener() {
        titleview_invoice_manager.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
            }
        });

        //添加发票
        cv_invoice_manager_add_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InvoiceManagerActivity.this,InvoiceActivity.class);
                //区分新增和编辑的状态信息
                intent.putExtra("isAdd",true);
                startActivity(intent);
            }
        });

        //编辑发票列表项
        invoiceManagerListAdapter.setOnEditItemClickListener(new InvoiceManagerListAdapter.OnEditItemClickListener() {
            @Override
            public void editClickListener(View view, int position) {
                Intent intent = new Intent(InvoiceManagerActivity.this,InvoiceActivity.class);
                //区分新增和编辑的状态信息
                intent.putExtra("isAdd",false);
                //将数据源信息传进去,要序列化
                intent.putExtra("InvoiceDataDataBean",invoiceListBeanList.get(position));
                startActivity(intent);
            }
        });
        //删除发票列表项点击
        invoiceManagerListAdapter.setOnDeleteItemClickListener(new InvoiceManagerListAdapter.OnDeleteItemClickListener() {
            @Override
            public void deleteClickListener(View view, int position) {
                //调用删除发票接口
                delete(invoiceListBeanList.get(position).getId(),position);
            }
        });

        //列表项点击
        invoiceManagerListAdapter.setOnItemClickListener(new InvoiceManagerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                //从订单进入时,用该抬头开票
                if (order_id != 0){
                    //此次选择发票栏内容
                    final CustomDialog customDialog = new CustomDialog(InvoiceManagerActivity.this,true);
                    customDialog.setTitle("温馨提示");
                    customDialog.setMessage("您要使用该发票抬头开票吗?");
                    //点击确定
                    customDialog.setYesOnclickListener("确定", new CustomDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            customDialog.dismiss();
                            goTicket(order_id,invoiceListBeanList.get(position).getType(),invoiceListBeanList.get(position).getTitleName(),invoiceListBeanList.get(position).getCreditCode());
                        }
                    });
                    //点击取消
                    customDialog.setNoOnclickListener("取消", new CustomDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            customDialog.dismiss();
                        }
                    });
                    customDialog.show();
                }


            }
        });
    }

    /**
     * Builds the invoicing request. A billType of 1 sends taxType 3 with both the credit code and
     * the title as taxTitle; any other value sends taxType 2 with only the title, as billHeader.
     * For example, a row of type 2 titled X posts taxType 2 and billHeader X with no taxCode. The
     * posted billType field is always 1, whatever the argument.
     */
    private void goTicket(int orderid,int billType, String billHeader, String taxCode) {
        Map<String, Object> map = new HashMap<>();
        //登录用户的token
        map.put("token", String.valueOf(SPUtils.get(this, "user_token", "")));
        map.put("orderId", String.valueOf(orderid));
        if (billType==1){
            map.put("taxType", String.valueOf(3));
            map.put("taxCode", taxCode);
            map.put("taxTitle", billHeader);
        }else {
            map.put("taxType", String.valueOf(2));
            map.put("billHeader", billHeader);
        }
        map.put("billType", String.valueOf(1));

        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/order/addInvoice", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int errCode, String msg) {
                Log.e("cuican", "code1:" + errCode + ",msg:" + msg);
                ToastUtil.showToast(msg, InvoiceManagerActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                // As with loading, only a callback code of 0 together with a body code of 10000
                // counts as success; any other result leaves the screen open with no message.
                if (code == 0) {

                    InvoiceDataBean invoiceDataBean = JSONObject.parseObject(msg, InvoiceDataBean.class);

                    if (invoiceDataBean != null && invoiceDataBean.getCode() == 10000) {

                        ToastUtil.showToast("开票成功!", InvoiceManagerActivity.this);
                        //主线程关闭界面
                        InvoiceManagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                //通知更新,订单界面
                                EventMessage eventMessage = new EventMessage(111,"kaipiao");
                                EventBus.getDefault().post(eventMessage);
                            }
                        });

                    }

                }
            }

            @Override
            public void loadImage(Bitmap bmp) {

            }
        });
    }

    //删除
    private void delete(int id,int position) {
        Map<String, Object> map = new HashMap<>();
        //登录用户的token
        map.put("token", String.valueOf(SPUtils.get(this, "user_token", "")));
        map.put("id", String.valueOf(id));
        map.put("isValid", "F");

        OkHttp3Utils.getInstance(this).doPost("https://www.shop.example/mall/user/updateInvoice", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int errCode, String msg) {
                Log.e("cuican", "code1:" + errCode + ",msg:" + msg);
                ToastUtil.showToast(msg, InvoiceManagerActivity.this);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cuican", "code2:" + code + ",msg:" + msg);
                if (code == 0) {

                    InvoiceDeleteDataBean invoiceDeleteBean = JSONObject.parseObject(msg, InvoiceDeleteDataBean.class);

                    if (invoiceDeleteBean != null && invoiceDeleteBean.getCode() == 10000) {

                        ToastUtil.showToast("删除成功!", InvoiceManagerActivity.this);
                        //主线程刷新列表
                        InvoiceManagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removal uses the index captured when delete was tapped, so it
                                // relies on the list order being unchanged since then.
                                invoiceListBeanList.remove(position);
                                invoiceManagerListAdapter.notifyDataSetChanged();
                            }
                        });

                    }

                }
            }

            @Override
            public void loadImage(Bitmap bmp) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        Log.e("Shark:", "onReceiveMsg: " + message.toString());
        // Any of these four event types triggers a full reload. initData builds a fresh adapter,
        // which carries none of the old adapter's listeners, so setListener must follow to
        // reattach them.
        if (message.getType() == 3000 || message.getType() == 4000 || message.getType() == 3001 || message.getType()==6000 ) {
            //重新加载列表
            initData();
            setListener();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These options are set before calling the superclass so they are already in place when
        // its onCreate runs.
        setShowTitle(false);
        setShowStatusBar(true);
        setAllowScreenRoate(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initView, which runs even when the screen finishes to send
        // the user to login.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen; returning false lets the event continue to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected int initLayout() {
        return R.layout.actvity_invoice_manager;
    }


    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }
}
