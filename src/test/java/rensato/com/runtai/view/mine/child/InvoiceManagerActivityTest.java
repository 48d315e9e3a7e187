/*
 * Exercises the invoice-header list in InvoiceManagerActivity and its add/edit screen. It covers
 * adding personal and company headers, refusing a badly formed credit code and editing each kind
 * on its own pager page. It also covers deleting a header and keeping an edit through a recreate
 * or an early exit. A final test picks a header from a finished order to request that order's
 * invoice. openManager must run first in every test, because tap, save and the waits all use the
 * manager and rows fields it sets. Results are checked both on screen and against the server's
 * stored headers and orders.
 */
package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rensato.com.runtai.view.mine.child.OrderListActivityTest.shownTexts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;

public class InvoiceManagerActivityTest extends MallTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The manager and its rows are set by openManager and then reused by tap, save and the later
     * waits.
     */
    private Activity manager;
    private RecyclerView rows;

    /** The header list (from 我的 without extras, from an order with its order_id): waits for `count` rows. */
    private void openManager(Activity page, int count) {
        manager = page;
        rows = manager.findViewById(R.id.rv_invoice_manager_list);
        // The adapter fills after the server answers, so the helper waits until the count matches.
        waitUntil(() -> rows.getAdapter().getItemCount() == count);
        // The texts are discarded; this comes before tap, whose view holder lookup returns null
        // for positions with no bound view.
        shownTexts(rows);
    }

    private void tap(int position, int id) {
        // Clicks the view with the given id inside the row at that position; the row must already
        // be bound.
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** Types into a field of the header editor and saves; waits until it closes and the list shows `count` rows. */
    private void save(Activity editor, int field, String text, int button, int count) {
        ((EditText) editor.findViewById(field)).setText(text);
        // The editor closes only after its save succeeds, so the helper waits for it to finish
        // before counting the manager's rows.
        editor.findViewById(button).performClick();
        waitUntil(editor::isFinishing);
        // top() is called only for its effect, after the editor closes and before the row-count
        // wait; its result is unused.
        top();
        waitUntil(() -> rows.getAdapter().getItemCount() == count);
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.tv_title_text)).getText().toString();
    }

    @Test
    public void headersAreAddedPersonalAndCompanyEditedAndDeleted() throws IOException {
        String token = signIn("13800000000");
        openManager(launch(new Intent(app, InvoiceManagerActivity.class)), 2);
        // Two headers are seeded. The company row shows five texts: type, name, code, edit and
        // delete. The personal row shows four, because it has no code.
        assertEquals(Arrays.asList("企业", "演示科技有限公司", "91440300000000000X", "编辑", "删除", "个人", "张三", "编辑", "删除"), shownTexts(rows));
        // The manager was opened without an order, so tapping a row raises no invoice dialog.
        tap(0, R.id.cv_invoice_list);                                // not from an order: a tap issues nothing
        assertNull(ShadowDialog.getLatestDialog());

        manager.findViewById(R.id.cv_invoice_manager_add_invoice).performClick();
        Activity add = follow();
        assertEquals("新增发票抬头", title(add));
        // Adding the personal header "李四" brings the list to three rows.
        save(add, R.id.et_personal_invoice, "李四", R.id.bt_personal_invoice_commit, 3);

        manager.findViewById(R.id.cv_invoice_manager_add_invoice).performClick();
        add = follow();
        ((TabLayout) add.findViewById(R.id.tablayout_invoice)).getTabAt(1).select();
        ((EditText) add.findViewById(R.id.et_company_invoice_name)).setText("新星贸易有限公司");
        ((EditText) add.findViewById(R.id.et_company_invoice_code)).setText("91110000MA01ABCD2");   // 17 characters
        // The commit is refused because the code has only 17 characters.
        add.findViewById(R.id.bt_company_invoice_commit).performClick();
        waitUntil(() -> "请填写正确的社会统一信用代码!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // The spaced input is stored as the 18 characters without the spaces, and the list grows
        // to four rows.
        save(add, R.id.et_company_invoice_code, "9111 0000 MA01 ABCD 2X", R.id.bt_company_invoice_commit, 4);
        // The rows before the new one hold 5 + 4 + 4 = 13 texts, so texts 13 to 17 belong to the
        // new company header.
        assertEquals(Arrays.asList("企业", "新星贸易有限公司", "91110000MA01ABCD2X", "编辑", "删除"), shownTexts(rows).subList(13, 18));

        // Editing a company header opens the editor on pager page 1, already filled with its code.
        tap(0, R.id.ll_invoice_list_edit);
        Activity edit = follow();
        assertEquals("编辑发票抬头", title(edit));
        assertEquals(1, ((ViewPager) edit.findViewById(R.id.viewpager_invoice)).getCurrentItem());
        assertEquals("91440300000000000X", ((EditText) edit.findViewById(R.id.et_company_invoice_code)).getText().toString());
        // An edit keeps the count at four rows and shows the modified toast.
        save(edit, R.id.et_company_invoice_name, "演示科技集团有限公司", R.id.bt_company_invoice_commit, 4);
        waitUntil(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));

        // Editing a personal header opens the editor on page 0, already filled with its name.
        tap(1, R.id.ll_invoice_list_edit);
        edit = follow();
        assertEquals(0, ((ViewPager) edit.findViewById(R.id.viewpager_invoice)).getCurrentItem());
        assertEquals("张三", ((EditText) edit.findViewById(R.id.et_personal_invoice)).getText().toString());
        save(edit, R.id.et_personal_invoice, "张三丰", R.id.bt_personal_invoice_commit, 4);
        // Both edited names must appear once the list reloads.
        waitUntil(() -> shownTexts(rows).contains("张三丰") && shownTexts(rows).contains("演示科技集团有限公司"));

        // Position 2 is the header added third, "李四".
        tap(2, R.id.ll_invoice_list_delete);                         // 李四
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        waitUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        List<String> saved = new ArrayList<>();
        for (Object header : post("/mall/user/queryListInvoice", "token", token).getJSONArray("data")) {
            JSONObject h = (JSONObject) header;
            // Each header becomes type, name and code. A personal header ends in a space, so the
            // server must return an empty code for it rather than null.
            saved.add(h.getIntValue("type") + " " + h.getString("titleName") + " " + h.getString("creditCode"));
        }
        // Type 1 marks a company header and type 2 a personal one. The deleted header is gone, and
        // the edited names are stored.
        assertEquals(Arrays.asList("1 演示科技集团有限公司 91440300000000000X", "2 张三丰 ", "1 新星贸易有限公司 91110000MA01ABCD2X"), saved);
    }

    @Test
    public void editorKeepsItsHeaderWhenRecreatedAndMayBeLeftBeforeTheSaveIsAnswered() throws IOException {
        String token = signIn("13800000000");
        openManager(launch(new Intent(app, InvoiceManagerActivity.class)), 2);
        // Row 0 is the company header and row 1 the personal one. Each pair gives the name field
        // and the save button on that header's page.
        int[][] forms = {{R.id.et_company_invoice_name, R.id.bt_company_invoice_commit}, {R.id.et_personal_invoice, R.id.bt_personal_invoice_commit}};
        for (int position = 0; position < 2; position++) {
            tap(position, R.id.ll_invoice_list_edit);
            // The editor is recreated before typing, so it must reload the header it was opened
            // for.
            follow().recreate();                                     // a rotation
            Activity edit = run(100);
            ((EditText) edit.findViewById(forms[position][0])).setText("抬头" + position);
            edit.findViewById(forms[position][1]).performClick();
            // The editor is closed right after the save tap, before the server answers.
            // answerCallsUnderWay then completes the pending save.
            edit.finish();                                           // left before the answer
            top();
            answerCallsUnderWay();
        }
        // Both edits land on the list even though their editors were gone when the answers
        // arrived.
        waitUntil(() -> shownTexts(rows).containsAll(Arrays.asList("抬头0", "抬头1")));
        // Edits only replace headers, so the server still holds two.
        assertEquals(2, post("/mall/user/queryListInvoice", "token", token).getJSONArray("data").size());
    }

    @Test
    public void invoiceAskedFromTheFinishedTabIsThatOrdersAndShowsOnIt() throws IOException {
        String token = signIn("13800000000");
        int[] orders = new int[2];
        // Quantities 1 and 2 make 29.90 and 59.80. Paying, shipping and confirming receipt put
        // each order on the finished tab.
        for (int i = 0; i < 2; i++) {                                 // 29.90 and 59.80, both received
            orders[i] = post("/mall/order/addOrderByProduct", "token", token, "productId", "1", "sp2Id", "101",
                    "quantity", "" + (i + 1), "addressId", "1").getJSONObject("data").getIntValue("id");
            server.pay(orders[i]);
            server.ship(orders[i], "SF20" + i, new ArrayList<>());
            post("/mall/order/confirmReceipt", "token", token, "orderId", "" + orders[i]);
        }
        // Flag 4 opens the order list on the finished tab.
        Activity page = launch(new Intent(app, OrderListActivity.class).putExtra("flag", 4));
        RecyclerView list = page.findViewById(R.id.rv_finish_order);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(shownTexts(list).containsAll(Arrays.asList("59.80", "29.90")));   // newest first
        // Newest first means position 1 is the older 29.90 order, orders[0], and the invoice
        // request is made for it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_finish_order_invoice).performClick();
        // Opened from an order, the manager still lists the account's two headers.
        openManager(follow(), 2);

        // Tapping a header now raises a confirmation dialog. Answering no leaves the manager open,
        // so the second tap can choose yes.
        tap(1, R.id.cv_invoice_list);                                // 张三, personal
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_no).performClick();
        tap(1, R.id.cv_invoice_list);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_yes).performClick();
        waitUntil(manager::isFinishing);
        waitUntil(() -> "开票成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Once the invoice is requested the manager closes and the order list is on top again.
        assertEquals(page, top());
        waitUntil(() -> shownTexts(list).containsAll(Arrays.asList("29.90", "开票中")));
        // The newer order is untouched and still offers to request an invoice.
        assertEquals(Arrays.asList("实付款：", "¥", "59.80", "开发票"), shownTexts(list).subList(9, 13));
        // In the finished list, position 1 is the older order again. Its stored bill header is the
        // personal name, and a personal header gives no tax code.
        JSONObject asked = post("/mall/order/queryOrderStatus", "token", token, "status", "3", "pageIndex", "1", "pageSize", "10")
                .getJSONObject("data").getJSONArray("rows").getJSONObject(1).getJSONObject("omsOrder");
        assertEquals(orders[0], asked.getIntValue("id"));
        assertEquals("张三", asked.getString("billHeader"));
        assertNull(asked.getString("taxCode"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cv_finish_order_list).performClick();
        Activity detail = follow();
        assertEquals("开票中", ((TextView) detail.findViewById(R.id.tv_order_list_detail_invoice)).getText().toString());
        // After the server issues the invoice, closing the detail makes the list show the issued
        // state and a view-invoice action.
        server.issueInvoice(orders[0]);                              // the shop's staff issue it
        detail.finish();
        top();
        waitUntil(() -> shownTexts(list).containsAll(Arrays.asList("已开票", "查看发票")));
    }
}
