package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.child.PaySuccessfulActivity;
import rensato.com.runtai.view.child.adapter.MyFragmentPagerAdapter;

public class OrderListActivityTest extends MallTestBase {

    /** The demo user orders `quantity` of the 29.90 screwdriver set; answers the order id. */
    private int placeOrder(String token, int quantity) throws IOException {
        return post("/mall/order/addOrderByProduct", "token", token, "productId", "1", "sp2Id", "101",
                "quantity", String.valueOf(quantity), "addressId", "1").getJSONObject("data").getIntValue("id");
    }

    private Activity open(int flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        intent.putExtra("flag", flag);
        return launch(intent);
    }

    /** The texts the tab's list shows once `rows` cards are there. */
    static List<String> listTexts(Activity page, int tab, int rows) {
        ViewPager pager = page.findViewById(R.id.viewpager_order_list);
        Fragment fragment = ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        RecyclerView list = findRecycler(fragment.getView());
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return shownTexts(list);
    }

    /** Lays the view out on a tall screen and answers the texts of its visible TextViews. */
    static List<String> shownTexts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void assertTab(Activity page, int flag, String title) {
        ViewPager pager = page.findViewById(R.id.viewpager_order_list);
        TabLayout tabs = page.findViewById(R.id.tablayout_order_list);
        assertEquals(flag, pager.getCurrentItem());
        assertEquals(flag, tabs.getSelectedTabPosition());
        assertEquals(title, tabs.getTabAt(flag).getText().toString());
    }

    @Test
    public void eachFlagOpensItsTabListingTheServersOrdersOfThatStatus() throws IOException {
        String token = signIn("13800000000");
        placeOrder(token, 2);                       // 待付款 59.80
        int toSend = placeOrder(token, 3);          // 待发货 89.70
        server.pay(toSend);
        int sent = placeOrder(token, 4);            // 已发货 119.60
        server.pay(sent);
        server.ship(sent, "SF100", new ArrayList<>());
        int done = placeOrder(token, 5);            // 已完成 149.50
        server.pay(done);
        server.ship(done, "SF101", new ArrayList<>());
        post("/mall/order/confirmReceipt", "token", token, "orderId", String.valueOf(done));
        int item = post("/mall/order/queryOrderStatus", "token", token, "status", "1", "pageIndex", "1", "pageSize", "10")
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getJSONArray("omsOrderItems").getJSONObject(0).getIntValue("id");
        assertEquals(10000, post("/mall/order/returnOrder", "token", token, "orderId", String.valueOf(toSend), "orderItemId", String.valueOf(item),
                "productCount", "1", "returnAmount", "12.34", "reason", "不想要了", "type", "1").getIntValue("code"));

        String[] titles = {"全部", "待付款", "待发货", "已发货", "已完成", "售后"};
        List<List<String>> shown = Arrays.asList(
                Arrays.asList("59.80", "89.70", "119.60", "149.50"), Arrays.asList("59.80"), Arrays.asList("89.70"),
                Arrays.asList("119.60"), Arrays.asList("149.50"), Arrays.asList("12.34"));
        List<String> amounts = Arrays.asList("59.80", "89.70", "119.60", "149.50", "12.34");
        for (int flag = 0; flag < 6; flag++) {
            Activity page = open(flag);
            assertTab(page, flag, titles[flag]);
            List<String> texts = listTexts(page, flag, shown.get(flag).size());
            for (String amount : amounts) {
                assertEquals(titles[flag] + " " + amount, shown.get(flag).contains(amount), texts.contains(amount));
            }
            page.finish();
            top();
        }
    }

    @Test
    public void lookingAtTheOrderAfterPayingReturnsToTheOpenListOnTheToSendTab() throws IOException {
        String token = signIn("13800000000");
        int paid = placeOrder(token, 3);
        Activity list = open(1);
        assertTrue(listTexts(list, 1, 1).contains("89.70"));

        // 付款后：支付成功页面 → 查看订单
        server.pay(paid);
        launch(new Intent(RuntimeEnvironment.getApplication(), PaySuccessfulActivity.class));
        top().findViewById(R.id.tv_pay_success_look_order).performClick();
        Activity back = follow();

        assertSame(list, back);
        assertFalse(list.isFinishing());
        assertTab(list, 2, "待发货");
        assertTrue(listTexts(list, 2, 1).contains("89.70"));

        // 付款失败时 EnterOrderActivity 只带 flag 1 回来，没有事件
        Intent payFailed = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        payFailed.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        payFailed.putExtra("flag", 1);
        assertSame(list, launch(payFailed));
        assertTab(list, 1, "待付款");
    }
    @Test
    public void invoiceButtonOfTheAllTabAsksForAnInvoiceWithTheChosenHeader() throws IOException {
        String token = signIn("13800000000");
        int done = placeOrder(token, 1);
        server.pay(done);
        server.ship(done, "SF102", new ArrayList<>());
        post("/mall/order/confirmReceipt", "token", token, "orderId", String.valueOf(done));
        Activity page = open(0);
        listTexts(page, 0, 1);
        page.findViewById(R.id.bt_order_list_invoice).performClick();
        Activity headers = follow();
        assertEquals(InvoiceManagerActivity.class, headers.getClass());
        RecyclerView list = headers.findViewById(R.id.rv_invoice_manager_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        shownTexts(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_yes).performClick();
        JSONObject[] order = new JSONObject[1];
        waitUntil(() -> {
            try {
                order[0] = post("/mall/order/queryOrderStatus", "token", token, "pageIndex", "1", "pageSize", "10")
                        .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getJSONObject("omsOrder");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return "1".equals(order[0].getString("billType"));
        });
        // the seed's first header of the demo user: company 演示科技有限公司
        assertEquals("演示科技有限公司", order[0].getString("billHeader"));
        assertEquals("91440300000000000X", order[0].getString("taxCode"));
    }
}
