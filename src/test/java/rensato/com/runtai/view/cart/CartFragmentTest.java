/*
 * Drives MainActivity's cart tab under Robolectric against the test server. Each test signs a user
 * in and seeds cart rows with the same addCart call the spec popup makes. It then opens Main,
 * switches to the cart tab, acts on the rendered rows and checks both the screen and the server's
 * cart. The helpers share the main controller field, which openCart or the test sets and the
 * @After method tears down. Rows must be laid out before their views can be found, and started
 * activities are read from a queue that startedActivities drains.
 */
package rensato.com.runtai.view.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.child.EnterOrderActivity;
import rensato.com.runtai.view.child.bean.OrderGoodsBean;
import rensato.com.runtai.view.customview.EditTextWithBt;
import rensato.com.runtai.view.mine.child.LoginCodeActivity;

public class CartFragmentTest extends MallTestBase {

    /**
     * Set by openCart or directly by a test; it stays null when a test fails before Main is built,
     * which is why teardown checks it.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // Calls still in progress are answered before the activity is torn down; the activity is
        // then taken through pause, stop and destroy in that order.
        answerCallsUnderWay();
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** A row put in the cart the way the spec popup does it; returns the server's cart row id. */
    private int addRow(String token, int productId, int sp1Id, int sp2Id, int quantity) throws IOException {
        // The sp1 text is sent empty and only the ids pick the spec; a code other than 10000 fails
        // the test here rather than later on the screen.
        JSONObject answer = post("/mall/cart/addCart", "token", token, "productId", "" + productId, "quantity", "" + quantity,
                "sp1Id", "" + sp1Id, "sp1", "", "sp2Id", "" + sp2Id);
        assertEquals(10000, answer.getIntValue("code"));
        return answer.getJSONObject("data").getIntValue("id");
    }

    private JSONArray serverCart(String token) throws IOException {
        return post("/mall/cart/queryListCart", "token", token).getJSONArray("data");
    }

