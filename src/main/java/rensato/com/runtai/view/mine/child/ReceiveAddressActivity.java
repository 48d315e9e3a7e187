/*
 * Lists the signed-in user's shipping addresses from the server and lets the user add, edit or
 * delete them, or pick one to return to the caller. initData checks the login, loads the list
 * through getData into addressListBeanList and binds it to a new adapter. setListener then wires
 * the title back button, the add card and the adapter's edit, delete and item callbacks. Add and
 * edit open AddNewAddressActivity for a result, and a RESULT_OK reply reloads the list and wires
 * the listeners again. A picked address is returned with RESULT_OK only when the caller passed
 * isBack.
 */
package rensato.com.runtai.view.mine.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.mine.child.adapter.ReceiveAddressListAdapter;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;
import rensato.com.runtai.view.mine.child.bean.AddressListDataBean;
import rensato.com.runtai.view.mine.child.bean.DeleteAddressDataBean;

public class ReceiveAddressActivity extends BaseActivity {

    private CustomTitleView titleview_receive_address;
    private RecyclerView rv_receive_address;
    private CardView cv_add_new_address;
    /**
     * getData fills this from the server reply, clearing and refilling the same list before
     * notifying the adapter; edit, delete and pick all index into it by adapter position.
     */
    private List<AddressListBean> addressListBeanList;
    private ReceiveAddressListAdapter receiveAddressListAdapter;
    /**
     * Request code for editing an existing address; REQUEST_CODES below is for adding one, and
     * both lead to the same reload in onActivityResult.
     */
    public static final int REQUEST_CODE = 1006;
    public static final int REQUEST_CODES = 1007;
    /**
     * Read from the isBack extra, false by default; only when true does tapping a row return that
     * address to the caller.
     */
    private boolean isBack;

    @Override
    protected void initView() {
        titleview_receive_address = (CustomTitleView) findViewById(R.id.titleview_receive_address);
        rv_receive_address = (RecyclerView) findViewById(R.id.rv_receive_address);
        cv_add_new_address = (CardView) findViewById(R.id.cv_add_new_address);
        titleview_receive_address.setNormalTitle(false, this, R.color.white);
        titleview_receive_address.setTitleText("收货地址");
        isBack = getIntent().getBooleanExtra("isBack", false);
    }

    @Override
    protected void initData() {
        initRecyclerView();
    }

    private void initRecyclerView() {
        rv_receive_address.setLayoutManager(new LinearLayoutManager(this));
        //获取数据
        if (!LoginUtil.cheakLogin(ReceiveAddressActivity.this)) {
            // Without a login, the list is not requested and the login screen opens instead; the
            // adapter below is still created.
            Intent intent = new Intent(ReceiveAddressActivity.this, LoginCodeActivity.class);
            startActivity(intent);
        } else {
            getData();
        }
        // getData only starts the request; its callback fills the list later and refreshes this
        // adapter on the UI thread.
        receiveAddressListAdapter = new ReceiveAddressListAdapter(this, addressListBeanList);
        rv_receive_address.setAdapter(receiveAddressListAdapter);
    }

