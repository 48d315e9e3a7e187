/*
 * Drives one shipped order through the sent tab of the order list, which is pager page 3. The test
 * creates the order on the mall server, pays for it and ships it through the test server, then
 * opens OrderListActivity on that tab. It taps delay and then confirm-receipt. After each tap it
 * checks both the tab's rows and the server's status queries. The helpers re-read the tab's view
 * on every check because the list is cleared and reloaded after each action.
 */
package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.child.adapter.MyFragmentPagerAdapter;

public class AlreadySendOrderListFragmentTest extends MallTestBase {

    /**
     * Looks up the fragment at adapter position 3 and returns its root view. It is called afresh
     * inside every wait, so each lookup searches the rows as they stand after a reload.
     */
    private View tab(Activity page) {
        ViewPager pager = page.findViewById(R.id.viewpager_order_list);
        return ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
    }

    /**
     * Asks the server for the first page of ten orders with the given status and returns the data
     * object that holds "rows" and "total". Here status "2" holds the shipped order and "3" holds
     * it once receipt is confirmed.
     */
    private JSONObject serverOrder(String token, String status) throws IOException {
        return post("/mall/order/queryOrderStatus", "token", token, "status", status, "pageIndex", "1", "pageSize", "10")
                .getJSONObject("data");
    }

    @Test
    public void sentTabDelaysReceiptOnceThenConfirmsTheOrderDone() throws IOException {
        String token = signIn("13800000000");
        // Four units of product 1, spec 101, at 29.90 each make the 119.60 that is checked on the
        // tab.
        int id = post("/mall/order/addOrderByProduct", "token", token, "productId", "1", "sp2Id", "101",
                "quantity", "4", "addressId", "1").getJSONObject("data").getIntValue("id");
        // Paying and then shipping, with tracking number SF200 and no item list, puts the order in
        // the shipped state that the sent tab lists.
        server.pay(id);
        server.ship(id, "SF200", new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        // Flag 3 opens the order list on the sent tab.
        intent.putExtra("flag", 3);
        Activity page = launch(intent);

        assertTrue(OrderListActivityTest.listTexts(page, 3, 1).contains("119.60"));
        // The countdown must start with 9 or 10 days; the pattern accepts either value.
        assertTrue(((TextView) tab(page).findViewById(R.id.tv_already_send_list_timer)).getText().toString().matches("(9|10)天.*"));
        View delay = tab(page).findViewById(R.id.bt_already_send_delay);
        assertEquals(View.VISIBLE, delay.getVisibility());

        // 延长收货：自动收货再推迟3天，之后不能再延长
        delay.performClick();
        waitUntil(() -> "订单延长收货成功!".equals(ShadowToast.getTextOfLatestToast()));
        // 12 × 86400 = 1,036,800 seconds, so the shipped-time value must now exceed twelve days
        // after the delay.
        assertTrue(serverOrder(token, "2").getJSONArray("rows").getJSONObject(0).getLongValue("hasBeenShippedTime") > 12 * 86400);
        // lazyLoad clears the list at once and reloads it: wait for the reload's answer
        waitUntil(() -> OrderListActivityTest.shownTexts(tab(page)).stream().anyMatch(t -> t.matches("1[23]天.*"))
                && tab(page).findViewById(R.id.bt_already_send_delay).getVisibility() == View.GONE);

        // 确认收货：先弹框，确认后订单完成
        tab(page).findViewById(R.id.bt_already_send_enter).performClick();
        // Confirming receipt first raises a dialog; the order only completes once its yes button
        // is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请确认商品无损或者无质量问题之后再确认收货!",
                ((TextView) dialog.findViewById(R.id.tv_custom_dialog_message)).getText().toString());
        dialog.findViewById(R.id.tv_custom_dialog_yes).performClick();
        waitUntil(() -> "订单确认收货成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The order has left status 2 for status 3, so the finished list counts one and the
        // shipped list counts none.
        assertEquals(1, serverOrder(token, "3").getIntValue("total"));
        assertEquals(0, serverOrder(token, "2").getIntValue("total"));
        // The tab's reload must drop the completed order's row.
        waitUntil(() -> !OrderListActivityTest.shownTexts(tab(page)).contains("119.60"));
    }
}
