/*
 * Robolectric tests of the image detail screen, opened on the middle of three images with ids 101
 * to 103 and position 1. They check the page counter, favoriting the shown image, saving it to the
 * app's download folder, and setting the home and lock wallpapers. They also check the ad paths,
 * which in the test environment end in load errors. Those errors are detected by searching the
 * captured log through ShadowLog. Saved files and toasts are produced off the main thread or after
 * callbacks, so most checks wait through waitFor.
 */
package com.drarilia.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drarilia.wallpaper.dialog.SelectDialog;
import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.ui.DetailActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestBase {
    private DetailActivity detail;

    private DetailActivity open() {
        ArrayList<ImageModel> list = new ArrayList<>();
        for (String id : new String[]{"101", "102", "103"}) {
            ImageModel m = new ImageModel();
            m.image_id = id;
            m.image = backend.baseUrl() + "images/" + id + ".png";
            list.add(m);
        }
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra("data", list).putExtra("position", 1).putExtra("name", "风景");
        return detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private File saved(String id) {
        // This is the folder DonwloadSaveImg writes to. The URL's last segment, such as 102.png,
        // already ends in .png, so no .jpg is appended.
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/com.drarilia.wallpaper/files/" + id + ".png");
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private int collectIcon() {
        // Reports which drawable resource the button's background was created from, so the icon
        // can be compared with R.mipmap ids.
        return shadowOf(detail.findViewById(R.id.collect_img).getBackground()).getCreatedFromResId();
    }

    @Test
    public void counterFollowsPager() {
        open();
        TextView count = detail.findViewById(R.id.count_text);
        // Position 1 of 3 shows as "2/3", so the counter is one-based.
        assertEquals("2/3", count.getText().toString());
        ((ViewPager) detail.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("3/3", count.getText().toString());
    }

    @Test
    public void collectTogglesFavorite() throws Exception {
        String user = signIn();
        open();
        String favorites = "api/appUser/getFavorites?user_id=" + user;
        detail.findViewById(R.id.collect_img).performClick();
        // The test waits for both the server and the toast, because either can become true first.
        waitFor(() -> call(favorites).getJSONArray("favorites").size() == 1 && "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The image favorited is 102, the page on screen, not the first in the list.
        assertEquals("102", call(favorites).getJSONArray("favorites").getJSONObject(0).getStr("id"));
        assertEquals(R.mipmap.detail_collect_select, collectIcon());
        ViewPager pager = detail.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        // Paging away and back shows that the icon follows each page's own collected state.
        assertEquals(R.mipmap.detail_collect, collectIcon());
        pager.setCurrentItem(1);
        assertEquals(R.mipmap.detail_collect_select, collectIcon());

        detail.findViewById(R.id.collect_img).performClick();
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call(favorites).getJSONArray("favorites").isEmpty());
        assertEquals(R.mipmap.detail_collect, collectIcon());
    }

    @Test
    public void downloadSavesCurrentImage() throws Exception {
        open().findViewById(R.id.dowload_img).performClick();
        // The download needs no user. The file is written on a background thread, so the test
        // waits for it to have content.
        waitFor(() -> saved("102").length() > 0);
        assertTrue(saved("102").length() > 0);
    }

    @Test
    public void setsHomeAndLockWallpaper() throws Exception {
        open();
        WallpaperManager wm = WallpaperManager.getInstance(app);
        int[] flags = {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK};
        int[] buttons = {R.id.home_text, R.id.lock_text};
        for (int i = 0; i < 2; i++) {
            // Clearing toasts keeps the previous iteration's "设置成功" from satisfying this
            // iteration's wait.
            ShadowToast.reset();
            detail.findViewById(R.id.bizhi_img).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof SelectDialog);
            // No bitmap for this flag before the tap, so the non-null bitmap afterwards can only
            // come from this tap.
            assertNull(shadowOf(wm).getBitmap(flags[i]));
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
            assertNotNull(shadowOf(wm).getBitmap(flags[i]));
        }
    }

    @Test
    public void adsEndInLoadErrorAndRewardPathDownloads() throws Exception {
        open();
        // The interstitial load error is expected to be logged as soon as the screen opens.
        waitFor(() -> logged("onInterstitialAdLoadError"));
        assertTrue(logged("onInterstitialAdLoadError"));

        // No user: the server says no ad, and the image is saved at once.
        detail.canFetchAd();
        waitFor(() -> saved("102").length() > 0);
        // The file is deleted, and the deletion is asserted, so the later check proves the reward
        // path saved it again.
        assertTrue(saved("102").delete());

        // loadAd is the app's reward path, never called by the app itself.
        Method loadAd = DetailActivity.class.getDeclaredMethod("loadAd");
        // loadAd is private, so it is reached through reflection.
        loadAd.setAccessible(true);
        loadAd.invoke(detail);
        waitFor(() -> saved("102").length() > 0);
        // The video ad fails to load, yet the image is still saved, so a load error does not block
        // the download.
        assertTrue(logged("onVideoAdLoadError"));
        assertTrue(saved("102").length() > 0);
    }
}
