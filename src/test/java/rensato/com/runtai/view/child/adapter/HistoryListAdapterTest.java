/*
 * Robolectric test that tapping a saved term in SearchActivity's history list opens the results
 * screen for that term. Two terms are stored through SharedPreferencesUtils, in the
 * "SearchHistory" store under "History", before the activity is built, so they are in place when
 * setup runs. The RecyclerView is then measured and laid out so its rows exist before one is
 * tapped.
 */
package rensato.com.runtai.view.child.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.SharedPreferencesUtils;
import rensato.com.runtai.view.child.SearchActivity;
import rensato.com.runtai.view.child.SearchGoodsListActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryListAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tappingAHistoryRowSearchesThatTerm() {
        new SharedPreferencesUtils(app, "SearchHistory").setObject("History", Arrays.asList("手机", "电脑"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        RecyclerView history = search.findViewById(R.id.rv_search);
        // measure(0, 0) passes two UNSPECIFIED specs, since 0 encodes that mode with a size of 0;
        // layout then places the list at 480 by 800.
        history.measure(0, 0);
        history.layout(0, 0, 480, 800);

        // Position 1 holds the second saved term, 电脑.
        RecyclerView.ViewHolder row = history.findViewHolderForAdapterPosition(1);
        assertEquals("电脑", ((TextView) row.itemView.findViewById(R.id.tv_search_history)).getText().toString());
        row.itemView.performClick();

        // The tapped term must arrive as the "name" extra that SearchGoodsListActivity opens with.
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchGoodsListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("电脑", started.getStringExtra("name"));
    }
}
