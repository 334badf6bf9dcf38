/*
 * Robolectric tests of favorites: the grid screen, and the detail screen's collect button. Both
 * are checked against the backend's favorites list read by direct calls. Favorites are seeded
 * through the addFavorite endpoint before a screen opens. waitFor then drives the main looper
 * until the app's asynchronous requests deliver. The settle method is used where the point is that
 * nothing changes.
 */
package com.drarilia.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.request.HttpUtil;
import com.drarilia.wallpaper.ui.CollectActivity;
import com.drarilia.wallpaper.ui.CollectDetailActivity;
import com.drarilia.wallpaper.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CollectTest extends AppTestBase {
    /**
     * Set by the tests that call favorites(); tests that never sign in leave it null.
     */
    private String uid;

    private int favorites() throws Exception {
        return call("api/appUser/getFavorites?user_id=" + uid).getJSONArray("favorites").size();
    }

    @Test
    public void gridShowsFavoritesAndOpensDetail() throws Exception {
        uid = signIn();
        call("api/appUser/addFavorite?user_id=" + uid + "&image_id=101");
        call("api/appUser/addFavorite?user_id=" + uid + "&image_id=203");
        ActivityController<CollectActivity> controller = Robolectric.buildActivity(CollectActivity.class).setup();
        GridView grid = controller.get().findViewById(R.id.gridView);
        // The adapter stays null until the first favorites reply, hence the null check.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 is image 203, the second one added, so the grid keeps the backend's order.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent i = nextStarted();
        assertEquals(CollectDetailActivity.class.getName(), i.getComponent().getClassName());
        ImageModel m = (ImageModel) i.getSerializableExtra("data");
        assertEquals("203", m.image_id);
        // Items opened from the favorites grid arrive already marked as collected.
        assertTrue(m.collect);

        // Back on the screen with the reload failing, the cells shown still open their images.
        HttpUtil.baseUrl = UNREACHABLE;
        // Pausing and resuming makes the screen reload its favorites, which now fails.
        controller.pause().resume();
        settle();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Cell 0 still opens image 101, so a failed reload leaves the earlier data in place.
        assertEquals("101", ((ImageModel) nextStarted().getSerializableExtra("data")).image_id);
    }

    @Test
    public void noFavoritesShowsEmptyBox() throws Exception {
        signIn();
        CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
        View empty = a.findViewById(R.id.empty_box);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // An empty list hides the grid as well as showing the empty box.
        assertEquals(View.GONE, a.findViewById(R.id.gridView).getVisibility());
    }

    /**
     * Opens the detail screen on image 101, already marked as collected, and returns its collect
     * button. It does not sign in; callers do that when they need a user.
     */
    private View openDetail() {
        ImageModel m = new ImageModel();
        m.image = backend.baseUrl() + "images/101.png";
        m.image_id = "101";
        m.collect = true;
        Intent intent = new Intent(app, CollectDetailActivity.class).putExtra("data", m);
        return Robolectric.buildActivity(CollectDetailActivity.class, intent).setup().get().findViewById(R.id.collect_img);
    }

    @Test
    public void unfavoriteAfterConfirmThenFavoriteAgain() throws Exception {
        uid = signIn();
        call("api/appUser/addFavorite?user_id=" + uid + "&image_id=101");
        View collect = openDetail();
        collect.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle_btn).performClick();
        // A cancelled dialog sends nothing, so the test gives requests time to run and then checks
        // that the count has not moved.
        settle();
        assertEquals(1, favorites());

        collect.performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.sure_btn).performClick();
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, favorites());

        collect.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, favorites());
        // The third tap adds the favorite without asking, since the latest dialog is still the one
        // from the second tap.
        assertSame(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutUserOpensLogin() throws Exception {
        // With no user stored, the tap goes to login and shows no dialog at all.
        openDetail().performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
