/*
 * Covers returns from start to finish: asking for after-sales on a paid order item, the return
 * form's checks, the returns tab of the order list, and the detail screen that sends a carrier and
 * tracking number. Each test creates and pays orders through post and the server's pay, approve,
 * refuse and finish calls, so the server is in a known state before OrderListActivity opens on the
 * tab chosen by the flag extra. Row lookups and toast waits come from OrderListActivityTest, and
 * follow and top from the base class move between the started screens. filed reads a return's
 * stored record, to confirm what the form sent.
 */
package rensato.com.runtai.view.mine.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rensato.com.runtai.view.mine.child.OrderListActivityTest.card;
import static rensato.com.runtai.view.mine.child.OrderListActivityTest.text;
import static rensato.com.runtai.view.mine.child.OrderListActivityTest.toast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.cart.bean.GoodsBean;

public class AfterSalesActivityTest extends MallTestBase {

    private Activity open(int flag) {
        // The flag picks the tab the list opens on: 2 for awaiting shipment and 5 for returns.
        return launch(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("flag", flag));
    }

    private static void choose(Activity page, int row, int option) {
        page.findViewById(row).performClick();
        // The row opens a popup window, and the option is clicked inside the content view of the
        // latest popup the application recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
    }

    private static void type(Activity page, int field, String text) {
        EditText edit = page.findViewById(field);
        edit.setText(text);
        // The screen's checks and clamping run on the done action, so each typed value is followed
        // by IME_ACTION_DONE as a keyboard would send it.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private JSONObject filed(String token, int item) throws IOException {
        return post("/mall/order/queryByReturnOrderDetails", "token", token, "orderItemId", "" + item).getJSONObject("data");
    }

    @Test
    public void returnOfAnItemIsCheckedClampedRefusedOverItsShareThenFiledAndListed() throws Exception {
        String token = signIn("13800000000");
        // Two of product 1 and one of product 4 go into the cart and are ordered together, giving
        // one paid order that waits for shipment.
        String first = post("/mall/cart/addCart", "token", token, "productId", "1", "sp1Id", "11", "sp2Id", "101", "quantity", "2").getJSONObject("data").getString("id");
        String second = post("/mall/cart/addCart", "token", token, "productId", "4", "sp1Id", "41", "sp2Id", "401", "quantity", "1").getJSONObject("data").getString("id");
        server.pay(post("/mall/order/addCartOrder", "token", token, "cartIds", first + "," + second, "addressId", "1").getJSONObject("data").getIntValue("id"));
        // 29.90 × 2 + 89.00 = 148.80 paid, the screwdrivers' share 59.80: 申请售后 on them in 待发货
        RecyclerView goods = card(open(2), 2, 1, 0).findViewById(R.id.rv_wait_send_item);
        // The first goods row of that order is the screwdriver line, bought twice.
        goods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_wait_send_item_after_sales).performClick();
        Activity page = follow();
        EditText count = page.findViewById(R.id.et_edit_text_with_bt);
        // The count field starts at the quantity bought.
        assertEquals("2", count.getText().toString());

        // Saving an empty form names the first missing field, the type; once the type is chosen,
        // it names the amount.
        page.findViewById(R.id.bt_after_sales_save).performClick();
        toast("请选择售后类型!");
        choose(page, R.id.rl_after_sales_type, R.id.rl_after_sales_return_money_with_goods);
        choose(page, R.id.rl_after_sales_case, R.id.rl_after_sales_case3);
        assertEquals("退款退货 商品破损/包装问题", text(page.getWindow().getDecorView(), R.id.tv_after_sales_type) + " "
                + text(page.getWindow().getDecorView(), R.id.tv_after_sales_case));
        page.findViewById(R.id.bt_after_sales_save).performClick();
        toast("请输入退款金额!");
        type(page, R.id.et_edit_text_with_bt, "5");          // more than bought
        // Typing 5 against a bought count of 2 is put back to 2, and the minus button then lowers
        // it to 1.
        assertEquals("2", count.getText().toString());
        page.findViewById(R.id.bt_edit_text_with_bt_left).performClick();
        assertEquals("1", count.getText().toString());
        type(page, R.id.et_after_sales_price_text, "200");   // more than the order's payment
        // The toast's cap is the whole order's 148.80, shown as 148.8, and the field is left at
        // that cap, which the save below refuses against the item's share.
        toast("最大退款金额为148.8元!");
        ((EditText) page.findViewById(R.id.et_after_sales)).setText("外盒压坏");

