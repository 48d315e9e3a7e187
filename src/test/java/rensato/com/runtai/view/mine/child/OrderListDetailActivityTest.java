/*
 * Tests the order detail screen reached by tapping a card on an order list tab, checking its
 * status, amounts, address, payment, invoice and tracking fields against the order the server
 * holds. Both tests build orders with post and server calls, open a list tab, tap a card, and read
 * the detail screen with the list test's helpers.
 */
package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.TimerUtil;
import rensato.com.runtai.view.child.adapter.MyFragmentPagerAdapter;

public class OrderListDetailActivityTest extends MallTestBase {

    @Test
    public void sentOrderShowsItsFieldsAndTrackingStepsNewestFirst() throws IOException {
        String token = signIn("13800000000");
        // Two of product 1 in spec 102 give the ¥99.80 checked below, 49.90 each.
        int id = post("/mall/order/addOrderByProduct", "token", token, "productId", "1", "sp2Id", "102",
                "quantity", "2", "addressId", "1").getJSONObject("data").getIntValue("id");
        server.pay(id);
        // The two tracking steps are handed over newest first.
        server.ship(id, "SF300", Arrays.asList(
                new String[]{"2024-05-02 09:00:00", "【上海】快件已到达 上海转运中心"},
                new String[]{"2024-05-01 18:00:00", "【杭州】快递员已揽件"}));
        // The status 2 query answers the sent order, whose receiver and serial fields are the
        // expected texts.
        JSONObject order = post("/mall/order/queryOrderStatus", "token", token, "status", "2", "pageIndex", "1", "pageSize", "10")
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getJSONObject("omsOrder");

        // 从已发货列表点开订单
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        intent.putExtra("flag", 3);
        Activity list = launch(intent);
        OrderListActivityTest.listTexts(list, 3, 1);
        ViewPager pager = list.findViewById(R.id.viewpager_order_list);
        ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.cv_already_send_list).performClick();
        Activity detail = follow();
        assertTrue(detail instanceof OrderListDetailActivity);

        ListView steps = detail.findViewById(R.id.lv_order_list_detail_express);
        // Waits for three entries in the tracking list before reading it.
        waitUntil(() -> steps.getAdapter().getCount() == 3);
        List<String> texts = OrderListActivityTest.shownTexts(steps);
        for (String shown : new String[]{"已发货", order.getString("receiverName"), order.getString("receiverPhone"),
                order.getString("receiverProvince") + order.getString("receiverCity") + order.getString("receiverRegion") + order.getString("receiverDetailAddress"),
                "晨光 十字螺丝刀套装", "12件套", "¥99.80", "¥0.00", "实付款：", order.getString("orderSn"), "支付宝支付", "未开票", "SF300"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // The newest step's text comes first, then its time, then the older step's text; newest >
        // 0 also requires some text before it.
        int newest = texts.indexOf("【上海】快件已到达 上海转运中心");
        assertTrue(newest > 0);
        assertEquals("2024-05-02 09:00:00", texts.get(newest + 1));
        assertEquals("【杭州】快递员已揽件", texts.get(newest + 2));
    }

    @Test
    public void eachListOpensItsOrderWithStatusAmountsNumbersAndTimes() throws IOException {
        String token = signIn("13800000000");
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {   // 电热水壶 89.00 × 2, 3, 4: unpaid, paid, received with an invoice asked
            // At 89.00 each, quantities 2, 3 and 4 give 178.00, 267.00 and 356.00.
            ids[i] = post("/mall/order/addOrderByProduct", "token", token, "productId", "4", "sp2Id", "401",
                    "quantity", "" + (i + 2), "addressId", "1").getJSONObject("data").getIntValue("id");
        }
        server.pay(ids[1]);
        server.pay(ids[2]);
        server.ship(ids[2], "SF301", Arrays.asList());
        post("/mall/order/confirmReceipt", "token", token, "orderId", "" + ids[2]);
        post("/mall/order/addInvoice", "token", token, "orderId", "" + ids[2], "taxType", "3", "taxTitle", "演示科技有限公司",
                "taxCode", "91440300000000000X", "billType", "1");
        // Unfiltered and newest first: rows 0, 1 and 2 are ids[2], ids[1] and ids[0].
        JSONArray rows = post("/mall/order/queryOrderStatus", "token", token, "pageIndex", "1", "pageSize", "9").getJSONObject("data").getJSONArray("rows");

        // {flag, card, row, order} from 待付款, 待发货, 已完成 and 全部
        int[][] opens = {{1, R.id.cv_wait_pay_list, 0, 0}, {2, R.id.cv_wait_send_list, 0, 1}, {4, R.id.cv_finish_order_list, 0, 2}, {0, R.id.cv_all_order_list, 1, 1}};
        // text() answers null for a hidden field, so "null" here means hidden: the unpaid order
        // shows no pay type, and only the shipped one shows a tracking number.
        String[] shown = {"待付款 ¥178.00 null 未开票 null", "待发货 ¥267.00 支付宝支付 未开票 null", "已完成 ¥356.00 支付宝支付 开票中 SF301",
                "待发货 ¥267.00 支付宝支付 未开票 null"};
        for (int i = 0; i < 4; i++) {
            Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("flag", opens[i][0]));
            // 全部 lists all three orders, so row 1 there is the paid ids[1]; each other tab lists
            // one.
            OrderListActivityTest.card(list, opens[i][0], opens[i][0] == 0 ? 3 : 1, opens[i][2]).findViewById(opens[i][1]).performClick();
            View detail = follow().getWindow().getDecorView();
            // 2 minus the order index gives its row among the newest-first rows, e.g. order 0 is
            // row 2.
            JSONObject order = rows.getJSONObject(2 - opens[i][3]).getJSONObject("omsOrder");
            // The unpaid order's payment time field is hidden, so it too reads null.
            String paid = opens[i][3] == 0 ? null : TimerUtil.getStringTime(order.getString("paymentTime"));
            assertEquals(shown[i] + " 张三 广东省深圳市南山区科技园路1号 " + order.getString("orderSn") + " " + TimerUtil.getStringTime(order.getString("createTime")) + " " + paid,
                    IntStream.of(R.id.tv_order_list_detail_status, R.id.tv_order_list_detail_pay_amount, R.id.tv_order_list_detail_pay_type,
                            R.id.tv_order_list_detail_invoice, R.id.tv_order_list_detail_delivery_sn, R.id.tv_order_list_detail_name,
                            R.id.tv_order_list_detail_address, R.id.tv_order_list_detail_order_sn, R.id.tv_order_list_detail_create_time,
                            R.id.tv_order_list_detail_pay_time).mapToObj(id -> OrderListActivityTest.text(detail, id)).collect(Collectors.joining(" ")));
            assertTrue(OrderListActivityTest.shownTexts(detail.findViewById(R.id.rv_order_list_detail)).contains("海川 电热水壶 1.7L"));
            top().finish();
            list.finish();
            top();
        }
    }
}
