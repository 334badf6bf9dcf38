/*
 * Robolectric tests for SearchActivity: its hot-word chips, history chips, result grid, and the
 * comma-separated history string kept in db. The helpers share the field a, which open or a direct
 * build sets. search types a word and taps search_text. results and chips read the grid and a chip
 * container back as plain strings, so whole lists can be compared.
 */
package com.drarilia.wallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.ui.DetailActivity;
import com.drarilia.wallpaper.ui.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestBase {
    private SearchActivity a;

    private void open() {
        a = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private void search(String word) {
        ((EditText) a.findViewById(R.id.search_edit)).setText(word);
        a.findViewById(R.id.search_text).performClick();
    }

    /**
     * Gives an empty list while the grid has no adapter yet, so a wait can poll before the first
     * search.
     */
    private List<String> results() {
        GridView grid = a.findViewById(R.id.gridview);
        List<String> ids = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            ids.add(((ImageModel) grid.getAdapter().getItem(i)).image_id);
        }
        return ids;
    }

    private List<String> chips(int layout) {
        ViewGroup box = a.findViewById(layout);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            words.add(((TextView) box.getChildAt(i)).getText().toString());
        }
        return words;
    }

    private void waitResults(String... ids) throws Exception {
        List<String> want = Arrays.asList(ids);
        // List equality is order-sensitive, so the ids must come back in exactly the given order.
        waitFor(() -> results().equals(want));
        assertEquals(want, results());
    }

    @Test
    public void hotWordsSearchAndOpenResult() throws Exception {
        open();
        waitFor(() -> chips(R.id.hot_flow_layout).size() == 6);
        assertEquals(Arrays.asList("山", "星空", "猫", "海", "樱花", "简约"), chips(R.id.hot_flow_layout));
        search("山");
        waitResults("101", "104");
        assertEquals(View.VISIBLE, a.findViewById(R.id.gridview).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.search_box).getVisibility());
        // Each stored word ends with a comma; one search of 山 gives 山, alone.
        assertEquals("山,", db.getHistorySearch());

        GridView grid = a.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent i = nextStarted();
        assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("position", -1));
        // The detail intent carries both results, with position 1 for the second cell.
        assertEquals(2, ((List<?>) i.getSerializableExtra("data")).size());
    }

    @Test
    public void hotChipSearchesItsOwnWordAndReplacesResults() throws Exception {
        open();
        search("山");
        waitResults("101", "104");
        ViewGroup hot = a.findViewById(R.id.hot_flow_layout);
        waitFor(() -> hot.getChildCount() == 6);
        // The third hot chip is 猫 (order asserted in the first test). Its results replace those of
        // 山, and 猫 goes in front in history.
        hot.getChildAt(2).performClick();
        waitResults("301", "304");
        assertEquals("猫,山,", db.getHistorySearch());
    }

    @Test
    public void passedKeywordIsSearchedAtOnce() throws Exception {
        a = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("keyword", "猫")).setup().get();
        waitResults("301", "304");
        assertEquals("猫,", db.getHistorySearch());
    }

    @Test
    public void historyChipSearchesItsWordAndDeleteClears() throws Exception {
        db.setHistorySearch("猫,");
        open();
        assertEquals(Arrays.asList("猫"), chips(R.id.flow_layout));
        ((ViewGroup) a.findViewById(R.id.flow_layout)).getChildAt(0).performClick();
        waitResults("301", "304");

        // The delete icon empties the stored history and hides history_box.
        a.findViewById(R.id.delete_img).performClick();
        assertEquals("", db.getHistorySearch());
        assertEquals(View.GONE, a.findViewById(R.id.history_box).getVisibility());
    }

    @Test
    public void historyKeepsNewestFirstSkipsContainedAndStopsAfterSix() throws Exception {
        // Worked trace of the rules on five stored words. 樱 is skipped because 樱花 already contains
        // it. 海 is put in front, making six. 猫 is then left out because six are already stored.
        db.setHistorySearch("樱花,b,c,d,e,");
        open();
        search("樱");
        assertEquals("樱花,b,c,d,e,", db.getHistorySearch());
        search("海");
        assertEquals("海,樱花,b,c,d,e,", db.getHistorySearch());
        search("猫");
        assertEquals("海,樱花,b,c,d,e,", db.getHistorySearch());
    }
}
