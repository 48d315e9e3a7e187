/*
 * Follows enterprise certification from the mine tab through to the prices charged at checkout. A
 * badly formed credit code is refused on the form, and the server's member level stays empty. A
 * valid 18-character code closes the form and stores "1" under "enterprise_certification". It also
 * sets member level 1 on the server and shows the badge on the mine tab. The test then checks the
 * enterprise price in several places: the home recommendations, a brand's product list, the goods
 * detail, the spec popup and the order confirmation screen. Each step picks up the screen that the
 * previous tap opened.
 */
package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.child.EnterOrderActivity;

public class EnterpriseCertificationActivityTest extends MallTestBase {

    /**
     * The application context is used to build intents and to read the stored preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void certifyingFromTheMineTabStoresTheMemberLevelAndShowsPromotionPricesUpToTheConfirmScreen() throws IOException {
        signIn("13800000000");
        Activity main = launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.rb_mine).performClick();
        // The mine fragment's view may not exist right after the tab is tapped, so the text check
        // waits for the view first.
        waitUntil(() -> main.findViewById(R.id.tv_mine_nickname) != null
                && "演示用户".equals(((TextView) main.findViewById(R.id.tv_mine_nickname)).getText().toString()));
        // Before certification no flag is stored, so the later check shows that certification
        // writes it.
        assertFalse(SPUtils.contains(app, "enterprise_certification"));

        main.findViewById(R.id.ll_mine_company).performClick();
        // Tapping the company row must open the certification screen, and the class check guards
        // that.
        Activity certification = follow();
        assertEquals(EnterpriseCertificationActivity.class, certification.getClass());
        ((EditText) certification.findViewById(R.id.et_enterprise_certification_name)).setText("某某科技有限公司");
        // a credit code of the wrong form is refused on the screen and the server is not asked
        ((EditText) certification.findViewById(R.id.et_enterprise_certification_code)).setText("9131000012");
        // The ten-character code "9131000012" is submitted here.
        certification.findViewById(R.id.bt_enterprise_certification_commit).performClick();
        waitUntil(() -> "请填写正确的社会统一信用代码!".equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open after the refusal.
        assertFalse(certification.isFinishing());
        String token = (String) SPUtils.get(app, "user_token", "");
        // The server's member level is still null, so the refused code changed nothing on the
        // account.
        assertNull(post("/mall/user/queryUser", "token", token).getJSONObject("data").get("memberLevelId"));
        ((EditText) certification.findViewById(R.id.et_enterprise_certification_code)).setText("91310000MA1FL4XQ3B");
        // An 18-character code is submitted this time.
        certification.findViewById(R.id.bt_enterprise_certification_commit).performClick();

        // Success closes the form and hands control back to the same main screen.
        waitUntil(certification::isFinishing);
        assertSame(main, top());
        // The flag is written after the server answers, so the test waits for it rather than
        // reading it once.
        waitUntil(() -> "1".equals(SPUtils.get(app, "enterprise_certification", "")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_enterprise_certification).getVisibility());

        // the home tab's recommended products now show the enterprise price (25.00 for the screwdriver set)
        main.findViewById(R.id.rb_home).performClick();
        // The home list may not be inflated until the home tab is shown; 25.00 is the screwdriver
        // set's enterprise price.
        waitUntil(() -> main.findViewById(R.id.recyclerView_home_recommend_brand) != null
                && OrderListActivityTest.shownTexts(main.findViewById(R.id.recyclerView_home_recommend_brand)).contains("25.00"));
        // The server now records member level 1 for the account.
        assertEquals(1, post("/mall/user/queryUser", "token", token).getJSONObject("data").getIntValue("memberLevelId"));

        // the first brand's product list shows each product's enterprise price beside its price
        RecyclerView brands = main.findViewById(R.id.rv_home_brandList);
        // The returned texts are discarded; the call comes before the view holder lookup, which
        // returns null for a position with no bound view.
        OrderListActivityTest.shownTexts(brands);
        brands.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_home_brand_list_item).performClick();
        RecyclerView rows = follow().findViewById(R.id.rv_product_list);
        // Each pair is a price and its enterprise price: 29.90 and 25.00, 19.90 and 16.90, 299.00
        // and 259.00.
        waitUntil(() -> OrderListActivityTest.shownTexts(rows).containsAll(Arrays.asList("29.90", "25.00", "19.90", "16.90", "299.00", "259.00")));

        // the screwdriver set's spec popup and the confirm screen charge the enterprise price
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_product_list_item).performClick();
        Activity detail = follow();
        // The detail screen loads its price asynchronously, so the test waits until the enterprise
        // price appears.
        waitUntil(() -> "25.00".equals(((TextView) detail.findViewById(R.id.tv_goods_detail_price)).getText().toString()));
        detail.findViewById(R.id.bt_goods_detail_buy).performClick();
        // The buy button opens a popup window rather than a screen, so its content is read from
        // the application's latest popup.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("25.00", ((TextView) popup.findViewById(R.id.popwin_goods_detail_goods_price)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_popwin_goods_detail_company_vip).getVisibility());
        // Confirming the spec in the popup opens the order confirmation screen.
        popup.findViewById(R.id.bt_goods_detail_popup_win).performClick();
        Activity confirm = follow();
        assertEquals(EnterOrderActivity.class, confirm.getClass());
        RecyclerView goods = confirm.findViewById(R.id.rv_enter_order);
        // The texts are discarded again; the call comes before the lookup of row 0 so that a bound
        // holder exists.
        OrderListActivityTest.shownTexts(goods);
        View row = goods.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("25.00", ((TextView) row.findViewById(R.id.tv_enter_order_goods_price)).getText().toString());
        // The confirmation row shows the company badge beside the charged price.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_enter_order_company_vip).getVisibility());
    }
}
