/*
 * Shows the signed-in user's cart as a checkable list, keeps a running total of the checked rows
 * and passes those rows to EnterOrderActivity. goodsBeanList is the one list this fragment and
 * GoodsListAdapter both work on, so each change to it is followed by a refreshCart, showTotalPrice
 * or notifyItemChanged call. The list is fetched again on every onResume and on EventBus messages
 * of type 16, 15 or 45. updateCart and deleteCart post type 10101 once the server accepts a
 * change. EventBus registration lasts from onCreate to onDestroy, so messages are handled even
 * while the cart is not on screen.
 */
package rensato.com.runtai.view.cart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rensato.com.runtai.R;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.BigDecimalManager;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseFragment;
import rensato.com.runtai.view.cart.adapters.GoodsListAdapter;
import rensato.com.runtai.view.cart.bean.AddCartResultDataBean;
import rensato.com.runtai.view.cart.bean.GoodsBean;
import rensato.com.runtai.view.cart.bean.GoodsBeanDataBen;
import rensato.com.runtai.view.child.EnterOrderActivity;
import rensato.com.runtai.view.child.bean.OrderGoodsBean;
import rensato.com.runtai.view.customview.EditTextWithBt;
import rensato.com.runtai.view.mine.child.LoginCodeActivity;

/**
 * 购物车界面
 */
public class CartFragment extends BaseFragment {
    private RecyclerView rv_cart_list;
    private TextView tv_cart_empty;
    private TextView tv_cart_total_price;
    private Button bt_cart_settle;
    /**
     * Cleared and refilled in place, never reassigned, so it stays the same object that initView
     * hands to GoodsListAdapter. Row positions from the adapter callbacks index straight into it.
     */
    private List<GoodsBean> goodsBeanList = new ArrayList<>();
    private GoodsListAdapter goodsListAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_cart;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        // Views are found through the host activity, not this fragment's own view, so these ids
        // must be unique in the activity's whole layout.
        rv_cart_list = mActivity.findViewById(R.id.rv_cart_list);
        tv_cart_empty = mActivity.findViewById(R.id.tv_cart_empty);
        tv_cart_total_price = mActivity.findViewById(R.id.tv_cart_total_price);
        bt_cart_settle = mActivity.findViewById(R.id.bt_cart_settle);

