/*
 * Runs the confirm-order screen end to end under Robolectric against the test server. Buying now
 * from the goods detail popup or settling ticked cart rows leads to EnterOrderActivity, and loaded
 * waits until the screen is filled. The tests then change the address, quantity, points and pay
 * type, submit, and follow the next screen. They check both the views and what the server stored.
 * The token field holds the signed-in user for every helper that calls the server. Payment results
 * come in two ways: Alipay's answer is planted through PayTask.setAnswerForTest and cleared after
 * each test, and WeChat's reply is sent to WXPayEntryActivity as an intent.
 */
package rensato.com.runtai.view.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.child.adapter.MyFragmentPagerAdapter;
import rensato.com.runtai.view.customview.EditTextWithBt;
import rensato.com.runtai.view.mine.child.OrderListActivity;
import rensato.com.runtai.view.mine.child.ReceiveAddressActivity;
import rensato.com.runtai.wxapi.WXPayEntryActivityTest;

public class EnterOrderActivityTest extends MallTestBase {

    /**
     * Toast shown when WeChat Pay is chosen; the tests expect it because no WeChat is installed
     * under Robolectric, yet the order is still created first.
     */
    private static final String NO_WECHAT = "检查到您手机没有安装微信/版本过低，请安装/更新后使用该功能";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test's signIn before any helper that sends it to the server runs.
     */
    private String token;

    @After
    public void payNothing() {
        // Clears the planted Alipay answer so one test's result cannot reach the next.
        PayTask.setAnswerForTest(null);
    }

    /** Buy now on the goods detail page with `count` in the spec popup; waits until the confirm screen is loaded. */
    private Activity buyNow(int productId, int count) throws IOException {
        Intent intent = new Intent(app, GoodsDetailActivity.class);
        intent.putExtra("goods_id", productId);
        Activity detail = launch(intent);
        // The buy button is pressed only once the goods name has loaded, since the spec popup
        // needs the product's data.
        waitUntil(() -> text(detail, R.id.tv_goods_detail_name).length() > 0);
        detail.findViewById(R.id.bt_goods_detail_buy).performClick();
        // getLatestPopupWindow returns the spec popup the buy button just opened; the count is
        // typed into its quantity field before confirming.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditTextWithBt) popup.findViewById(R.id.etwb_goods_detail_popup_win)).getEditTextLayout().setText("" + count);
        popup.findViewById(R.id.bt_goods_detail_popup_win).performClick();
        return loaded(follow());
    }

