/*
 * Tests the add and edit address screen together with the receive address list that opens it for a
 * result. Before each test a user is signed in and the list is built and polled until it shows
 * that user's two addresses. A test taps the list, builds AddNewAddressActivity from the recorded
 * Intent, fills it in and saves, then hands the result back to the list, which reloads. The
 * addresses saved on the server are read back to check default flags and counts.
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
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;

public class AddNewAddressActivityTest extends MallTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept from sign-in so the tests can query the server's address list directly.
     */
    private String token;
    private ReceiveAddressActivity list;
    private RecyclerView rows;

    @Before
    public void openAddressList() throws Exception {
        token = signIn("13800000000");
        list = Robolectric.buildActivity(ReceiveAddressActivity.class, new Intent(app, ReceiveAddressActivity.class)).setup().get();
        rows = list.findViewById(R.id.rv_receive_address);
        // The signed-in user starts with two addresses, and the counts in the tests go up from
        // there.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
    }

    private View row(int position) {
        // An exact 1080×5000 layout lets the RecyclerView bind every row; a null return means the
        // row is not bound yet, which the edit test polls through.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static AddNewAddressActivity open(ShadowActivity.IntentForResult request) {
        // setup runs the screen through create, start and resume with the very Intent the list
        // asked for, so it sees the same extras.
        return Robolectric.buildActivity(AddNewAddressActivity.class, request.intent).setup().get();
    }

    private JSONArray serverAddresses() throws Exception {
        return post("/mall/user/queryByUserIdAddress", "token", token).getJSONArray("data");
    }

    @Test
    public void newAddressIsSavedAndShownWhenTheListReloads() throws Exception {
        list.findViewById(R.id.cv_add_new_address).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        // The add button asks with REQUEST_CODES, while the edit test below expects REQUEST_CODE
        // from a row's edit button.
        assertEquals(ReceiveAddressActivity.REQUEST_CODES, request.requestCode);
        AddNewAddressActivity add = open(request);
        assertEquals("新增收货地址", ((TextView) add.findViewById(R.id.tv_title_text)).getText().toString());
        type(add, R.id.et_add_new_address_name, "赵六");
        type(add, R.id.et_add_new_address_phone, "13912345678");
        type(add, R.id.et_add_new_address_province, "四川省");
        type(add, R.id.et_add_new_address_city, "成都市");
        type(add, R.id.et_add_new_address_region, "武侯区");
        type(add, R.id.et_add_new_address_detail, "人民南路4号");
        add.findViewById(R.id.bt_add_new_address_save).performClick();
        // Saving finishes the screen once the server accepts the address, leaving RESULT_OK to
        // pass back.
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The result is delivered by hand because the two screens are built separately; receiving
        // it makes the list reload and grow to three rows.
        shadowOf(list).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        View added = row(2);
        assertEquals("赵六", ((TextView) added.findViewById(R.id.tv_receive_address_user_name)).getText().toString());
        // The list joins province, city, region and detail into one string with no separators.
        assertEquals("四川省成都市武侯区人民南路4号",
                ((TextView) added.findViewById(R.id.tv_receive_address_address)).getText().toString());
        // After a new address is added, the first address on the server still has defaultStatus 1.
        assertEquals(1, serverAddresses().getJSONObject(0).getIntValue("defaultStatus"));
    }

    @Test
    public void editedAddressIsSavedAndBecomesTheOnlyDefault() throws Exception {
        // Edits the second address; its name arrives filled in from the row, which the next check
        // confirms.
        row(1).findViewById(R.id.ll_receive_address_edit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ReceiveAddressActivity.REQUEST_CODE, request.requestCode);
        AddNewAddressActivity edit = open(request);
        assertEquals("李四", ((EditText) edit.findViewById(R.id.et_add_new_address_name)).getText().toString());
        type(edit, R.id.et_add_new_address_detail, "文三路8号");
        // Tapping the default toggle asks for this address to become the default on save.
        edit.findViewById(R.id.iv_add_new_address_default).performClick();
        edit.findViewById(R.id.bt_add_new_address_save).performClick();
        waitUntil(edit::isFinishing);

        shadowOf(list).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // row(1) can be null while the list rebinds after the result, hence the check before
        // reading its text.
        waitUntil(() -> row(1) != null && ((TextView) row(1).findViewById(R.id.tv_receive_address_address)).getText().toString()
                .equals("浙江省杭州市西湖区文三路8号"));
        JSONArray saved = serverAddresses();
        assertEquals(2, saved.size());
        // Still two addresses, so the edit replaced rather than added; the first dropped to 0 and
        // the edited one holds the only default.
        assertEquals(0, saved.getJSONObject(0).getIntValue("defaultStatus"));
        assertEquals(1, saved.getJSONObject(1).getIntValue("defaultStatus"));
    }

    @Test
    public void missingRegionIsRefusedWithItsToast() throws Exception {
        // Built straight from an Intent with status 0, not from a tap on the list.
        Intent intent = new Intent(app, AddNewAddressActivity.class).putExtra("status", 0);
        AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class, intent).setup().get();
        type(add, R.id.et_add_new_address_name, "赵六");
        type(add, R.id.et_add_new_address_phone, "13912345678");
        type(add, R.id.et_add_new_address_province, "四川省");
        type(add, R.id.et_add_new_address_city, "成都市");
        type(add, R.id.et_add_new_address_detail, "人民南路4号");
        add.findViewById(R.id.bt_add_new_address_save).performClick();
        waitUntil(() -> "请输入所在区县!".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(add.isFinishing());
        // The server still holds two addresses, so the refused form sent nothing.
        assertEquals(2, serverAddresses().size());
    }
}