        // a proof picture from the gallery: the stand-in gives the upload token, Qiniu's host is not reachable here
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage permission already granted, picking the gallery option starts an
        // ACTION_PICK for a result.
        choose(page, R.id.ll_after_sales_add_pic, R.id.rl_select_pic_select_photo);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The same 40×40 PNG is both written to a temp file and registered as the stream for the
        // picked Uri, so either way the app reads the picture it gets the same bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File picture = File.createTempFile("proof", ".png");
        Files.write(picture.toPath(), png.toByteArray());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(page.getContentResolver()).setCursor(new BaseCursor() {   // the gallery's copy of the picture is that file
            // A one-row cursor that answers index 0 for any column name and the temp file path for
            // any string, so any query on the Uri yields that path.
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return picture.getPath(); }
            @Override public void close() { }
        });
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Polls for up to 60 s of wall time, moving the app 100 ms per pass, until the upload
        // failure toast appears; String.valueOf keeps a missing toast from throwing.
        for (long end = System.currentTimeMillis() + 60000; !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片上传失败!"); run(100)) {
            assertTrue("no upload failure shown", System.currentTimeMillis() < end);
        }
        picture.delete();
        // After the failed upload the form holds no pictures.
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_after_sales)).getAdapter().getItemCount());

        page.findViewById(R.id.bt_after_sales_save).performClick();   // 148.80 is over the screwdrivers' share
        toast("无法退款!详情请咨询客服!");
        // 29.9 is within the item's share of 59.80, so the save goes through, the form finishes,
        // and the order list opens on the returns tab.
        type(page, R.id.et_after_sales_price_text, "29.9");
        page.findViewById(R.id.bt_after_sales_save).performClick();
        waitUntil(page::isFinishing);
        Activity returns = follow();
        assertEquals(5, ((ViewPager) returns.findViewById(R.id.viewpager_order_list)).getCurrentItem());
        assertTrue(OrderListActivityTest.listTexts(returns, 5, 1).containsAll(Arrays.asList("待处理", "29.90", "晨光 十字螺丝刀套装")));
        // The orderItemId of the first row in the return list is used to fetch that return's full
        // record.
        JSONObject asked = filed(token, post("/mall/order/queryByReturnOrderList", "token", token, "pageIndex", "1", "pageSize", "9")
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getIntValue("orderItemId"));
        // The record holds type 2 for refund with return, a count of 1 after the minus tap, and
        // the amount in two decimals.
        assertEquals("2 1 29.90 商品破损/包装问题 外盒压坏", asked.getString("type") + " " + asked.getString("productCount") + " "
                + asked.getString("returnAmount") + " " + asked.getString("reason") + " " + asked.getString("description"));
    }

    @Test
    public void returnsShowTheirStatusAndAnApprovedReturnOfGoodsTakesItsCarrierAndNumber() throws IOException {
        String token = signIn("13800000000");
        // Four separate orders of one kettle each; every one is paid and given a return, so four
        // returns exist.
        int[] items = new int[4];
        for (int i = 0; i < 4; i++) {   // 电热水壶 × 1, paid; returns of 10.01 (refund and return), 10.02 … 10.04 (refund only)
            int id = post("/mall/order/addOrderByProduct", "token", token, "productId", "4", "sp2Id", "401",
                    "quantity", "1", "addressId", "1").getJSONObject("data").getIntValue("id");
            server.pay(id);
            // A status-1 query of page size 1 gives one order, and its first item is taken as the
            // item of the order just paid.
            items[i] = post("/mall/order/queryOrderStatus", "token", token, "status", "1", "pageIndex", "1", "pageSize", "1").getJSONObject("data")
                    .getJSONArray("rows").getJSONObject(0).getJSONArray("omsOrderItems").getJSONObject(0).getIntValue("id");
            // Amounts 10.01 to 10.04 tell the returns apart; only the first is type 2 (refund and
            // return), the rest are type 1 (refund only).
            post("/mall/order/returnOrder", "token", token, "orderId", "" + id, "orderItemId", "" + items[i],
                    "productCount", "1", "returnAmount", "10.0" + (i + 1), "reason", "商品质量/故障", "type", i == 0 ? "2" : "1");
        }
        // Final states: 10.01 approved, 10.02 untouched, 10.03 refused with a reason, 10.04
        // approved and then finished.
        server.approveReturn(items[0]);
        server.refuseReturn(items[2], "已超过退货期限");
        server.approveReturn(items[3]);
        server.finishReturn(items[3]);
        Activity list = open(5);
        String[] shown = new String[4];
        for (int pos = 0; pos < 4; pos++) {   // newest first
            // Rows come newest first, so position 0 is 10.04 and position 3 is 10.01.
            View row = card(list, 5, 4, pos);
            shown[pos] = text(row, R.id.tv_after_sales_item_return_amount) + " " + text(row, R.id.tv_after_sales_list_status) + " " + text(row, R.id.bt_after_sales_look_invoice);
        }
        // Only the approved refund-and-return row, 10.01, has carrier button text; every other row
        // gives null there.
        assertEquals(Arrays.asList("10.04 已完成 null", "10.03 已拒绝 null", "10.02 待处理 null", "10.01 退款中 填写物流信息"), Arrays.asList(shown));

        // Row 1 is the refused 10.03 return; its detail must show the refusal reason and type, and
        // no commit text.
        card(list, 5, 4, 1).performClick();
        View refused = follow().getWindow().getDecorView();
        waitUntil(() -> "已拒绝".equals(text(refused, R.id.tv_after_sales_detail_status)));
        assertEquals("已超过退货期限 仅退款(不退货) null", text(refused, R.id.tv_after_sales_detail_refuse_reason) + " "
                + text(refused, R.id.tv_after_sales_detail_type) + " " + text(refused, R.id.tv_after_sales_detail_commit));
        top().finish();
        top();

        // Row 3 is 10.01, the only return whose carrier button is showing.
        card(list, 5, 4, 3).findViewById(R.id.bt_after_sales_look_invoice).performClick();
        Activity express = follow();
        View shownExpress = express.getWindow().getDecorView();
        waitUntil(() -> "退货中".equals(text(shownExpress, R.id.tv_after_sales_detail_status)));
        assertEquals("10.01 退款退货", text(shownExpress, R.id.tv_after_sales_detail_return_amount) + " " + text(shownExpress, R.id.tv_after_sales_detail_type));
        // Committing checks the tracking number before the carrier, so the two toasts come in that
        // order.
        express.findViewById(R.id.tv_after_sales_detail_commit).performClick();
        toast("请填写物流单号!");
        ((EditText) express.findViewById(R.id.et_after_sales_detail_expressSn)).setText("SF900");
        express.findViewById(R.id.tv_after_sales_detail_commit).performClick();
        toast("请选择物流公司!");
        express.findViewById(R.id.tv_edit_spinner_arrow).performClick();
        // The carrier popup's third entry is the carrier the server then stores as expressName.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        express.findViewById(R.id.tv_after_sales_detail_commit).performClick();
        toast("提交成功!");
        assertTrue(express.isFinishing());
        assertEquals("顺丰快递 SF900", filed(token, items[0]).getString("expressName") + " " + filed(token, items[0]).getString("expressSn"));
        top();
        // Once the tracking is sent, the list row no longer shows the carrier button.
        waitUntil(() -> text(card(list, 5, 4, 3), R.id.bt_after_sales_look_invoice) == null);
    }

    @Test
    public void aLonePointTypedAsTheRefundCountsAsNoAmount() {
        GoodsBean bought = new GoodsBean();
        // A bought count of 1 and a total of 89.0 are all the form needs to open without an order
        // behind it.
        bought.setGoodCount(1);
        Activity page = launch(new Intent(RuntimeEnvironment.getApplication(), AfterSalesActivity.class)
                .putExtra("goodBean", bought).putExtra("totalAmount", 89.0));
        type(page, R.id.et_after_sales_price_text, ".");
        // A lone "." is rewritten to 0.00 on the done action.
        assertEquals("0.00", ((EditText) page.findViewById(R.id.et_after_sales_price_text)).getText().toString());
    }

    @Test
    public void aReturnsDetailLeftBeforeItsAnswerArrivesTakesTheAnswerQuietly() throws IOException {
        String token = signIn("13800000000");
        int id = post("/mall/order/addOrderByProduct", "token", token, "productId", "4", "sp2Id", "401",
                "quantity", "1", "addressId", "1").getJSONObject("data").getIntValue("id");
        server.pay(id);
        // id + 1 is used as the item id, which works because the server numbers the order's single
        // item right after the order.
        post("/mall/order/returnOrder", "token", token, "orderId", "" + id, "orderItemId", "" + (id + 1),
                "productCount", "1", "returnAmount", "10.00", "reason", "不想要了", "type", "1");
        assertEquals("10.00", filed(token, id + 1).getString("returnAmount"));
        // Create then destroy sends the detail request and leaves before the answer arrives;
        // answerCallsUnderWay then delivers it to the destroyed screen, and the test passes if
        // nothing throws.
        Robolectric.buildActivity(AfterSalesDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), AfterSalesDetailActivity.class)
                .putExtra("orderItemId", id + 1)).create().destroy();   // the user leaves before the detail's answer
        answerCallsUnderWay();
    }
}
