/*
 * Robolectric tests of the product detail screen, run against the test server held in `server`.
 * Each test opens a product by its "goods_id" extra and waits for the parameter fields to fill. It
 * then checks the header, the enterprise price, the spec popup used by both the add-to-cart and
 * buy buttons, and the login redirect. The popup helpers act on the latest popup window the
 * application shadow recorded, so `popup` must run before `choose` or `price`. Cart results are
 * checked by posting to the cart query with the token `signIn` returns.
 */
package rensato.com.runtai.view.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.child.adapter.MyFragmentPagerAdapter;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.child.bean.OrderGoodsBean;
import rensato.com.runtai.view.customview.EditTextWithBt;
import rensato.com.runtai.view.home.HomeFragmentTest;
import rensato.com.runtai.view.mine.child.LoginCodeActivity;

public class GoodsDetailActivityTest extends MallTestBase {

    /** Opens the given product as Home and the search results do, and waits until it and its parameters are shown. */
    private Activity openProduct(int goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("goods_id", goodsId);
        final Activity page = launch(intent);
        // Callers read fields only after the store name is non-empty, so no test looks at a
        // half-filled page.
        waitUntil(() -> text(page, R.id.tv_goods_param_storeName).length() > 0);
        return page;
    }

    private static String text(Activity page, int id) {
        // Casts without checking: the id must belong to a TextView, or this throws
        // ClassCastException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps a bottom button; answers the spec popup's content, laid out on a 1080 px wide screen. */
    private static View popup(Activity page, int button) {
        page.findViewById(button).performClick();
        // Fails the test at once if the tap opened no popup, so a stale content view is never
        // read.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Laying out here gives the popup's children real sizes before any tap or read.
        layout(content);
        return content;
    }

    private static void layout(View content) {
        // The width is exactly 1080 and the height is capped at 1920 with AT_MOST. The content
        // takes its own height up to one screen, and layout then uses that measured height.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
    }

    /** Taps the spec button of that name in the popup, and answers the price shown then. */
    private static String choose(View content, String spec) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the name, ignoring case. The
        // first match in traversal order is tapped, and get(0) throws if nothing matches. A spec
        // name should therefore not also be contained in an earlier label.
        content.findViewsWithText(found, spec, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Laid out again so the views the tap changed are measured before the next read or tap.
        layout(content);
        return price(content);
    }

    private static String price(View content) {
        return ((TextView) content.findViewById(R.id.popwin_goods_detail_goods_price)).getText().toString();
    }

    private void waitForToast(String text) {
        // Only the latest toast is compared. The expected text must be the most recent toast, and
        // an earlier toast with that text stops counting once a newer one appears.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private boolean shows(ImageView picture, String name) {
        // A picture counts as showing a file when HomeFragmentTest.shown gives the server's URL
        // for it, e.g. server.baseUrl() + "/img/red.png".
        return (server.baseUrl() + "/img/" + name).equals(HomeFragmentTest.shown(picture));
    }

    @Test
    public void showsNamePriceAndParameters() {
        Activity page = openProduct(1);
        assertEquals("晨光 十字螺丝刀套装", text(page, R.id.tv_goods_detail_name));
        assertEquals("29.90", text(page, R.id.tv_goods_detail_price));
        // Without the enterprise certification flag the VIP label stays GONE and the plain 29.90
        // shows; enterpriseMemberSeesThePromotionPrice covers the other case.
        assertEquals(View.GONE, page.findViewById(R.id.tv_goods_detail_company_vip).getVisibility());
        assertEquals("晨光五金", text(page, R.id.tv_goods_param_brandName));
        assertEquals("手动工具", text(page, R.id.tv_goods_param_productCategoryName));
        assertEquals("晨光五金旗舰店", text(page, R.id.tv_goods_param_storeName));
        waitUntil(() -> shows(page.findViewById(R.id.iv_goods_detail_pic), "red.png"));
        // the picture-and-text tab, shown first: the two detail pictures, each drawn by its zoomable view
        RecyclerView pictures = page.findViewById(R.id.rv_pic_text_detail);
        // Both detail rows must exist and both zoomable images must have drawn before the test
        // moves on.
        waitUntil(() -> pictures.getChildCount() == 2 && HomeFragmentTest.drawn(pictures.getChildAt(0).findViewById(R.id.iv_pic_text_detail))
                && HomeFragmentTest.drawn(pictures.getChildAt(1).findViewById(R.id.iv_pic_text_detail)));
        // inside the ScrollView the pager takes the height of the page shown: the sum of its children's heights
        ((TabLayout) page.findViewById(R.id.tablayout_goods_detail)).getTabAt(1).select();
        ViewPager pager = page.findViewById(R.id.viewpager_goods_detail);
        // Takes position 1 from the adapter, the tab just selected, and uses its fragment's root
        // view as the page to measure.
        ViewGroup params = (ViewGroup) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        // Polled because the pager's height settles only after the tab switch lays it out again.
        // The > 0 guard keeps an empty page from matching a zero height.
        waitUntil(() -> pager.getHeight() > 0 && pager.getHeight() == contentHeight(params, pager.getWidth()));
    }

    /**
     * Measures each direct child at the exact width with an unspecified height and sums the
     * results; e.g. children of 300 and 450 px give 750. Margins and the page's own padding are
     * not counted.
     */
    private static int contentHeight(ViewGroup page, int width) {
        int height = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            page.getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += page.getChildAt(i).getMeasuredHeight();
        }
        return height;
    }

