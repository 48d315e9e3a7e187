package rensato.com.runtai.view.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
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
import rensato.com.runtai.view.child.bean.OrderGoodsBean;
import rensato.com.runtai.view.mine.child.LoginCodeActivity;

public class GoodsDetailActivityTest extends MallTestBase {

    /** Opens product 1 as Home and the search results do, and waits until it and its parameters are shown. */
    private Activity openProduct(int goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("goods_id", goodsId);
        final Activity page = launch(intent);
        waitUntil(() -> text(page, R.id.tv_goods_param_storeName).length() > 0);
        return page;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps a bottom button and then the spec popup's confirm button (the first spec is preselected). */
    private static void confirmInPopup(Activity page, int button) {
        page.findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.bt_goods_detail_popup_win).performClick();
    }

    @Test
    public void showsNamePriceAndParameters() {
        Activity page = openProduct(1);
        assertEquals("晨光 十字螺丝刀套装", text(page, R.id.tv_goods_detail_name));
        assertEquals("29.90", text(page, R.id.tv_goods_detail_price));
        assertEquals(View.GONE, page.findViewById(R.id.tv_goods_detail_company_vip).getVisibility());
        assertEquals("晨光五金", text(page, R.id.tv_goods_param_brandName));
        assertEquals("手动工具", text(page, R.id.tv_goods_param_productCategoryName));
        assertEquals("晨光五金旗舰店", text(page, R.id.tv_goods_param_storeName));
        // inside the ScrollView the pager takes the height of the page shown: the sum of its children's heights
        ((TabLayout) page.findViewById(R.id.tablayout_goods_detail)).getTabAt(1).select();
        ViewPager pager = page.findViewById(R.id.viewpager_goods_detail);
        ViewGroup params = (ViewGroup) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        waitUntil(() -> pager.getHeight() > 0 && pager.getHeight() == contentHeight(params, pager.getWidth()));
    }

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
        SPUtils.put(RuntimeEnvironment.getApplication(), "enterprise_certification", "1");
        Activity page = openProduct(1);
        assertEquals("25.00", text(page, R.id.tv_goods_detail_price));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_goods_detail_company_vip).getVisibility());
    }

    @Test
    public void addToCartThroughThePopupLandsInTheServersCart() throws Exception {
        final String token = signIn("13800000000");
        Activity page = openProduct(1);
        confirmInPopup(page, R.id.bt_goods_detail_add_cart);
        final JSONArray[] rows = new JSONArray[1];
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
        assertEquals(101, row.getIntValue("sp2Id"));
        assertEquals(1, row.getIntValue("goodCount"));
    }

    @Test
    public void addToCartWhileSignedOutOpensTheLoginScreen() {
        Activity page = openProduct(1);
        confirmInPopup(page, R.id.bt_goods_detail_add_cart);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void buyNowOpensTheConfirmOrderScreenWithTheChosenSpec() throws Exception {
        signIn("13800000000");
        Activity page = openProduct(3);
        page.findViewById(R.id.bt_goods_detail_buy).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        ArrayList<View> blue = new ArrayList<>();
        content.findViewsWithText(blue, "蓝色", View.FIND_VIEWS_WITH_TEXT);
        blue.get(0).performClick();
        content.findViewById(R.id.bt_goods_detail_popup_win).performClick();
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(EnterOrderActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(CustomPopupWindow.REQUEST_CODE, next.requestCode);
        OrderGoodsBean bean = (OrderGoodsBean) next.intent.getSerializableExtra("orderGoodsBean");
        assertEquals(3, bean.getProductId());
        assertEquals(302, bean.getSp2Id());
        assertEquals("蓝色", bean.getSpecValue());
        assertEquals(1, bean.getCount());
    }

    @Test
    public void unknownProductShowsTheServersMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("goods_id", 999);
        launch(intent);
        waitUntil(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
