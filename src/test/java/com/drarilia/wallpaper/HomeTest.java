/*
 * Robolectric tests for the home category list, the category tabs page and the paged
 * ClassifyFragment grid, run against the backend the base class provides. Each click on an image
 * is checked by assertDetail against the intent it starts. The last test switches HttpUtil.baseUrl
 * to an unreachable address to make single requests fail, then restores the backend URL before the
 * next step, so each failure and its recovery are seen in turn.
 */
package com.drarilia.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarilia.wallpaper.fragment.ClassifyFragment;
import com.drarilia.wallpaper.model.ClassifyModel;
import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.request.HttpUtil;
import com.drarilia.wallpaper.ui.DetailActivity;
import com.drarilia.wallpaper.ui.MainActivity;
import com.drarilia.wallpaper.ui.SearchActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {

    private void assertDetail(int size, int position, String firstId, String name) {
        // The whole image list is passed as data, not just the clicked item. The position extra is
        // the clicked index, and its -1 default makes a missing extra fail. The name extra is the
        // category title.
        Intent i = nextStarted();
        assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
        List<ImageModel> data = (List<ImageModel>) i.getSerializableExtra("data");
        assertEquals(size, data.size());
        assertEquals(firstId, data.get(0).image_id);
        assertEquals(position, i.getIntExtra("position", -1));
        assertEquals(name, i.getStringExtra("name"));
    }

    @Test
    public void homeListShowsCategoriesWithImages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        // Images are checked apart from the count, since a row can already be listed while its
        // images are still null.
        waitFor(() -> list.getAdapter().getCount() == 4
                && ((ClassifyModel) list.getAdapter().getItem(3)).images != null
                && ((ClassifyModel) list.getAdapter().getItem(0)).images != null);
        assertEquals("萌宠", ((ClassifyModel) list.getAdapter().getItem(2)).title);
        // A freshly built row view for the first category; image_box holds one child per image, 7
        // for this category.
        ViewGroup box = list.getAdapter().getView(0, null, list).findViewById(R.id.image_box);
        assertEquals(7, box.getChildCount());
        // Third image: position 2, with the full 7-image list of the first category, whose first
        // id is 101.
        box.getChildAt(2).performClick();
        assertDetail(7, 2, "101", "风景");

        main.findViewById(R.id.right_text).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void categoryTabsAndGrid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home2_text).performClick();
        // settle lets the fragment switch in main_container run before its view is read.
        settle();
        View page = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        waitFor(() -> page.findViewById(R.id.gridview) != null);
        // The tabbar's first child holds the tab views: the four category titles in backend order
        // come first.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabbar)).getChildAt(0);
        for (int i = 0; i < 4; i++) {
            assertEquals(new String[]{"风景", "动漫", "萌宠", "简约"}[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // The grid is looked up under view_pager, so the grid on the page that is shown is the one
        // taken.
        GridView grid = page.findViewById(R.id.view_pager).findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 7);
        assertEquals("101", ((ImageModel) grid.getAdapter().getItem(0)).image_id);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertDetail(7, 1, "101", "风景");

        // The page's view made again (detach, attach) still has one tab per category, then the arrow.
        Fragment home2 = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // commitNow runs each transaction at once, so the view is destroyed and rebuilt before the
        // wait below.
        main.getSupportFragmentManager().beginTransaction().detach(home2).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home2).commitNow();
        waitFor(() -> home2.getView().findViewById(R.id.gridview) != null);
        ViewGroup again = home2.getView().findViewById(R.id.tabbar);
        // Five children: the four tabs plus the arrow, with no extra tabs added when the view is
        // rebuilt.
        assertEquals(5, ((ViewGroup) again.getChildAt(0)).getChildCount());
    }

    @Test
    public void classifyGridPagesAndRefreshes() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassifyFragment f = new ClassifyFragment();
        Bundle args = new Bundle();
        // With category_id "-1" the backend's list comes in pages of 10, with 25 items in all, as
        // the counts below show.
        args.putString("category_id", "-1");
        f.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        GridView grid = f.getView().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // A second look after settle shows that no further page was loaded without a scroll.
        settle();
        assertEquals(10, grid.getAdapter().getCount());
        // A failed page is asked again on the next scroll.
        HttpUtil.baseUrl = UNREACHABLE;
        grid.setSelection(grid.getCount() - 1);
        settle();
        HttpUtil.baseUrl = backend.baseUrl();
        // Once the URL is restored, two scrolls give 20 and then 25 items: the failed page is
        // asked for again, not skipped, and the last page holds 5.
        for (int n : new int[]{20, 25}) {
            grid.setSelection(grid.getCount() - 1);
            waitFor(() -> grid.getAdapter().getCount() == n);
            assertEquals(n, grid.getAdapter().getCount());
        }
        // Item 0 is still 101, so later pages were added after the first one and did not replace
        // it.
        assertEquals("101", ((ImageModel) grid.getAdapter().getItem(0)).image_id);

        // A pull can start only at the top of the grid.
        grid.setSelection(0);
        settle();
        // The fragment's refresh listener is read from the private mListener field by reflection,
        // so onRefresh can be called without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout swipe = f.getView().findViewById(R.id.swipe_refresh_layout);
        // A failed refresh stops the spinner.
        HttpUtil.baseUrl = UNREACHABLE;
        // The spinner is turned on by hand, because calling onRefresh directly leaves it off; the
        // failed request must turn it off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
        HttpUtil.baseUrl = backend.baseUrl();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A good refresh brings back the first page of 10, starting at 101, in place of all 25
        // items.
        waitFor(() -> grid.getAdapter().getCount() == 10);
        settle();
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("101", ((ImageModel) grid.getAdapter().getItem(0)).image_id);
    }
}
