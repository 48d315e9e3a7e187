package rensato.com.runtai.view.child;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.home.HomeFragmentTest;

public class SearchGoodsListActivityTest extends MallTestBase {

    /** The results for the term, as SearchActivity opens them. */
    private Activity open(String term) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), SearchGoodsListActivity.class).putExtra("name", term));
    }

    private static List<String> column(Activity page, int id) {
        return HomeFragmentTest.column(page.findViewById(R.id.rv_search_goods_list), id);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTermsRowsAndTotalPagesOnPullingUpAndARowOpensItsGoods() {
        // The nine samples join the three products already matching, 12 in all: ten on page 1 and
        // two on page 2.
        HomeFragmentTest.addProducts(server, 4, "海川 样品", 9);
        Activity page = open("海川");
        waitUntil(() -> column(page, R.id.tv_product_list_goods_name).size() == 10);
        assertEquals("海川", text(page, R.id.tv_search_goods_list_nametext));
        assertEquals("12", text(page, R.id.tv_search_goods_list_numtext));
        View pullLayout = page.findViewById(R.id.pullLayout_search_goods_list);
        HomeFragmentTest.pull(pullLayout, -300);
        run(1000);
        waitUntil(() -> column(page, R.id.tv_product_list_goods_name).size() == 12);
        // A set of 12 distinct names shows that page 2 did not repeat any row of page 1.
        assertEquals(12, new HashSet<>(column(page, R.id.tv_product_list_goods_name)).size());
        HomeFragmentTest.pull(pullLayout, -300);
        run(1000);
        waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, column(page, R.id.tv_product_list_goods_name).size());

        RecyclerView rows = page.findViewById(R.id.rv_search_goods_list);
        rows.getChildAt(0).findViewById(R.id.ll_product_list_item).performClick();
        // The detail intent for the first row carries goods_id 4.
        Intent goods = shadowOf(page).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(4, goods.getIntExtra("goods_id", 0));

        Activity none = open("扫地机");
        waitUntil(() -> "0".equals(text(none, R.id.tv_search_goods_list_numtext)));
        assertEquals(List.of(), column(none, R.id.tv_product_list_goods_name));
        // With no results the list still has one child, the no-data row, which holds no product
        // name.
        assertEquals(1, ((RecyclerView) none.findViewById(R.id.rv_search_goods_list)).getChildCount());
    }

    /** Nothing found: the no-data row; products listed meanwhile, 11 of them, and a pull-up shows page 2's one as a row. */
    @Test
    public void aPullUpAfterAnEmptySearchShowsItsProducts() {
        Activity page = open("扫地机");
        waitUntil(() -> "0".equals(text(page, R.id.tv_search_goods_list_numtext)));
        assertEquals(List.of(), column(page, R.id.tv_product_list_goods_name));
        // The 11 matching products are added after the first load found none. At ten per page,
        // page 2 holds only the eleventh, so the pull shows that one row and not the first ten.
        HomeFragmentTest.addProducts(server, 4, "扫地机 样品", 11);
        HomeFragmentTest.pull(page.findViewById(R.id.pullLayout_search_goods_list), -300);
        run(1000);
        waitUntil(() -> column(page, R.id.tv_product_list_goods_name).size() == 1);
    }

    /** No server at first: a pull-up then brings rows; a pull-up that fails springs the list back. */
    @Test
    public void pullUpsAfterFailedLoadsShowRowsAndEndTheirLoading() {
        HomeFragmentTest.addProducts(server, 4, "海川 样品", 9);
        // Port 1 on the loopback address is expected to refuse connections, so the first load
        // fails with "网络连接失败".
        System.setProperty("runtai.server", "http://127.0.0.1:1");
        Activity page = open("海川");
        waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // Set back before the pull so the retry reaches the test server.
        System.setProperty("runtai.server", server.baseUrl());
        ViewGroup pullLayout = page.findViewById(R.id.pullLayout_search_goods_list);
        HomeFragmentTest.pull(pullLayout, -300);
        run(1000);
        waitUntil(() -> "12".equals(text(page, R.id.tv_search_goods_list_numtext)) && column(page, R.id.tv_product_list_goods_name).size() > 0);

        System.setProperty("runtai.server", "http://127.0.0.1:1");
        // Reset so the wait below sees the toast from this pull, not the earlier one.
        ShadowToast.reset();
        HomeFragmentTest.pull(pullLayout, -300);
        run(1000);
        waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // A translation of 0 on the layout's first child means the pulled content sprang back
        // after the failed load.
        assertEquals(0, pullLayout.getChildAt(0).getTranslationY(), 0);
    }

    @Test
    public void salesAndPriceTabsSortBothWays() {
        Activity page = open("海川");
        // The default order lists sales highest first.
        waitUntil(() -> column(page, R.id.tv_product_list_sale_count).equals(List.of("310", "87", "42")));
        // The first sales tap turns the order ascending. The price tab sorts descending, then
        // ascending on its second tap, and a further sales tap brings back the descending sales
        // order.
        page.findViewById(R.id.rb_search_goods_list_sale_count).performClick();
        assertEquals(List.of("42", "87", "310"), column(page, R.id.tv_product_list_sale_count));
        page.findViewById(R.id.rb_search_goods_list_price).performClick();
        assertEquals(List.of("399.00", "159.00", "89.00"), column(page, R.id.tv_product_list_price));
        page.findViewById(R.id.rb_search_goods_list_price).performClick();
        assertEquals(List.of("89.00", "159.00", "399.00"), column(page, R.id.tv_product_list_price));
        page.findViewById(R.id.rb_search_goods_list_sale_count).performClick();
        assertEquals(List.of("310", "87", "42"), column(page, R.id.tv_product_list_sale_count));
    }

    @Test
    public void enterpriseMemberSeesTheVipPriceOfEachResult() throws Exception {
        SPUtils.put(RuntimeEnvironment.getApplication(), "enterprise_certification", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGoodsListActivity.class).putExtra("name", "海川");
        SearchGoodsListActivity page = (SearchGoodsListActivity) launch(intent);
        RecyclerView rows = page.findViewById(R.id.rv_search_goods_list);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 5000);
        Set<String> shown = new HashSet<>();
        // A 5000 px tall layout binds all three results, so findViewHolderForAdapterPosition does
        // not return null for positions 0 to 2.
        for (int i = 0; i < 3; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_product_list_vip_price).getVisibility());
            shown.add(((TextView) row.findViewById(R.id.tv_product_list_company_vip_price)).getText().toString());
        }
        Set<String> promotion = new HashSet<>();
        // Compared as sets, so only the values are checked and not their order.
        // DecimalFormat("0.00") turns e.g. 79.0 into "79.00", as the rows show it.
        JSONArray found = post("/mall/product/queryByProductLike", "name", "海川", "pageIndex", "1", "pageSize", "10")
                .getJSONObject("data").getJSONArray("rows");
        for (int i = 0; i < found.size(); i++) {
            promotion.add(new DecimalFormat("0.00").format(found.getJSONObject(i).getDoubleValue("promotionPrice")));
        }
        assertEquals(promotion, shown);
    }
}
