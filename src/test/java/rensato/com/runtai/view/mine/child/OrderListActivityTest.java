/*
 * Robolectric tests of the order list screen, whose "flag" extra picks one of six tabs in a
 * ViewPager, each holding a RecyclerView of order cards. Each test first builds orders on the test
 * server through post calls and the server helpers (place, pay, ship, confirm receipt, return),
 * then launches the screen and reads or taps its cards. The static helpers find a tab's
 * RecyclerView, wait until it holds an expected number of rows, lay it out on a tall screen so the
 * rows are bound, and collect the visible texts; the detail and address tests reuse them. Amounts
 * are 29.90 times the quantity, so quantities 2 to 5 give 59.80, 89.70, 119.60 and 149.50.
 */
package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.child.PayMethodActivity;
import rensato.com.runtai.view.child.PaySuccessfulActivity;
import rensato.com.runtai.view.child.adapter.MyFragmentPagerAdapter;
import rensato.com.runtai.utils.SPUtils;

/**
 * The server, post, signIn, launch, follow, top and the waiting helpers used below all come from
 * MallTestBase.
 */
public class OrderListActivityTest extends MallTestBase {

    /** The demo user orders `quantity` of the 29.90 screwdriver set; answers the order id. */
    private int placeOrder(String token, int quantity) throws IOException {
        // The server answers with the new order under data; its id is what pay, ship and the
        // status checks take.
        return post("/mall/order/addOrderByProduct", "token", token, "productId", "1", "sp2Id", "101",
                "quantity", String.valueOf(quantity), "addressId", "1").getJSONObject("data").getIntValue("id");
    }

    private Activity open(int flag) {
        // Each call starts a new list screen; flag 0 opens 全部 and 5 opens 售后, in the order
        // assertTab checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        intent.putExtra("flag", flag);
        return launch(intent);
    }

    /** The texts the tab's list shows once `rows` cards are there. */
    static List<String> listTexts(Activity page, int tab, int rows) {
        ViewPager pager = page.findViewById(R.id.viewpager_order_list);
        // The fragment's view must already exist: with a null view findRecycler answers null and
        // the wait below throws a NullPointerException.
        Fragment fragment = ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        RecyclerView list = findRecycler(fragment.getView());
        // Polls until the adapter exists and holds exactly rows items, so a page still loading
        // keeps waiting; rows 1 also matches a tab that shows only its no-data row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return shownTexts(list);
    }

    /** The card at `pos` of the tab's list once it shows `rows` cards. */
    static View card(Activity page, int tab, int rows, int pos) {
        // Waiting through listTexts also lays the list out; findViewHolderForAdapterPosition
        // answers null for a row without a laid-out holder, which would throw here.
        listTexts(page, tab, rows);
        return recycler(page, tab).findViewHolderForAdapterPosition(pos).itemView;
    }

