/*
 * Drives the category tab against the test server. It waits for the three-entry category menu and
 * checks the subcategory grid and picture for the first entry. It then picks the second entry and
 * checks that both change. Clicking a subcategory must ask for ProductListActivity with the type,
 * name and id of that subcategory, read from the recorded Intent without starting it.
 */
package rensato.com.runtai.view.sort;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.child.ProductListActivity;
import rensato.com.runtai.view.home.HomeFragmentTest;

public class SortFragmentTest extends MallTestBase {

    /** The subcategory names the grid shows after laying out. */
    private static List<String> grid(Activity main) {
        // A GridView creates its item views only during layout. The grid is measured and laid out
        // at an exact 800×2000 px size, so only items placed in that area are read.
        GridView grid = main.findViewById(R.id.gridView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.item_home_name);
            // Grid children without that TextView are skipped rather than failing the read.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void menuSwitchesTheGridAndASubcategoryOpensItsProducts() {
        Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rb_sort).performClick();
        // The menu exists only once the tab's content is built. An adapter count of 3 means the
        // categories have arrived from the server.
        waitUntil(() -> main.findViewById(R.id.lv_menu) != null
                && ((ListView) main.findViewById(R.id.lv_menu)).getAdapter().getCount() == 3);
        ListView menu = main.findViewById(R.id.lv_menu);
        assertEquals(List.of("手动工具", "电动工具", "测量工具"), grid(main));
        ImageView picture = main.findViewById(R.id.rciv_sort_pic);
        // Uses HomeFragmentTest's helper to read which URL the ImageView shows. The expected URL
        // lies on the test server's base URL.
        waitUntil(() -> (server.baseUrl() + "/img/red.png").equals(HomeFragmentTest.shown(picture)));

        // The row view comes from the adapter itself. Position 1 and id 1 select the second
        // category, whose grid is checked next.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        assertEquals(List.of("厨房电器", "生活电器"), grid(main));
        waitUntil(() -> (server.baseUrl() + "/img/blue.png").equals(HomeFragmentTest.shown(picture)));

        GridView grid = main.findViewById(R.id.gridView);
        // Child 1 is the second grid item, "生活电器" in the order just asserted. The click goes to
        // the content layout inside the cell, not to the cell.
        grid.getChildAt(1).findViewById(R.id.ll_item_content_sort).performClick();
        // Only reads the Intent the fragment asked to start; ProductListActivity is not created.
        Intent products = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
        // A default of 0 makes a missing extra fail, since the expected values are 2 and 22.
        assertEquals(2, products.getIntExtra("type", 0));
        assertEquals("生活电器", products.getStringExtra("brand_name"));
        assertEquals(22, products.getIntExtra("type_id", 0));
    }
}
