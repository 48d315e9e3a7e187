/*
 * Robolectric test of the search screen and its saved history. `search` starts a fresh
 * SearchActivity, types a term and sends Enter. A non-empty term finishes the screen and opens the
 * results; an empty one shows a toast and keeps the screen open. So `search("")` serves to read
 * the saved history in a new screen. The single test runs its steps in order, because each search
 * adds to the history that later steps read.
 */
package rensato.com.runtai.view.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.home.HomeFragmentTest;

public class SearchActivityTest extends MallTestBase {

    /** Opens search as Home's search bar does, types the term and presses Enter. */
    private Activity search(String term) {
        Activity page = launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        EditText field = page.findViewById(R.id.et_search);
        field.setText(term);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return page;
    }

    private static List<String> history(Activity page) {
        RecyclerView rows = page.findViewById(R.id.rv_search);
        // Measured and laid out at 480 by 800 so the RecyclerView binds its rows before their
        // texts are read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return HomeFragmentTest.texts(rows, R.id.tv_search_history);
    }

    @Test
    public void termsAreKeptFiveAtMostAndOpenTheirResultsAndClearEmptiesThem() {
        Activity empty = search("");
        waitUntil(() -> "请输入搜索内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(empty.isFinishing());
        // Nothing has been saved yet, so the first screen shows no history.
        assertEquals(List.of(), history(empty));

        assertTrue(search("海川").isFinishing());
        Activity results = follow();
        assertTrue(results instanceof SearchGoodsListActivity);
        assertEquals("海川", ((TextView) results.findViewById(R.id.tv_search_goods_list_nametext)).getText().toString());
        RecyclerView rows = results.findViewById(R.id.rv_search_goods_list);
        // The results screen for the first term must list three products.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);

        for (String term : new String[]{"晨光", "青禾", "扳手", "水壶"}) {
            search(term);
        }
        // Four more terms make five, kept oldest first.
        assertEquals(List.of("海川", "晨光", "青禾", "扳手", "水壶"), history(search("")));
        // A sixth term drops the oldest, 海川, so five remain with the newest last.
        search("收纳");
        Activity page = search("");
        assertEquals(List.of("晨光", "青禾", "扳手", "水壶", "收纳"), history(page));

        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_search_clear).getVisibility());
        // Clearing empties the list and hides the clear row. A new screen then finds nothing saved
        // either.
        page.findViewById(R.id.rl_search_clear).performClick();
        assertEquals(List.of(), history(page));
        assertEquals(View.GONE, page.findViewById(R.id.rl_search_clear).getVisibility());
        assertEquals(List.of(), history(search("")));
    }
}