    @Test
    public void enterpriseMemberSeesThePromotionPrice() {
        // The flag is stored before launch so it is already set when the screen first renders.
        // Product 1 then shows its promotion price, 25.00, and the VIP label.
        SPUtils.put(RuntimeEnvironment.getApplication(), "enterprise_certification", "1");
        Activity page = openProduct(1);
        assertEquals("25.00", text(page, R.id.tv_goods_detail_price));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_goods_detail_company_vip).getVisibility());
    }

    @Test
    public void addToCartThroughThePopupLandsInTheServersCart() throws Exception {
        // The token is kept to query the server's cart once the popup has added the row.
        final String token = signIn("13800000000");
        // MainActivity is started first so it sits under the detail page. Back must return to it,
        // and its cart badge is checked at the end.
        Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Activity page = openProduct(1);
        View content = popup(page, R.id.bt_goods_detail_add_cart);
        ImageView picture = content.findViewById(R.id.iv_goodsImage);
        // Before any spec is chosen, the popup shows the product's base price and picture.
        // Choosing 12件套 switches both, to 49.90 and orange.png.
        assertEquals("29.90", price(content));
        waitUntil(() -> shows(picture, "red.png"));
        assertEquals("49.90", choose(content, "12件套"));
        waitUntil(() -> shows(picture, "orange.png"));

        // the quantity stays within 1 and the product's stock (50 + 30); the server holds the 12件套's 30
        EditTextWithBt quantity = content.findViewById(R.id.etwb_goods_detail_popup_win);
        // Minus at 1 leaves the count at 1, the lower bound.
        quantity.getLeftButton().performClick();
        assertEquals("1", quantity.getEditText());
        // Ninety plus taps from 1 would reach 91, but the count stops at 80, the stock of both
        // specs together.
        for (int i = 0; i < 90; i++) {
            quantity.getRightBtButton().performClick();
        }
        assertEquals("80", quantity.getEditText());
        // 80 exceeds the 30 the chosen spec has on the server, so confirming shows "库存不足" and adds
        // nothing.
        content.findViewById(R.id.bt_goods_detail_popup_win).performClick();
        waitForToast("库存不足");
        // Typing 0 is answered at once with the minimum-quantity toast, before any confirm tap.
        quantity.getEditTextLayout().setText("0");
        waitForToast("最少购买一件.，如有需求，请删除商品");
        content.findViewById(R.id.bt_goods_detail_popup_win).performClick();
        waitForToast("请先选择商品规格！");

        // A count of 2 is within the 30 in stock, so the add succeeds and the popup closes.
        quantity.getEditTextLayout().setText("2");
        content.findViewById(R.id.bt_goods_detail_popup_win).performClick();
        waitForToast("加入购车成功！");
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // A one-element array lets the lambda keep the last response, since captured locals must
        // be effectively final.
        final JSONArray[] rows = new JSONArray[1];
        // Polled because the cart row may reach the server after the toast. The IOException is
        // rethrown as an AssertionError because the condition lambda cannot throw a checked
        // exception.
        waitUntil(() -> {
            try {
                rows[0] = post("/mall/cart/queryListCart", "token", token).getJSONArray("data");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            return rows[0].size() == 1;
        });
        JSONObject row = rows[0].getJSONObject(0);
        assertEquals(1, row.getIntValue("productId"));
        // sp2Id 102 is the server's id for the 12件套 spec chosen above.
        assertEquals(102, row.getIntValue("sp2Id"));
        assertEquals(2, row.getIntValue("goodCount"));
        // Back finishes the detail page. The main screen must then be on top, and its badge must
        // show the one cart row.
        page.findViewById(R.id.tv_title_back).performClick();
        assertSame(main, top());
        waitUntil(() -> "1".equals(badge(main)));
    }

    /** Product 3 has two spec groups: the row names the chosen spec's own group (the server refuses another). */
    @Test
    public void addToCartSendsTheGroupOfTheChosenSpec() throws Exception {
        String token = signIn("13800000000");
        View content = popup(openProduct(3), R.id.bt_goods_detail_add_cart);
        // Choosing 蓝色 sets 299.00. The quantity is left at its start, and the cart row must carry
        // sp2Id 302, the group that holds 蓝色.
        assertEquals("299.00", choose(content, "蓝色"));
        content.findViewById(R.id.bt_goods_detail_popup_win).performClick();
        waitForToast("加入购车成功！");
        // Only row 0 of the cart is read.
        assertEquals(302, post("/mall/cart/queryListCart", "token", token).getJSONArray("data").getJSONObject(0).getIntValue("sp2Id"));
    }

    @Test
    public void addToCartWhileSignedOutOpensTheLoginScreen() {
        Activity page = openProduct(1);
        // There is no signIn here, so confirming in the popup must start LoginCodeActivity.
        popup(page, R.id.bt_goods_detail_add_cart).findViewById(R.id.bt_goods_detail_popup_win).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void buyNowOpensTheConfirmOrderScreenWithTheChosenSpec() throws Exception {
        signIn("13800000000");
        Activity page = openProduct(3);
        View content = popup(page, R.id.bt_goods_detail_buy);
        // After 蓝色 is chosen, one plus tap from the starting count of 1 gives the count of 2
        // checked below.
        choose(content, "蓝色");
        ((EditTextWithBt) content.findViewById(R.id.etwb_goods_detail_popup_win)).getRightBtButton().performClick();
        content.findViewById(R.id.bt_goods_detail_popup_win).performClick();
        // Buy-now starts EnterOrderActivity for a result with CustomPopupWindow.REQUEST_CODE. The
        // chosen line goes as a serialized OrderGoodsBean under "orderGoodsBean".
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(EnterOrderActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(CustomPopupWindow.REQUEST_CODE, next.requestCode);
        OrderGoodsBean bean = (OrderGoodsBean) next.intent.getSerializableExtra("orderGoodsBean");
        assertEquals(3, bean.getProductId());
        assertEquals(302, bean.getSp2Id());
        assertEquals("蓝色", bean.getSpecValue());
        assertEquals(299.0, bean.getGoodsPrice(), 0);
        assertEquals(2, bean.getCount());
    }

    /** A quantity typed beyond int range, the keyboard still up, counts as the stock (product 6: one spec, 35), as on hiding it. */
    @Test
    public void aQuantityBeyondIntRangeBuysAndAddsTheStock() throws Exception {
        String token = signIn("13800000000");
        Activity page = openProduct(6);
        // The buy pass runs first, so its started intent is already queued when the add-to-cart
        // toast is awaited after the loop.
        for (int button : new int[]{R.id.bt_goods_detail_buy, R.id.bt_goods_detail_add_cart}) {
            View content = popup(page, button);
            ((EditTextWithBt) content.findViewById(R.id.etwb_goods_detail_popup_win)).getEditTextLayout().setText("99999999999");
            content.findViewById(R.id.bt_goods_detail_popup_win).performClick();
        }
        // getNextStartedActivityForResult returns the intent queued by the buy pass.
        assertEquals(35, ((OrderGoodsBean) shadowOf(page).getNextStartedActivityForResult().intent.getSerializableExtra("orderGoodsBean")).getCount());
        waitForToast("加入购车成功！");
        assertEquals(35, post("/mall/cart/queryListCart", "token", token).getJSONArray("data").getJSONObject(0).getIntValue("goodCount"));
    }

    @Test
    public void unknownProductShowsTheServersMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("goods_id", 999);
        // goods_id 999 is unknown to the server, so the toast shows the message the server
        // returns.
        launch(intent);
        waitUntil(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