    /** MainActivity, then the cart tab, until the list shows `rows` rows. */
    private RecyclerView openCart(int rows) {
        // setup() takes the activity through create, start and resume, so the tabs exist before
        // rb_cart is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_cart).performClick();
        // The cart list only exists once the cart fragment's view is created, so the first wait is
        // for the view and the second for the rows loaded from the server.
        waitUntil(() -> main.get().findViewById(R.id.rv_cart_list) != null);
        RecyclerView list = main.get().findViewById(R.id.rv_cart_list);
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView makes no view holders until it is measured and laid out; without this
        // step findViewHolderForAdapterPosition returns null. The 1080×1920 box is enough for the
        // two rows these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue. A
        // later call therefore sees only activities started after it.
        while ((intent = shadowOf(main.get()).getNextStartedActivity()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void listsTheServersRowsAtTheEnterprisePrice() throws IOException {
        String token = signIn("13900000000");
        addRow(token, 1, 11, 101, 2);

        RecyclerView list = openCart(1);

        View first = row(list, 0);
        assertEquals("晨光 十字螺丝刀套装", text(first, R.id.tv_cart_item_good_name));
        // The row shows 25.00, the enterprise price, for a quantity of 2; only the quantity field
        // reflects the count.
        assertEquals("25.00", text(first, R.id.tv_cart_item_good_price));
        assertEquals("6件套", text(first, R.id.tv_cart_item_specValue));
        assertEquals("2", ((EditTextWithBt) first.findViewById(R.id.etwb_cart_item)).getEditText());
        assertEquals(View.GONE, main.get().findViewById(R.id.tv_cart_empty).getVisibility());
    }

    @Test
    public void plusButtonUpdatesTheServerAndRefreshesTheBadge() throws IOException {
        String token = signIn("13800000000");
        addRow(token, 1, 11, 101, 2);
        RecyclerView list = openCart(1);
        // The first badge value is awaited before the second row is added, so the later "2" can
        // only come from the refresh the plus button triggers.
        waitUntil(() -> "1".equals(badge(main.get())));
        addRow(token, 2, 21, 201, 1);

        ((EditTextWithBt) row(list, 0).findViewById(R.id.etwb_cart_item)).getRightBtButton().performClick();

        waitUntil(() -> "2".equals(badge(main.get())));
        // The row was added with 2, so one tap of the plus button must leave 3 on the server.
        assertEquals(3, serverCart(token).getJSONObject(0).getIntValue("goodCount"));
    }

    @Test
    public void typedQuantityIsSentWithinOneAndTheStock() throws IOException {
        String token = signIn("13800000000");
        addRow(token, 1, 11, 101, 2);
        RecyclerView list = openCart(1);

        // Each pair is the typed text and the count the server must end up with: 999 is held at
        // the stock of 50, and 0 is raised to the minimum of 1.
        for (String[] typedAndSent : new String[][]{{"999", "50"}, {"0", "1"}}) {
            ((EditTextWithBt) row(list, 0).findViewById(R.id.etwb_cart_item)).getEditTextLayout().setText(typedAndSent[0]);
            waitUntil(() -> {
                try {
                    // goodCount is compared as a string so it matches the expected texts directly;
                    // an IOException inside the lambda is rethrown unchecked because the condition
                    // cannot throw it.
                    return serverCart(token).getJSONObject(0).getString("goodCount").equals(typedAndSent[1]);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
        }
    }

    @Test
    public void deleteRemovesTheRowOnTheServerAndFromTheList() throws IOException {
        String token = signIn("13800000000");
        addRow(token, 1, 11, 101, 2);
        int kept = addRow(token, 2, 21, 201, 1);
        RecyclerView list = openCart(2);
        waitUntil(() -> "2".equals(badge(main.get())));

        row(list, 0).findViewById(R.id.iv_cart_item_delete).performClick();

        // Both the list shrinking and the badge dropping are awaited together, because the delete
        // call and the badge refresh finish in no fixed order.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && "1".equals(badge(main.get())));
        JSONArray rows = serverCart(token);
        assertEquals(1, rows.size());
        assertEquals(kept, rows.getJSONObject(0).getIntValue("id"));
    }

    @Test
    public void settleTakesTheTickedRowsToConfirmOrder() throws IOException {
        String token = signIn("13800000000");
        addRow(token, 1, 11, 101, 2);
        int cartId = addRow(token, 2, 21, 201, 3);
        RecyclerView list = openCart(2);
        // Drains the activities Main started on its own, so the empty check below sees only what
        // the settle button started.
        startedActivities();

        main.get().findViewById(R.id.bt_cart_settle).performClick();
        waitUntil(() -> "请选择要结算的商品".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(startedActivities().isEmpty());

        row(list, 1).findViewById(R.id.iv_item_select).performClick();
        // Only the second row is ticked: 3 × 19.90 gives 59.70; the unticked row with 2 × 25.00
        // does not count.
        assertEquals("59.70", ((TextView) main.get().findViewById(R.id.tv_cart_total_price)).getText().toString());
        main.get().findViewById(R.id.bt_cart_settle).performClick();

        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EnterOrderActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<OrderGoodsBean> beans = (List<OrderGoodsBean>) intent.getSerializableExtra("dataBeanList");
        assertEquals(1, beans.size());
        assertEquals(cartId, beans.get(0).getCartId());
        assertTrue(beans.get(0).isCartOrder());
        assertEquals(3, beans.get(0).getCount());
        assertEquals(19.9, beans.get(0).getGoodsPrice(), 0.001);
        assertEquals("晨光 活动扳手", beans.get(0).getGoodsName());
    }

    @Test
    public void notLoggedInOpensTheLoginScreen() {
        // No one is signed in here, so Main is built directly instead of through openCart, which
        // would wait for rows.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        startedActivities();

        main.get().findViewById(R.id.rb_cart).performClick();
        waitUntil(() -> main.get().findViewById(R.id.tv_cart_empty) != null);

        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginCodeActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly one login screen is started; a second intent in the queue would fail here.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_cart_empty).getVisibility());
    }
}
