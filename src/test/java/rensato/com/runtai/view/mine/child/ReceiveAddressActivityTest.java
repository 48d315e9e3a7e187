/*
 * Tests the address list screen from two entry points: the 我的 tab, where it needs a login, marks
 * the default and deletes, and the order confirm screen, where a tapped address is handed back and
 * placed on the order. Both read rows through the list test's layout helper, which must run before
 * a row's holder can be found.
 */
package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.child.EnterOrderActivity;
import rensato.com.runtai.view.child.bean.OrderGoodsBean;

public class ReceiveAddressActivityTest extends MallTestBase {

    /**
     * The application serves as the context of every launched intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static View row(RecyclerView rows, int position, int id) {
        // Needs a laid-out holder at the position; otherwise findViewHolderForAdapterPosition
        // answers null and this throws.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int mark(RecyclerView rows, int position) {
        // Answers the resource id the row's check image was created from, so the default mark can
        // be compared with the two mipmaps.
        return shadowOf(((ImageView) row(rows, position, R.id.iv_receive_default_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mineAddressRowAsksForTheLoginThenListsMarksTheDefaultAndDeletes() throws Exception {
        Activity main = launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.rb_mine).performClick();
        run(100);
        assertEquals(LoginCodeActivity.class, follow().getClass());     // 我的 itself asks for the login
        top().finish();
        main.findViewById(R.id.ll_mine_function_address).performClick();
        assertEquals(LoginCodeActivity.class, follow().getClass());
        top().finish();
        String token = signIn("13800000000");
        // After signing in, the login screens are gone and MainActivity is on top again.
        assertEquals(main, top());
        main.findViewById(R.id.ll_mine_function_address).performClick();
        Activity list = follow();
        RecyclerView rows = list.findViewById(R.id.rv_receive_address);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        // Texts come in layout order, row by row; both rows carry the 默认地址 label, so which one is
        // the default is read from its image.
        assertEquals(Arrays.asList("张三", "13800000000", "广东省深圳市南山区科技园路1号", "默认地址", "编辑", "删除",
                "李四", "13800000001", "浙江省杭州市西湖区文三路2号", "默认地址", "编辑", "删除"), OrderListActivityTest.shownTexts(rows));
        assertEquals(R.mipmap.checkbox_checked, mark(rows, 0));
        assertEquals(R.mipmap.checkbox_unchecked, mark(rows, 1));

        row(rows, 1, R.id.cv_receive_address).performClick();       // opened from 我的: a tap chooses nothing
        assertFalse(list.isFinishing());
        row(rows, 1, R.id.ll_receive_address_delete).performClick();
        // Waits for both the shorter list and the delete toast.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && "删除地址成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张三", OrderListActivityTest.shownTexts(rows).get(0));
        // The server keeps only the first address, id 1.
        JSONArray saved = post("/mall/user/queryByUserIdAddress", "token", token).getJSONArray("data");
        assertEquals(1, saved.size());
        assertEquals(1, saved.getJSONObject(0).getIntValue("id"));
    }

    @Test
    public void addressChosenOnTheConfirmScreenReceivesTheOrder() throws Exception {
        String token = signIn("13800000000");
        OrderGoodsBean goods = new OrderGoodsBean();                // as the goods page's buy-now popup fills it
        goods.setGoodsName("晨光 十字螺丝刀套装");
        goods.setGoodsPrice(29.90);
        goods.setCount(1);
        goods.setStock(10);
        goods.setProductId(1);
        goods.setSpecName("规格");
        goods.setSpecValue("6件套");
        goods.setSp2Id(101);
        Activity order = launch(new Intent(app, EnterOrderActivity.class).putExtra("orderGoodsBean", goods));
        TextView name = order.findViewById(R.id.tv_enter_order_username);
        // The confirm screen first loads the default address.
        waitUntil(() -> "张三".equals(name.getText().toString()));

        order.findViewById(R.id.rl_enter_order_address).performClick();
        Activity list = follow();
        RecyclerView rows = list.findViewById(R.id.rv_receive_address);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        // Lays the rows out so row 1 has a holder to click.
        OrderListActivityTest.shownTexts(rows);
        row(rows, 1, R.id.cv_receive_address).performClick();
        // Choosing closes the list and leaves the confirm screen on top.
        assertEquals(order, top());
        // Results are passed by hand: the request the confirm screen started is answered with the
        // code and intent the list set.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("李四", name.getText().toString());
        assertEquals("浙江省杭州市西湖区文三路2号", ((TextView) order.findViewById(R.id.tv_enter_order_address_content)).getText().toString());

        order.findViewById(R.id.cv_enter_pay_type).performClick();
        // Picks the transfer payment in the popup before submitting.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_pay_type_transfer_accounts).performClick();
        order.findViewById(R.id.bt_enter_order_submit).performClick();
        waitUntil(order::isFinishing);
        JSONObject placed = post("/mall/order/queryOrderStatus", "token", token, "pageIndex", "1", "pageSize", "10")
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getJSONObject("omsOrder");
        // The placed order names the chosen receiver and the street part of its address.
        assertEquals("李四", placed.getString("receiverName"));
        assertEquals("文三路2号", placed.getString("receiverDetailAddress"));
    }
}
