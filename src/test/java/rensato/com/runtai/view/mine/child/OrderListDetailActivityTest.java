package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.child.adapter.MyFragmentPagerAdapter;

public class OrderListDetailActivityTest extends MallTestBase {

    @Test
    public void sentOrderShowsItsFieldsAndTrackingStepsNewestFirst() throws IOException {
        String token = signIn("13800000000");
        int id = post("/mall/order/addOrderByProduct", "token", token, "productId", "1", "sp2Id", "102",
                "quantity", "2", "addressId", "1").getJSONObject("data").getIntValue("id");
        server.pay(id);
        server.ship(id, "SF300", Arrays.asList(
                new String[]{"2024-05-02 09:00:00", "【上海】快件已到达 上海转运中心"},
                new String[]{"2024-05-01 18:00:00", "【杭州】快递员已揽件"}));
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
        waitUntil(() -> steps.getAdapter().getCount() == 3);
        List<String> texts = OrderListActivityTest.shownTexts(steps);
        for (String shown : new String[]{"已发货", order.getString("receiverName"), order.getString("receiverPhone"),
                order.getString("receiverProvince") + order.getString("receiverCity") + order.getString("receiverRegion") + order.getString("receiverDetailAddress"),
                "晨光 十字螺丝刀套装", "12件套", "¥99.80", "¥0.00", "实付款：", order.getString("orderSn"), "支付宝支付", "未开票", "SF300"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        int newest = texts.indexOf("【上海】快件已到达 上海转运中心");
        assertTrue(newest > 0);
        assertEquals("2024-05-02 09:00:00", texts.get(newest + 1));
        assertEquals("【杭州】快递员已揽件", texts.get(newest + 2));
    }
}