        rv_cart_list.setLayoutManager(new LinearLayoutManager(mActivity));
        goodsListAdapter = new GoodsListAdapter((FragmentActivity) mActivity, goodsBeanList);
        rv_cart_list.setAdapter(goodsListAdapter);
        // setListener registers callbacks on goodsListAdapter, so it must run after the adapter is
        // created.
        setListener();
    }

    @Override
    protected void initData() {
        //未登录先去登录
        if (!LoginUtil.cheakLogin(mActivity)) {
            Intent intent = new Intent(mActivity, LoginCodeActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 每次回到购物车（登录返回、下单返回、网络恢复时重新挂上）都重新获取列表
     */
    @Override
    public void onResume() {
        super.onResume();
        getCartList();
    }

    private void setListener() {
        //勾选/取消勾选一行
        goodsListAdapter.setOnItemSelected(new GoodsListAdapter.OnItemSelected() {
            @Override
            public void onSelect(int position, View view) {
                // Selection lives only on the in-memory GoodsBean and is never sent to the server;
                // getCartList carries it over to the refetched rows by id. The clicked view gets
                // its checkbox image here directly, not through an adapter rebind.
                GoodsBean goodsBean = goodsBeanList.get(position);
                goodsBean.setSelected(!goodsBean.isSelected());
                view.setBackgroundResource(goodsBean.isSelected() ? R.mipmap.checkbox_checked : R.mipmap.checkbox_unchecked);
                showTotalPrice();
            }
        });

        //修改数量
        goodsListAdapter.setOnEditChanged(new GoodsListAdapter.OnEditChanged() {
            @Override
            public void onChanged(String text, int position, View view) {
                GoodsBean goodsBean = goodsBeanList.get(position);
                //与键盘收起时的校正一致：空或小于1按1，超过库存或不是整数按库存
                int quantity;
                try {
                    // Examples with stock 5: "3" stays 3, "8" becomes 5 and "0" becomes 1. A
                    // number too big for int lands in the catch and also becomes 5. Because max is
                    // applied last, a stock of 0 still gives 1.
                    quantity = Math.max(1, Math.min(goodsBean.getStock(), Integer.parseInt(text)));
                } catch (NumberFormatException e) {
                    quantity = TextUtils.isEmpty(text) ? 1 : goodsBean.getStock();
                }
                EditTextWithBt editTextWithBt = (EditTextWithBt) view;
                // The minus and plus buttons get their limit images when the clamped value reaches
                // 1 or the stock.
                editTextWithBt.setBtLeftBackground(quantity <= 1 ? R.drawable.cut_enabled : R.drawable.cut);
                editTextWithBt.setBtRightBackground(quantity >= goodsBean.getStock() ? R.drawable.add_enabled : R.drawable.add);
                // Nothing is sent when the clamped value equals the stored count. goodCount itself
                // changes only in updateCart's success path, so until the reply arrives the stored
                // count is still the old one.
                if (quantity != goodsBean.getGoodCount()) {
                    updateCart(goodsBean, quantity);
                }
            }
        });

        //删除一行
        goodsListAdapter.setOnDeleteClick(new GoodsListAdapter.OnDeleteClick() {
            @Override
            public void onClick(int position) {
                // Deletion goes straight to the server, and the row leaves the list only after a
                // successful reply.
                deleteCart(goodsBeanList.get(position));
            }
        });

        //结算：勾选的行带到确认订单页
        bt_cart_settle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settling needs a signed-in user even while rows are still shown. A signed-out
                // user is sent to login and nothing is built.
                if (!LoginUtil.cheakLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginCodeActivity.class);
                    mActivity.startActivity(intent);
                    return;
                }
                // Builds one OrderGoodsBean per checked row, in list order, copying the in-memory
                // price, count and stock. cartId carries the cart row id, and cartOrder is set
                // true.
                ArrayList<OrderGoodsBean> dataBeanList = new ArrayList<>();
                for (GoodsBean goodsBean : goodsBeanList) {
                    if (goodsBean.isSelected()) {
                        OrderGoodsBean orderGoodsBean = new OrderGoodsBean();
                        orderGoodsBean.setGoodsName(goodsBean.getGoodsName());
                        orderGoodsBean.setPicUrl(goodsBean.getGoodsPic());
                        orderGoodsBean.setGoodsPrice(goodsBean.getGoodsPrice());
                        orderGoodsBean.setCount(goodsBean.getGoodCount());
                        orderGoodsBean.setSpecName(goodsBean.getSpecName());
                        orderGoodsBean.setSpecValue(goodsBean.getSpecValue());
                        orderGoodsBean.setStock(goodsBean.getStock());
                        orderGoodsBean.setProductId(goodsBean.getProductId());
                        orderGoodsBean.setTransfee(goodsBean.getTransfee());
                        orderGoodsBean.setUsePointLimit(goodsBean.getUsePointLimit());
                        orderGoodsBean.setCartId(goodsBean.getId());
                        orderGoodsBean.setCartOrder(true);
                        dataBeanList.add(orderGoodsBean);
                    }
                }
                if (dataBeanList.size() == 0) {
                    ToastUtil.showToast("请选择要结算的商品", mActivity);
                    return;
                }
                Intent intent = new Intent(mActivity, EnterOrderActivity.class);
                // The list goes in as a Serializable ArrayList, so OrderGoodsBean has to stay
                // serializable for the extra to be written.
                intent.putExtra("dataBeanList", dataBeanList);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 获取购物车列表，已勾选的行重新获取后仍保持勾选
     */
    private void getCartList() {
        // When signed out, the list is emptied and redrawn without a request, so the empty label
        // shows and the total reads 0.00.
        if (!LoginUtil.cheakLogin(mActivity)) {
            goodsBeanList.clear();
            refreshCart();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", String.valueOf(SPUtils.get(mActivity, "user_token", "")));
        OkHttp3Utils.getInstance(mActivity).doPost("https://www.shop.example/mall/cart/queryListCart", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cart_tag", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, mActivity);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cart_tag", "code2:" + code + ",msg:" + msg);
                // Only code 0 counts as a usable reply. Any other code shows a generic toast and
                // leaves the current list untouched.
                if (code == 0) {
                    GoodsBeanDataBen goodsBeanDataBen = JSONObject.parseObject(msg, GoodsBeanDataBen.class);
                    if (goodsBeanDataBen != null) {
                        // Checked ids are collected before the clear and reapplied by id. Example:
                        // rows 3 and 7 are checked and the reply holds 3 and 5; afterwards 3 is
                        // checked, 5 is not, and 7 is gone.
                        List<Integer> selectedIds = new ArrayList<>();
                        for (GoodsBean goodsBean : goodsBeanList) {
                            if (goodsBean.isSelected()) {
                                selectedIds.add(goodsBean.getId());
                            }
                        }
                        goodsBeanList.clear();
                        // A null data list leaves the cart empty rather than failing.
                        if (goodsBeanDataBen.getData() != null) {
                            for (GoodsBean goodsBean : goodsBeanDataBen.getData()) {
                                goodsBean.setSelected(selectedIds.contains(goodsBean.getId()));
                                goodsBeanList.add(goodsBean);
                            }
                        }
                        refreshCart();
                    } else {
                        ToastUtil.showToast("服务器返回错误", mActivity);
                    }
                } else {
                    ToastUtil.showToast("网络请求失败", mActivity);
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {
            }
        });
    }

    /**
     * 修改一行的数量
     */
    private void updateCart(final GoodsBean goodsBean, final int quantity) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", String.valueOf(SPUtils.get(mActivity, "user_token", "")));
        map.put("id", String.valueOf(goodsBean.getId()));
        map.put("quantity", String.valueOf(quantity));
        OkHttp3Utils.getInstance(mActivity).doPost("https://www.shop.example/mall/cart/updateCart", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cart_tag", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, mActivity);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cart_tag", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    AddCartResultDataBean resultDataBean = JSONObject.parseObject(msg, AddCartResultDataBean.class);
                    // The body's own code must be 10000. Any other value, or a null parse result,
                    // shows the server's msg or a generic error.
                    if (resultDataBean != null && resultDataBean.getCode() == 10000) {
                        // The local count changes only once the server has accepted it, and the
                        // total is then recomputed from it.
                        goodsBean.setGoodCount(quantity);
                        showTotalPrice();
                        //购物车有变化，通知MainActivity刷新数量
                        EventBus.getDefault().post(new EventMessage(10101, "updateCart"));
                    } else {
                        ToastUtil.showToast(resultDataBean == null ? "服务器返回错误" : resultDataBean.getMsg(), mActivity);
                        //恢复显示原来的数量
                        goodsListAdapter.notifyItemChanged(goodsBeanList.indexOf(goodsBean));
                    }
                } else {
                    ToastUtil.showToast("网络请求失败", mActivity);
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {
            }
        });
    }

    /**
     * 删除一行
     */
    private void deleteCart(final GoodsBean goodsBean) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", String.valueOf(SPUtils.get(mActivity, "user_token", "")));
        // The delete call takes ids; a single row id is sent here.
        map.put("ids", String.valueOf(goodsBean.getId()));
        OkHttp3Utils.getInstance(mActivity).doPost("https://www.shop.example/mall/cart/deleteCart", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("cart_tag", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, mActivity);
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("cart_tag", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    AddCartResultDataBean resultDataBean = JSONObject.parseObject(msg, AddCartResultDataBean.class);
                    if (resultDataBean != null && resultDataBean.getCode() == 10000) {
                        // GoodsBean does not override equals, so this removes the exact object
                        // that was clicked. refreshCart then redraws the list, the empty label and
                        // the total.
                        goodsBeanList.remove(goodsBean);
                        refreshCart();
                        ToastUtil.showToast("删除成功", mActivity);
                        //购物车有变化，通知MainActivity刷新数量
                        EventBus.getDefault().post(new EventMessage(10101, "deleteCart"));
                    } else {
                        ToastUtil.showToast(resultDataBean == null ? "服务器返回错误" : resultDataBean.getMsg(), mActivity);
                    }
                } else {
                    ToastUtil.showToast("网络请求失败", mActivity);
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {
            }
        });
    }

    /**
     * Full rebind used whenever rows are added or removed. It notifies the adapter, shows the
     * empty label for zero rows and recomputes the total.
     */
    private void refreshCart() {
        goodsListAdapter.notifyDataSetChanged();
        tv_cart_empty.setVisibility(goodsBeanList.size() == 0 ? View.VISIBLE : View.GONE);
        showTotalPrice();
    }

    /**
     * 合计：勾选的行 单价×数量 之和
     */
    private void showTotalPrice() {
        double totalPrice = 0;
        for (GoodsBean goodsBean : goodsBeanList) {
            if (goodsBean.isSelected()) {
                // Sums price times count over the checked rows through BigDecimalManager, passing
                // 2 to each addition. Example: 19.9 × 3 plus 5.5 × 2 gives 70.7, shown as 70.70.
                // With nothing checked it shows 0.00.
                totalPrice = BigDecimalManager.additionDouble(totalPrice, BigDecimalManager.multiplicationDouble(goodsBean.getGoodsPrice(), goodsBean.getGoodCount()), 2);
            }
        }
        tv_cart_total_price.setText(new DecimalFormat("0.00").format(totalPrice));
    }

    /**
     * 购物车有变化的事件：16 加入购物车，15 购物车下单，45 退出登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage eventMessage) {
        // Other types are ignored, including the 10101 this fragment posts after its own updates
        // and deletes, so its own changes do not cause a refetch.
        if (eventMessage.getType() == 16 || eventMessage.getType() == 15 || eventMessage.getType() == 45) {
            getCartList();
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the register in onCreate; without it the bus would keep
        // delivering to a destroyed fragment.
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }
}
