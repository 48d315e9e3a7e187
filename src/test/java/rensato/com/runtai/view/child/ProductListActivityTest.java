/*
 * Robolectric tests of the product list screen. The list is opened by brand (type 1, with the id
 * in "brand_id") or by category (type 2, with the id in "type_id"), against the test server's
 * catalogue. `open` waits until the expected number of rows shows. Tests then read text columns of
 * the RecyclerView through HomeFragmentTest.column, and check the order after tapping the price or
 * sales tabs, the tap through to the detail screen, paging by pull-up and the enterprise prices.
 * Whole ordered lists are compared, so row order is part of every check.
 */
package rensato.com.runtai.view.child;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.home.HomeFragmentTest;

public class ProductListActivityTest extends MallTestBase {

    /** Opens the list as Home's brand tile (type 1) or Sort's category tile (type 2) does, and waits for the rows. */
    private Activity open(int type, String title, int id, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("brand_name", title);
        // Only the key matching the type is set, so a type-1 intent has no "type_id", and the
        // reverse.
        intent.putExtra(type == 1 ? "brand_id" : "type_id", id);
        final Activity page = launch(intent);
        // `rows` is the exact count expected; the wait ends only when that many names show.
        waitUntil(() -> names(page).size() == rows);
        return page;
    }

    private static List<String> names(Activity page) {
        return column(page, R.id.tv_product_list_goods_name);
    }

    private static List<String> column(Activity page, int id) {
        return HomeFragmentTest.column(page.findViewById(R.id.rv_product_list), id);
    }

    @Test
    public void brandListShowsThatBrandsProductsBestSellingFirst() {
        Activity page = open(1, "海川电器", 2, 3);
        assertEquals("海川电器", ((TextView) page.findViewById(R.id.tv_title_text)).getText().toString());
        // The count label shows how many products the brand has.
        assertEquals("3", ((TextView) page.findViewById(R.id.tv_product_list_numtext)).getText().toString());
        assertEquals(Arrays.asList("海川 电热水壶 1.7L", "海川 静音电风扇", "海川 多功能料理机"), names(page));
    }

    @Test
    public void categoryListShowsThatCategorysProducts() {
        Activity page = open(2, "厨房电器", 21, 2);
        assertEquals(Arrays.asList("海川 电热水壶 1.7L", "海川 多功能料理机"), names(page));
    }

    @Test
    public void priceTabSortsByPriceAndTogglesDirection() {
        final Activity page = open(1, "晨光五金", 1, 3);
        // The first and second taps give reverse orders of the same three products.
        page.findViewById(R.id.rb_product_list_price).performClick();
        waitUntil(() -> names(page).get(0).equals("晨光 锂电冲击钻"));
        assertEquals(Arrays.asList("晨光 锂电冲击钻", "晨光 十字螺丝刀套装", "晨光 活动扳手"), names(page));
        page.findViewById(R.id.rb_product_list_price).performClick();
        waitUntil(() -> names(page).get(0).equals("晨光 活动扳手"));
        assertEquals(Arrays.asList("晨光 活动扳手", "晨光 十字螺丝刀套装", "晨光 锂电冲击钻"), names(page));
    }

    @Test
    public void tappingARowOpensThatProductsDetail() {
        Activity page = open(2, "手动工具", 11, 2);
        RecyclerView list = page.findViewById(R.id.rv_product_list);
        // Child 1 is the second row. Its product has goods_id 2, which the detail intent must
        // carry.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("goods_id", 0));
    }

    @Test
    public void pullingUpAddsTheNextPageInTheSalesOrderChosen() {
        // After the nine added samples, brand 3 has 11 products: ten on the first page and one on
        // page 2, as the count label shows.
        HomeFragmentTest.addProducts(server, 7, "青禾 样品", 9);
        Activity page = open(1, "青禾家居", 3, 10);
        assertEquals("11", ((TextView) page.findViewById(R.id.tv_product_list_numtext)).getText().toString());
        page.findViewById(R.id.rb_product_list_sale_count).performClick();
        // The sales tab sorts only the ten rows loaded so far, in ascending order. The sample with
        // sales 8 is not loaded yet, so 530 and 999 follow 7.
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "530", "999"), column(page, R.id.tv_product_list_sale_count));
        View pullLayout = page.findViewById(R.id.pullLayout_product_list);
        HomeFragmentTest.pull(pullLayout, -300);
        run(1000);
        waitUntil(() -> names(page).size() == 11);
        // Page 2 brings the row with sales 8, and it lands in sales order, so the chosen sort
        // carries over to added pages.
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "530", "999"), column(page, R.id.tv_product_list_sale_count));
        HomeFragmentTest.pull(pullLayout, -300);
        run(1000);
        // There is no third page, so the second pull ends with "没有更多了" and the list keeps its 11
        // rows.
        waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, names(page).size());
    }

    @Test
    public void enterpriseMemberSeesThePromotionPrices() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "enterprise_certification", "1");
        Activity page = open(1, "海川电器", 2, 3);
        // With the flag set, each row's VIP column shows its promotion price, in the list's
        // default order.
        assertEquals(Arrays.asList("79.00", "139.00", "359.00"), column(page, R.id.tv_product_list_company_vip_price));
    }
}
