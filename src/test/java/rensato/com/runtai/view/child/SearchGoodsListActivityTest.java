package rensato.com.runtai.view.child;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;

public class SearchGoodsListActivityTest extends MallTestBase {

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
        for (int i = 0; i < 3; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_product_list_vip_price).getVisibility());
            shown.add(((TextView) row.findViewById(R.id.tv_product_list_company_vip_price)).getText().toString());
        }
        Set<String> promotion = new HashSet<>();
        JSONArray found = post("/mall/product/queryByProductLike", "name", "海川", "pageIndex", "1", "pageSize", "10")
                .getJSONObject("data").getJSONArray("rows");
        for (int i = 0; i < found.size(); i++) {
            promotion.add(new DecimalFormat("0.00").format(found.getJSONObject(i).getDoubleValue("promotionPrice")));
        }
        assertEquals(promotion, shown);
    }
}