    static RecyclerView recycler(Activity page, int tab) {
        // Same lookup as listTexts without the wait, for callers that only scroll or touch the
        // list.
        ViewPager pager = page.findViewById(R.id.viewpager_order_list);
        return findRecycler(((MyFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView());
    }

    /** The text of the TextView if it is shown, else null. */
    static String text(View in, int id) {
        View view = in.findViewById(id);
        // isShown also checks every ancestor's visibility, so a button hidden through its parent
        // answers null too; a missing id throws a NullPointerException.
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    static void toast(String text) {
        // Passes once the newest toast has exactly this text; an older toast with the same text
        // still on record satisfies it as well.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lays the view out on a tall screen and answers the texts of its visible TextViews. */
    static List<String> shownTexts(View view) {
        // Exact specs of 1080 by 20000 px make a list lay out and bind every row a test uses, not
        // just the first screenful, before its texts are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    static RecyclerView findRecycler(View view) {
        // Depth-first in child order: answers the view itself if it is a RecyclerView, else the
        // first one found below it, or null when there is none.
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
        // An INVISIBLE or GONE view hides its whole subtree; texts come in tree order, which the
        // address test's exact list depends on.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels are collected as well.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void assertTab(Activity page, int flag, String title) {
        // Pager page, selected tab and that tab's title must all agree with the flag, so a switch
        // that moved only one of them fails.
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
        // The only paid, unshipped order is toSend, so the status 1 list holds it first; its first
        // item's id is what the return below names.
        int item = post("/mall/order/queryOrderStatus", "token", token, "status", "1", "pageIndex", "1", "pageSize", "10")
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getJSONArray("omsOrderItems").getJSONObject(0).getIntValue("id");
        // Code 10000 is the answer the test expects for an accepted return; its 12.34 is what the
        // 售后 tab must list.
        assertEquals(10000, post("/mall/order/returnOrder", "token", token, "orderId", String.valueOf(toSend), "orderItemId", String.valueOf(item),
                "productCount", "1", "returnAmount", "12.34", "reason", "不想要了", "type", "1").getIntValue("code"));

        String[] titles = {"全部", "待付款", "待发货", "已发货", "已完成", "售后"};
        // Expected amounts per tab in title order: 全部 has all four orders, each status tab its own
        // one, 售后 only the return's 12.34; 89.70 stays under 待发货 although a return was filed for
        // it.
        List<List<String>> shown = Arrays.asList(
                Arrays.asList("59.80", "89.70", "119.60", "149.50"), Arrays.asList("59.80"), Arrays.asList("89.70"),
                Arrays.asList("119.60"), Arrays.asList("149.50"), Arrays.asList("12.34"));
        List<String> amounts = Arrays.asList("59.80", "89.70", "119.60", "149.50", "12.34");
        for (int flag = 0; flag < 6; flag++) {
            Activity page = open(flag);
            assertTab(page, flag, titles[flag]);
            List<String> texts = listTexts(page, flag, shown.get(flag).size());
            for (String amount : amounts) {
                // Checks presence and absence alike: each of the five amounts must be on the tab
                // exactly when the expected list names it, and the message names tab and amount.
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
        // PaySuccessfulActivity is launched without extras; its look-order button must bring back
        // the list already open.
        top().findViewById(R.id.tv_pay_success_look_order).performClick();
        Activity back = follow();

        // The same instance, not finishing, shows the list was brought forward rather than
        // recreated, and it has moved to the 待发货 tab.
        assertSame(list, back);
        assertFalse(list.isFinishing());
        assertTab(list, 2, "待发货");
        assertTrue(listTexts(list, 2, 1).contains("89.70"));

        // 付款失败时 EnterOrderActivity 只带 flag 1 回来，没有事件
        Intent payFailed = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        // With CLEAR_TOP and SINGLE_TOP the running list takes the intent as a new one, so launch
        // must answer that same instance, now on tab 1.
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
        // Waits for the one completed order's card before pressing the All tab's invoice button.
        listTexts(page, 0, 1);
        page.findViewById(R.id.bt_order_list_invoice).performClick();
        Activity headers = follow();
        assertEquals(InvoiceManagerActivity.class, headers.getClass());
        RecyclerView list = headers.findViewById(R.id.rv_invoice_manager_list);
        // At least two invoice headers must load; shownTexts then lays the list out so row 0 has a
        // holder to click.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        shownTexts(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a header opens a confirm dialog; its yes button sends the invoice request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_yes).performClick();
        // A one-slot array lets the polling lambda keep the last order it read for the checks
        // after the wait.
        JSONObject[] order = new JSONObject[1];
        waitUntil(() -> {
            try {
                // Polls the newest order until the server records billType 1; an IOException fails
                // the test instead of being retried.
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

    private JSONObject order(String token, int id) throws IOException {
        // Looks the order up by id among the first 50 rows of the unfiltered list; get() throws
        // NoSuchElementException when it is not among them.
        return post("/mall/order/queryOrderStatus", "token", token, "pageIndex", "1", "pageSize", "50").getJSONObject("data").getJSONArray("rows")
                .stream().map(row -> ((JSONObject) row).getJSONObject("omsOrder")).filter(o -> o.getIntValue("id") == id).findFirst().get();
    }

    @Test
    public void unpaidOrdersArePaidThroughPayMethodOrCancelledAndTheEmptiedListShowsNoData() throws Exception {
        String token = signIn("13800000000");
        int[] ids = {placeOrder(token, 2), placeOrder(token, 3)};   // 59.80, 89.70 (newest first)
        Activity page = open(1);
        // 去付款 (the unpaid answer is EnterOrderActivityTest's): Alipay reports success; the main looper stays still until the server made the Alipay order, then the order is paid
        card(page, 1, 2, 1).findViewById(R.id.bt_wait_pay_pay).performClick();
        assertTrue(follow() instanceof PayMethodActivity);
        // The answer is set before the confirm click and cleared in the finally block, so later
        // tests start without it.
        PayTask.setAnswerForTest(Collections.singletonMap("resultStatus", "9000"));
        try {
            top().findViewById(R.id.bt_pay_method_enter).performClick();
            while (order(token, ids[0]).getIntValue("payType") != 1) Thread.sleep(20);
            server.pay(ids[0]);
            waitUntil(() -> follow() instanceof PaySuccessfulActivity);
        } finally {
            PayTask.setAnswerForTest(null);
        }
        listTexts(page, 1, 1);   // the reload of the list uncovered as the pay screen closed has landed
        top().finish();
        // Closing the success screen must leave the list on top, and after its reload only the
        // 89.70 order is left on the tab.
        assertSame(page, top());
        assertFalse(listTexts(page, 1, 1).contains("59.80"));

        // 取消订单 (no dialog in the code) of the last one: closed on the server, the list shows its no-data row
        card(page, 1, 1, 0).findViewById(R.id.bt_wait_pay_cancel).performClick();
        toast("订单取消成功!");
        // Status 4 is what the server holds for the cancelled order.
        assertEquals(4, order(token, ids[1]).getIntValue("status"));
        // The tab still counts one row, now the no-data row.
        assertTrue(listTexts(page, 1, 1).contains("暂无待付款订单"));
    }

    /** A finger drags the tab's list to its end, then ten moves of `step` px on (< 0: up, load more); the app waits 1 s. */
    private void pull(Activity page, int tab, int step) {
        RecyclerView list = recycler(page, tab);
        // A pull up starts from the last row so the list is at its end, a pull down from row 0;
        // with no adapter yet, position 0 is used.
        list.scrollToPosition(step < 0 && list.getAdapter() != null ? list.getAdapter().getItemCount() - 1 : 0);
        run(100);
        // All events share one down time t, as parts of one gesture.
        long t = SystemClock.uptimeMillis();
        // Twelve events: DOWN at y 200, MOVEs for i 1 to 10 at 200 + step·i, UP at 200 + 11·step;
        // with step -30 the finger ends at -130, 330 px above its start, while step -3 moves only
        // 33 px.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            ((View) list.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, 200 + step * i, 0));
        }
        // 1100 ms covers the app's one-second wait with a margin.
        run(1100);
        answerCallsUnderWay();   // each pull is answered before the next one starts
    }

    @Test
    public void eachTabPagesOnPullingUpReloadsOnPullingDownAndCountsDown() throws IOException {
        String token = signIn("13800000000");
        for (int i = 0; i < 44; i++) {   // 11 orders in each status; a return for each paid one
            // Statuses cycle by i % 4 and build on one another: 2 is paid then shipped, 3 is also
            // received; returns are filed only for status 1.
            int id = placeOrder(token, 1), status = i % 4;
            if (status > 0) server.pay(id);
            if (status > 1) server.ship(id, "SF" + id, new ArrayList<>());
            if (status > 2) post("/mall/order/confirmReceipt", "token", token, "orderId", "" + id);
            if (status == 1) post("/mall/order/returnOrder", "token", token, "orderId", "" + id, "orderItemId", "" + (id + 1),
                    "productCount", "1", "returnAmount", "1.00", "reason", "不想要了", "type", "1");
        }
        for (int flag = 0; flag < 6; flag++) {
            Activity page = open(flag);
            // Each tab's first page holds 10 rows.
            List<String> texts = listTexts(page, flag, 10);
            if (flag == 0) {   // 待付款 counts down from 30 minutes, 自动收货 from 10 days
                // A fresh 30-minute countdown reads 00:30:00 or 00:29:ss; the fixed-width form
                // lets compareTo after one second, e.g. 00:29:58 < 00:29:59, show that it counts
                // down.
                String toPay = texts.stream().filter(t -> t.matches("00:(29|30):\\d\\d")).findFirst().get();
                assertTrue(texts.stream().anyMatch(t -> t.matches("(9|10)天\\d\\d:\\d\\d:\\d\\d")));
                run(1100);
                assertTrue(listTexts(page, 0, 10).stream().anyMatch(t -> t.matches("00:(29|30):\\d\\d") && t.compareTo(toPay) < 0));
                pull(page, 0, -3);   // let go too soon
                assertEquals("亲，还没到加载条件哦~", ShadowToast.getTextOfLatestToast());
            }
            pull(page, flag, -30);
            // After one pull-up 全部 has 20 of its 44 orders and every other tab all 11 of its own.
            listTexts(page, flag, flag == 0 ? 20 : 11);
            pull(page, flag, -30);
            // The second pull-up finds nothing past 11; 全部 is left out since its 44 orders still
            // have pages to load.
            if (flag > 0) assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
            if (flag == 1) placeOrder(token, 5);   // 149.50, unpaid
            pull(page, flag, 30);
            // The pull-down reload goes back to one page of 10, and only 待付款 picks up the new
            // unpaid order.
            assertEquals(flag == 1, listTexts(page, flag, 10).contains("149.50"));
            page.finish();
            top();
        }
    }

    @Test
    public void returnsTabEmptyWhenPulledUpShowsTheReturnFiledSinceOnPullingDown() throws IOException {
        String token = signIn("13800000000");
        int id = placeOrder(token, 1);
        server.pay(id);
        Activity page = open(5);
        // With no return filed, the tab's one row is its no-data row.
        assertTrue(listTexts(page, 5, 1).contains("暂无售后记录"));
        // The empty tab is pulled up first; only then is a return filed, and the pull-down reload
        // must show it.
        pull(page, 5, -30);
        post("/mall/order/returnOrder", "token", token, "orderId", "" + id, "orderItemId", "" + (id + 1),
                "productCount", "1", "returnAmount", "1.00", "reason", "不想要了", "type", "1");
        pull(page, 5, 30);   // the no-data row's holder is not bound as a return's row
        assertTrue(listTexts(page, 5, 1).contains("1.00"));
    }

    @Test
    public void allTabDelaysOneSentOrderOnceAndConfirmsAnotherAfterItsDialog() throws IOException {
        String token = signIn("13800000000");
        int[] ids = {placeOrder(token, 1), placeOrder(token, 2)};   // 29.90, 59.80 (newest first)
        for (int id : ids) {
            server.pay(id);
            server.ship(id, "SF" + id, new ArrayList<>());
        }
        Activity page = open(0);
        // Newest first, card 0 is the 59.80 order ids[1] and card 1 is ids[0].
        card(page, 0, 2, 0).findViewById(R.id.bt_order_list_delay).performClick();
        toast("订单延长收货成功!");
        // After the delay the button is hidden and the receive timer reads 12 or 13 days.
        waitUntil(() -> text(card(page, 0, 2, 0), R.id.bt_order_list_delay) == null
                && text(card(page, 0, 2, 0), R.id.tv_all_order_timer).matches("1[23]天.*"));
        // The other card keeps its delay button.
        assertEquals("延长收货", text(card(page, 0, 2, 1), R.id.bt_order_list_delay));

        card(page, 0, 2, 1).findViewById(R.id.bt_order_list_enter).performClick();
        // The first dialog is declined so the order stays sent; only the second, confirmed, closes
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_no).performClick();   // 取消
        card(page, 0, 2, 1).findViewById(R.id.bt_order_list_enter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_yes).performClick();
        toast("订单确认收货成功!");
        // Once received, the card offers the invoice button.
        waitUntil(() -> "开发票".equals(text(card(page, 0, 2, 1), R.id.bt_order_list_invoice)));
        // Status 3 for the received ids[0], 2 for ids[1], which was only delayed.
        assertEquals(3, order(token, ids[0]).getIntValue("status"));
        assertEquals(2, order(token, ids[1]).getIntValue("status"));
    }

    @Test
    public void ordersOfThePullUpAfterAFailedRefreshReplaceTheNoDataRow() throws IOException {
        String token = signIn("13800000000");
        for (int i = 0; i < 33; i++) {   // 11 to pay, 11 to send, 11 sent
            int id = placeOrder(token, 1);
            if (i % 3 > 0) server.pay(id);
            if (i % 3 > 1) server.ship(id, "SF" + id, new ArrayList<>());
        }
        String[] noData = {"暂无订单", "暂无待付款订单", "暂无待发货订单", "暂无已发货订单"};
        for (int flag = 0; flag < 4; flag++) {
            Activity page = open(flag);
            listTexts(page, flag, 10);
            System.setProperty("runtai.server", "http://127.0.0.1:1");   // the network drops
            // The pull-down reload fails and leaves the tab with only its no-data row.
            pull(page, flag, 30);
            assertTrue(listTexts(page, flag, 1).contains(noData[flag]));
            // The server address is restored before the pull-up, which asks for page 2.
            System.setProperty("runtai.server", server.baseUrl());
            pull(page, flag, -30);   // page 2
            // 全部 has 33 orders, so page 2 brings rows 11 to 20; each status tab has 11, so one
            // row, which must replace the no-data row.
            List<String> texts = listTexts(page, flag, flag == 0 ? 10 : 1);
            assertTrue(flag + " " + texts, texts.contains("29.90") && !texts.contains(noData[flag]));
            page.finish();
            top();
        }
    }

    @Test
    public void toSendAndSentTabsEmptiedSinceShowTheirNoDataRowOnPullingDown() throws IOException {
        String token = signIn("13800000000");
        int id = placeOrder(token, 1);
        server.pay(id);
        String[] noData = {"暂无待发货订单", "暂无已发货订单"};
        for (int flag = 2; flag < 4; flag++) {
            Activity page = open(flag);
            assertTrue(listTexts(page, flag, 1).contains("29.90"));
            // The order leaves the tab's status on the server: shipping empties 待发货, confirming
            // receipt empties 已发货.
            if (flag == 2) server.ship(id, "SF" + id, new ArrayList<>());
            else post("/mall/order/confirmReceipt", "token", token, "orderId", "" + id);
            // The pull-down reload must swap the stale card for the no-data row.
            pull(page, flag, 30);
            assertTrue(listTexts(page, flag, 1).contains(noData[flag - 2]));
            page.finish();
            top();
        }
    }

    @Test
    public void allTabLoadsMoreAfterItsFirstPageAnsweredAnError() throws IOException {
        // A token the server refuses makes the first page answer the login error checked by the
        // toast.
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_token", "lapsed");
        Activity page = open(0);
        toast("请求错误:请先登录");
        signIn("13800000000");   // signed in again before the pull-up
        pull(page, 0, -30);
        // No order is placed in this test, so the pull-up must end on the no-data row.
        assertTrue(listTexts(page, 0, 1).contains("暂无订单"));
    }

    @Test
    public void unpaidOrderCancelledJustBeforeLeavingTheListIsClosed() throws IOException {
        String token = signIn("13800000000");
        int id = placeOrder(token, 1);
        // The All list stays open underneath while the 待付款 list is used.
        open(0);
        Activity page = open(1);
        card(page, 1, 1, 0).findViewById(R.id.bt_wait_pay_cancel).performClick();
        page.finish();
        top();   // the list is gone before the answer comes
        // The cancel call still completes once its screen is gone; its toast and the server's
        // status 4 are checked.
        answerCallsUnderWay();
        toast("订单取消成功!");
        assertEquals(4, order(token, id).getIntValue("status"));
    }

    @Test
    public void viewInvoiceOpensTheLinkInABrowserTheDeviceHas() throws IOException {
        String token = signIn("13800000000");
        int done = placeOrder(token, 1);
        server.pay(done);
        server.ship(done, "SF103", new ArrayList<>());
        post("/mall/order/confirmReceipt", "token", token, "orderId", "" + done);
        post("/mall/order/addInvoice", "token", token, "orderId", "" + done, "taxType", "1", "billHeader", "个人", "billType", "1");
        // The server issues the invoice asked for above; billContent then holds the link the
        // buttons must open.
        server.issueInvoice(done);
        String link = order(token, done).getString("billContent");
        // A browser activity with an http VIEW filter gives the view intent somewhere to resolve.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("http");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(browser);
        apps.addIntentFilterForActivity(browser, links);
        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // registered browser is what lets the click succeed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no stock browser here
        // Pairs of tab and button id: the All tab's look-invoice button and the 已完成 tab's.
        int[][] buttons = {{0, R.id.bt_order_list_look_invoice}, {4, R.id.bt_finish_order_look_invoice}};
        for (int[] tab : buttons) {
            Activity page = open(tab[0]);
            card(page, tab[0], 1, 0).findViewById(tab[1]).performClick();
            // Reads the intent the click started and checks that it views exactly the issued link.
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
            page.finish();
            top();
        }
    }
}