    private void getData() {
        // The list is reused when present, so a reload replaces the old rows instead of adding to
        // them.
        if (addressListBeanList == null) {
            addressListBeanList = new ArrayList<>();
        } else {
            addressListBeanList.clear();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", String.valueOf(SPUtils.get(ReceiveAddressActivity.this, "user_token", "")));
        OkHttp3Utils sHttpMgr = OkHttp3Utils.getInstance(this);
        sHttpMgr.doPost("https://www.mall-service.example/mall/user/queryByUserIdAddress", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("HttpLog","code1:"+code+",msg:"+msg);
                ToastUtil.showToast(msg,ReceiveAddressActivity.this);
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("HttpLog","code2:"+code+",msg:"+msg);
                // A transport code other than 0, or a body code other than 10000, adds nothing, so
                // the list stays empty after the clear above.
                if (code == 0){
                    AddressListDataBean bean = JSONObject.parseObject(msg, AddressListDataBean.class);
                    if (bean.getCode() == 10000){
                        // Each entry in the reply's data becomes one AddressListBean, in the order
                        // the server sent them.
                        List<AddressListDataBean.DataBean> data = bean.getData();
                        for (int i = 0;i<data.size();i++){
                            AddressListBean addressListBean = new AddressListBean();
                            addressListBean.setUserName(data.get(i).getName());
                            addressListBean.setPhoneNum(data.get(i).getPhoneNumber());
                            addressListBean.setProvince(data.get(i).getProvince());//省
                            addressListBean.setCity(data.get(i).getCity());//市City
                            addressListBean.setRegion(data.get(i).getRegion());//区
                            addressListBean.setDetailAddress(data.get(i).getDetailAddress());//详细地址
                            // The parts are joined with no separator: province "P", city "C",
                            // region "R" and detail "No. 5" give "PCRNo. 5".
                            addressListBean.setUserAddress(data.get(i).getProvince() + data.get(i).getCity() + data.get(i).getRegion() + data.get(i).getDetailAddress());//完整地址
                            addressListBean.setDefaultStatus(data.get(i).getDefaultStatus());//默认地址
                            addressListBean.setAddressId(data.get(i).getId());
                            addressListBeanList.add(addressListBean);
                        }
                        // The list is filled inside the callback; only the adapter refresh is
                        // moved to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                receiveAddressListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_receive_address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowTitle(false);
        setShowStatusBar(true);
        setAllowScreenRoate(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setListener() {
        titleview_receive_address.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                // The title back button returns RESULT_CANCELED with an empty intent, the same
                // result the back key gives in onKeyDown.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        receiveAddressListAdapter.setOnEditItemClickListener(new ReceiveAddressListAdapter.OnEditItemClickListener() {
            @Override
            public void editClickListener(View view, int position) {
                // Status 1 with the row's bean opens the form for editing; the add card below
                // sends status 0 and no bean.
                Intent intent = new Intent(ReceiveAddressActivity.this, AddNewAddressActivity.class);
                AddressListBean addressListBean = addressListBeanList.get(position);
                intent.putExtra("status", 1);
                intent.putExtra("dataBean", addressListBean);
                startActivityForResult(intent, REQUEST_CODE, null);
            }
        });
        receiveAddressListAdapter.setOnDeleteItemClickListener(new ReceiveAddressListAdapter.OnDeleteItemClickListener() {
            @Override
            public void deleteClickListener(View view, int position) {
                //删除服务器上的地址
                deleteAddress(position);
            }
        });
        cv_add_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReceiveAddressActivity.this, AddNewAddressActivity.class);
                intent.putExtra("status", 0);
                startActivityForResult(intent, REQUEST_CODES, null);
            }
        });
        receiveAddressListAdapter.setOnItemClickListener(new ReceiveAddressListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // Without isBack the tap does nothing; with it, the chosen bean goes back in a
                // Bundle under "dataBean" and the screen closes.
                if (isBack) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dataBean", addressListBeanList.get(position));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * position is final so the success callback can remove the same index whose addressId was
     * sent.
     */
    private void deleteAddress(final int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", String.valueOf(SPUtils.get(ReceiveAddressActivity.this, "user_token", "")));
        map.put("addressId", String.valueOf(addressListBeanList.get(position).getAddressId()));
        OkHttp3Utils sHttpMgr = OkHttp3Utils.getInstance(this);
        sHttpMgr.doPost("https://www.mall-service.example/mall/user/deleteUserIdAddress", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("HttpLog","code1:"+code+",msg:"+msg);
                ToastUtil.showToast(msg,ReceiveAddressActivity.this);
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("HttpLog","code2:"+code+",msg:"+msg);
                if (code == 0){
                    DeleteAddressDataBean bean = JSONObject.parseObject(msg, DeleteAddressDataBean.class);
                    // Only a body code of 10000 removes the row, so the local list drops an
                    // address only after the server confirms the delete.
                    if (bean.getCode() == 10000){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removal, refresh and the success toast all happen together on
                                // the UI thread.
                                addressListBeanList.remove(position);
                                receiveAddressListAdapter.notifyDataSetChanged();
                                ToastUtil.showToast("删除地址成功！",ReceiveAddressActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code together with RESULT_OK triggers a reload; a cancelled or other
        // result leaves the list as it is.
        if ((requestCode == REQUEST_CODE || requestCode == REQUEST_CODES) && resultCode == RESULT_OK) {
            if (!LoginUtil.cheakLogin(ReceiveAddressActivity.this)) {
                Intent intent = new Intent(ReceiveAddressActivity.this, LoginCodeActivity.class);
                startActivity(intent);
            } else {
                // initData builds a new adapter through initRecyclerView, so setListener must run
                // again afterwards; otherwise the new adapter would have no edit, delete or item
                // listeners.
                initData();
                setListener();
            }
        }
    }

    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }

    /**
     * Back cancels the result and closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        // false is returned for every key, including back after it has set the result and
        // finished.
        return false;
    }
}