    /** Main's cart tab: ticks the rows at the given positions and settles them. */
    private Activity settle(int rows, int... ticked) throws IOException {
        Activity main = launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.rb_cart).performClick();
        waitUntil(() -> main.findViewById(R.id.rv_cart_list) != null);
        RecyclerView list = main.findViewById(R.id.rv_cart_list);
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
        layOut(list);
        // Positions are adapter positions in the order the server lists the rows; each one is
        // tapped once to tick it.
        for (int position : ticked) {
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_item_select).performClick();
        }
        main.findViewById(R.id.bt_cart_settle).performClick();
        return loaded(follow());
    }

    /** Waits for the prices and, when the user has a default address, for the address too: the two answers race. */
    private Activity loaded(Activity page) throws IOException {
        assertEquals(EnterOrderActivity.class, page.getClass());
        // The server is asked whether any saved address has defaultStatus 1. Only then is the
        // address panel awaited, since a user without a default address never sees it.
        boolean addressed = post("/mall/user/queryByUserIdAddress", "token", token).getJSONArray("data").stream()
                .anyMatch(address -> ((JSONObject) address).getIntValue("defaultStatus") == 1);
        View shown = page.findViewById(R.id.ll_enter_order_address);
        // The price and the address come from separate requests that can finish in either order,
        // so both conditions are polled together.
        waitUntil(() -> text(page, R.id.tv_enter_order_price).length() > 0 && (!addressed || shown.getVisibility() == View.VISIBLE));
        return page;
    }

    /**
     * sp1Id follows the rule in the trailing note: product 5 gets 51 and product 7 gets 71.
     */
    private void addRow(int productId, int sp2Id, int quantity) throws IOException {  // the seed names a product n's first spec group n1
        assertEquals(10000, post("/mall/cart/addCart", "token", token, "productId", "" + productId, "quantity", "" + quantity,
                "sp1Id", "" + (productId * 10 + 1), "sp1", "", "sp2Id", "" + sp2Id).getIntValue("code"));
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** 合计 as shown: the whole part, the dot and the cents. */
    private static String total(Activity page) {
        // The total is shown in two views, the whole part and the cents, so they are joined with a
        // dot: "25" and "40" give "25.40".
        return text(page, R.id.tv_enter_order_total_price) + "." + text(page, R.id.tv_enter_order_small_text);
    }

    private static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after a match means a later wait on the same text needs a fresh toast and
        // cannot pass on the old one.
        ShadowToast.reset();
    }

    private static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** Taps the pay-type row and then 支付宝 / 微信 / 对公转账 in the popup. */
    private void pay(Activity page, int row) {
        page.findViewById(R.id.cv_enter_pay_type).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(row).performClick();
    }

    /** The user's newest order (of the status, "" for any) as the server stores it. */
    private JSONObject newest(String status) {
        try {
            // Takes the first row of the first page of ten; the tests treat it as the newest
            // order. Status "0" is passed to ask for unpaid orders only.
            return post("/mall/order/queryOrderStatus", "token", token, "status", status, "pageIndex", "1", "pageSize", "10")
                    .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getJSONObject("omsOrder");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Alipay answers 9000, and while payV2 blocks (the user paying in Alipay) the billing service pays the newest order. */
    private void alipayPays() {
        // The pay call is made inside entrySet because the order does not exist until submit.
        // Reading the map's entries happens while the pay task runs, so the server marks the
        // newest unpaid order paid before the app checks it. The status sent is still 9000 either
        // way.
        Map<String, String> answer = new HashMap<String, String>() {
            @Override
            public Set<Map.Entry<String, String>> entrySet() {
                server.pay(newest("0").getIntValue("id"));
                return super.entrySet();
            }
        };
        answer.put("resultStatus", "9000");
        PayTask.setAnswerForTest(answer);
    }

    /** What WeChat hands back after paying: the SDK's own channel from WeChat's package to WXPayEntryActivity. */
    private void weChatAnswers(int errCode, Class<?> next) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        launch(WXPayEntryActivityTest.intentFromWeChat(resp, true));
        // follow() is polled until the activity that the payment result leads to is the one
        // started: success or the order list.
        waitUntil(() -> follow().getClass() == next);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** The list of the order list's tab, which must be the one shown. */
    private static RecyclerView list(Activity page, int tab) {
        // Fails when the order list shows a different tab than expected, so callers also check
        // which tab the app chose.
        assertEquals(OrderListActivity.class, page.getClass());
        ViewPager pager = page.findViewById(R.id.viewpager_order_list);
        assertEquals(tab, pager.getCurrentItem());
        // The tab's fragment is taken from the pager adapter and its visible views are searched;
        // the first RecyclerView found is taken as the tab's list.
        return (RecyclerView) collect(((MyFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView(), new ArrayList<>(), true).get(0);
    }

    /** The texts the tab's list shows once `rows` orders are there. */
    private static List<String> listed(Activity page, int tab, int rows) {
        RecyclerView list = list(page, tab);
        // The adapter can still be null right after the fragment's view is created, so it is
        // checked before its count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        layOut(list);
        // Returns every visible text in the laid-out list, so checks can use contains without
        // knowing which view holds an amount.
        return collect(list, new ArrayList<>(), false);
    }

    /** 去付款 of the only card on the 待付款 tab, once the list (reloaded on each resume) shows it. */
    private static View payButton(Activity orders) {
        // The 待付款 list reloads on each resume, so after a return from the pay screen the button is
        // looked up again rather than reused.
        waitUntil(() -> listed(orders, 1, 1).contains("去付款"));
        return list(orders, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_wait_pay_pay);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List collect(View view, List found, boolean lists) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden rows
        // and buttons never show up in the results.
        if (view.getVisibility() != View.VISIBLE) return found;
        // With lists true only RecyclerViews are gathered; with false only the texts of TextViews,
        // which include buttons and edit fields.
        if (lists && view instanceof RecyclerView) found.add(view);
        if (!lists && view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found, lists);
        }
        return found;
    }

    /** Confirm order of one product, with another address, a quantity, points and a note; paid by transfer. */
    @Test
    public void buyNowShowsTheOrderAndTransferOpensTheToSendList() throws IOException {
        token = signIn("13800000000");
        Activity page = buyNow(2, 1);                                 // 晨光 活动扳手 8寸 19.90, freight 6.00, 50 points each
        waitUntil(() -> "张三".equals(text(page, R.id.tv_enter_order_username)));
        assertEquals("广东省深圳市南山区科技园路1号", text(page, R.id.tv_enter_order_address_content));
        assertEquals("50", text(page, R.id.tv_enter_order_integration_text3));
        // 1 × 19.90 + 6.00 freight − 0.50 for 50 points gives 25.40, so 100 points are worth 1.00.
        assertEquals("25.40", total(page));

        page.findViewById(R.id.rl_enter_order_address).performClick();
        Activity addresses = follow();
        assertEquals(ReceiveAddressActivity.class, addresses.getClass());
        RecyclerView list = addresses.findViewById(R.id.rv_receive_address);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent asked = new Intent(page, ReceiveAddressActivity.class).putExtra("isBack", true);
        // The result the address screen set is delivered by hand to the confirm screen, with the
        // same request shape it used, because Robolectric does not pass it back on its own.
        shadowOf(page).receiveResult(asked, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals(page, top());
        assertEquals("李四", text(page, R.id.tv_enter_order_username));

        ((EditTextWithBt) page.findViewById(R.id.etwb_enter_order_popup_win)).getRightBtButton().performClick();
        // The plus button makes the quantity 2, so the points grow to 2 × 50 = 100: 39.80 + 6.00 −
        // 1.00 gives 44.80.
        assertEquals("100", text(page, R.id.et_enter_order_integration));
        assertEquals("44.80", total(page));
        type(page, R.id.et_enter_order_integration, "60");
        // Typing 60 points leaves 0.60 off instead of 1.00, so the total rises by 0.40 to 45.20.
        assertEquals("45.20", total(page));
        assertEquals("0.60", text(page, R.id.tv_enter_order_integration_price));
        type(page, R.id.et_enter_order_message, "放门口");

        page.findViewById(R.id.bt_enter_order_submit).performClick();
        // Submitting with no pay type chosen only toasts; nothing is sent.
        toast("请选择支付方式");
        pay(page, R.id.rl_pay_type_transfer_accounts);
        assertEquals("对公转账", text(page, R.id.tv_enter_order_pay_type));
        page.findViewById(R.id.bt_enter_order_submit).performClick();
        waitUntil(() -> follow() instanceof OrderListActivity);

        JSONObject order = newest("");
        // payType 3 is stored for the 对公转账 row chosen above.
        assertEquals(3, order.getIntValue("payType"));
        assertEquals("45.20", order.getBigDecimal("payAmount").toPlainString());    // 2 × 19.90 + 6.00 − 0.60
        assertEquals("李四", order.getString("receiverName"));
        assertEquals(940, post("/mall/user/queryUser", "token", token).getJSONObject("data").getIntValue("integration"));
        List<String> shown = listed(top(), 2, 1);                     // 待发货: to be sent, its money checked offline
        assertTrue(shown.contains("订单金额："));
        assertFalse(shown.contains("申请售后"));
    }

    /** Points of one product are capped by the user's balance; a typed quantity is held within 1 and the stock. */
    @Test
    public void singleProductPointsStayWithinTheBalanceAndQuantityWithinTheStock() throws IOException {
        token = signIn("13700000000");                                // a new user: 100 points, no address
        Activity page = buyNow(2, 3);
        assertEquals("请选择收货地址", text(page, R.id.tv_enter_order_address_content));
        assertEquals("100", text(page, R.id.tv_enter_order_integration_text3));
        assertEquals("100", text(page, R.id.et_enter_order_integration));
        // The user holds 100 points but 3 × 50 = 150 could be used, so the balance caps them at
        // 100, a 1.00 deduction.
        assertEquals("64.70", total(page));                          // 3 × 19.90 + 6.00 − 1.00

        EditTextWithBt quantity = page.findViewById(R.id.etwb_enter_order_popup_win);
        quantity.getEditTextLayout().setText("99");                   // the product's stock: 65
        assertEquals("65", quantity.getEditText());
        assertEquals("65", text(page, R.id.tv_enter_order_part_count));
        assertEquals("100", text(page, R.id.et_enter_order_integration));
        // Typing 99 is held at the stock of 65: 65 × 19.90 = 1293.50, + 6.00 − 1.00 gives 1298.50;
        // the points stay at the 100 balance.
        assertEquals("1298.50", total(page));
        assertEquals("1.00", text(page, R.id.tv_enter_order_integration_price));
        quantity.getEditTextLayout().setText("0");
        toast("最少购买一件");
        assertEquals("1", quantity.getEditText());
        // Quantity 0 is raised to 1 with a toast, and the points drop back to 1 × 50, so the total
        // returns to 25.40.
        assertEquals("50", text(page, R.id.et_enter_order_integration));
        assertEquals("25.40", total(page));

        pay(page, R.id.rl_pay_type_alipay);
        page.findViewById(R.id.bt_enter_order_submit).performClick();
        // This user has no address, so the submit stops at this toast even with a pay type chosen.
        toast("请选择收货地址");
    }

    /** A cart order; points edits, the rows leaving the cart and back to Main's cart tab. No WeChat here: the toast. */
    @Test
    public void cartOrderLeavesTheCartAndBackReturnsToTheCartTab() throws IOException {
        token = signIn("13800000000");
        addRow(5, 501, 1);                                            // 399.00, freight 15, 1000 points each
        addRow(7, 701, 2);                                            // 25.00, freight 8, 30 points each
        addRow(1, 101, 1);
        // Three rows are listed and only the first two are ticked, so product 1 stays in the cart
        // after the order.
        Activity page = settle(3, 0, 1);
        assertEquals("3", text(page, R.id.tv_enter_order_part_count));
        assertEquals("1000", text(page, R.id.tv_enter_order_integration_text3));
        // The goods come to 399.00 + 2 × 25.00 = 449.00. With 15.00 freight, once and not 15 + 8,
        // the price is 464.00.
        assertEquals("464.00", text(page, R.id.tv_enter_order_price));
        assertEquals("454.00", total(page));                        // 449.00 + 15.00 − 10.00

        type(page, R.id.et_enter_order_integration, "500");
        assertEquals("459.00", total(page));
        assertEquals("5.00", text(page, R.id.tv_enter_order_integration_price));
        // Emptying the points field counts as 0 points, so the total goes back to the full 464.00,
        // and the order is stored at that amount.
        type(page, R.id.et_enter_order_integration, "");
        assertEquals("464.00", total(page));

        pay(page, R.id.rl_pay_type_wechatpay);
        page.findViewById(R.id.bt_enter_order_submit).performClick();
        toast(NO_WECHAT);
        JSONObject order = newest("");
        assertEquals("464.00", order.getBigDecimal("payAmount").toPlainString());
        assertEquals("464.00", order.getBigDecimal("totalAmount").toPlainString());
        JSONArray cart = post("/mall/cart/queryListCart", "token", token).getJSONArray("data");
        // The two settled rows leave the server's cart when the order is made, even though the
        // WeChat payment never started.
        assertEquals(1, cart.size());
        assertEquals(1, cart.getJSONObject(0).getIntValue("productId"));

        page.findViewById(R.id.tv_title_back).performClick();
        Activity back = follow();
        assertEquals(MainActivity.class, back.getClass());
        assertEquals(R.id.rb_cart, ((RadioGroup) back.findViewById(R.id.rg_main)).getCheckedRadioButtonId());
        // The badge counts the one row left in the cart.
        waitUntil(() -> "1".equals(badge(back)));
    }

    /** Alipay. Unpaid (the stand-in's answer): 支付失败 and the 待付款 list, which shows the points used; paid: success, then home. */
    @Test
    public void alipayUnpaidLandsInToPayAndPaidShowsSuccess() throws IOException {
        token = signIn("13800000000");
        addRow(5, 501, 1);
        Activity page = settle(1, 0);
        pay(page, R.id.rl_pay_type_alipay);
        page.findViewById(R.id.bt_enter_order_submit).performClick();
        waitUntil(() -> follow() instanceof OrderListActivity);
        // The planted answer is cleared after each test, so this first Alipay payment fails and
        // the app opens the 待付款 tab.
        toast("支付失败");
        List<String> shown = listed(top(), 1, 1);
        // Each expected amount must appear as its own text somewhere in the listed row.
        assertTrue(shown.toString(), shown.contains("404.00"));      // paid: 399.00 + 15.00 − 10.00
        assertTrue(shown.toString(), shown.contains("414.00"));      // 商品总价
        assertTrue(shown.toString(), shown.contains("10.00"));       // 积分抵扣
        assertEquals(0, newest("").getIntValue("status"));

        // Planted only now, so the failure above is unaffected and the next order is paid while
        // the pay task runs.
        alipayPays();
        page = buyNow(1, 1);
        pay(page, R.id.rl_pay_type_alipay);
        page.findViewById(R.id.bt_enter_order_submit).performClick();
        waitUntil(() -> follow() instanceof PaySuccessfulActivity);
        assertEquals(1, newest("").getIntValue("status"));
        top().findViewById(R.id.tv_pay_success_return_home).performClick();
        Activity home = follow();
        assertEquals(MainActivity.class, home.getClass());
        assertEquals(R.id.rb_home, ((RadioGroup) home.findViewById(R.id.rg_main)).getCheckedRadioButtonId());
    }

    /** WeChat Pay. errCode 0 with the order paid: success, then 查看订单 on 待发货; another errCode: 待付款. */
    @Test
    public void weChatResultLeadsToSuccessOrToTheToPayList() throws IOException {
        token = signIn("13800000000");
        Activity page = buyNow(1, 2);
        pay(page, R.id.rl_pay_type_wechatpay);
        page.findViewById(R.id.bt_enter_order_submit).performClick();
        toast(NO_WECHAT);
        // The order is paid on the server before WeChat's errCode 0 arrives, as the success screen
        // expects a paid order.
        server.pay(newest("").getIntValue("id"));
        weChatAnswers(0, PaySuccessfulActivity.class);
        top().findViewById(R.id.tv_pay_success_look_order).performClick();
        List<String> shown = listed(follow(), 2, 1);
        // Only one order is listed on 待发货, since the second order in this test is made after this
        // check.
        assertTrue(shown.toString(), shown.contains("57.80"));

        page = buyNow(4, 1);
        pay(page, R.id.rl_pay_type_wechatpay);
        page.findViewById(R.id.bt_enter_order_submit).performClick();
        toast(NO_WECHAT);
        // errCode −2 leaves the order unpaid; the app then opens the order list on tab 1.
        weChatAnswers(-2, OrderListActivity.class);
        toast("支付失败");
        assertEquals(1, ((ViewPager) top().findViewById(R.id.viewpager_order_list)).getCurrentItem());
    }

    /** Paying an open order from the 待付款 list through PayMethodActivity. */
    @Test
    public void payMethodPaysAnOpenOrderFromTheToPayList() throws IOException {
        token = signIn("13800000000");
        // The order is made straight through the server, with address 1, so it is already open
        // when the list loads.
        int id = post("/mall/order/addOrderByProduct", "token", token, "productId", "1", "sp2Id", "101",
                "quantity", "2", "addressId", "1").getJSONObject("data").getIntValue("id");
        // flag 1 asks the order list to open on tab 1, the 待付款 tab that payButton reads.
        Intent intent = new Intent(app, OrderListActivity.class).putExtra("flag", 1);
        Activity orders = launch(intent);

        payButton(orders).performClick();
        Activity method = follow();
        // Alipay is the pay method chosen when the screen opens; no answer is planted, so the
        // payment fails and the screen finishes.
        method.findViewById(R.id.bt_pay_method_enter).performClick();  // 支付宝, unpaid
        waitUntil(method::isFinishing);
        toast("支付失败");
        assertEquals(orders, top());

        payButton(orders).performClick();
        method = follow();
        method.findViewById(R.id.cv_pay_method_wechat_pay).performClick();
        method.findViewById(R.id.bt_pay_method_enter).performClick();
        toast(NO_WECHAT);
        // The order is paid on the server by the id kept at creation, before WeChat's errCode 0 is
        // delivered.
        server.pay(id);
        weChatAnswers(0, PaySuccessfulActivity.class);
    }
}
