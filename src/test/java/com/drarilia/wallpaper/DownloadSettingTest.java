/*
 * Robolectric tests for the downloads grid, its detail screen and the settings screen, driven by
 * files written into the app's external files folder and by clicks on setting rows. saved writes
 * the fixed bytes before an activity is built, because each test reads the screen right after
 * setup. started takes the next intent the app asked for and fails unless it targets the expected
 * screen. Rows that need a login are checked both before and after signIn.
 */
package com.drarilia.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.ui.DownloadActivity;
import com.drarilia.wallpaper.ui.DownloadDetailActivity;
import com.drarilia.wallpaper.ui.LoginActivity;
import com.drarilia.wallpaper.ui.PasswordActivity;
import com.drarilia.wallpaper.ui.SettingActivity;
import com.drarilia.wallpaper.ui.VersionActivity;
import com.drarilia.wallpaper.ui.WebViewActivity;
import com.drarilia.wallpaper.ui.ZhuxiaoActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadSettingTest extends AppTestBase {
    /**
     * Starts with the PNG signature bytes 0x89 'P' 'N' 'G' and ends in three filler bytes; the
     * detail test compares the file with these exact seven bytes after the save.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private File saved(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.drarilia.wallpaper/files");
        // Files.write throws if the folder is missing, so it is created first; mkdirs just returns
        // false when the folder already exists.
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), PNG).toFile();
    }

    private Intent started(Class<?> screen) {
        Intent i = nextStarted();
        // A null intent from nextStarted throws here instead of failing the assertion, so a
        // missing start also ends the test.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void downloadsListImagesAndDetailSavesAgain() throws Exception {
        File png = saved("x.png");
        // A non-image file in the same folder; the count of 1 below shows that only x.png is
        // listed.
        saved("notes.txt");
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent i = started(DownloadDetailActivity.class);
        // The detail screen gets the clicked item as a serialized ImageModel whose image field is
        // the full file path.
        assertEquals(png.getPath(), ((ImageModel) i.getSerializableExtra("model")).image);
        DownloadDetailActivity d = Robolectric.buildActivity(DownloadDetailActivity.class, i).setup().get();
        d.findViewById(R.id.dowload_img).performClick();
        // The toast can come after the click returns, so the test waits for it before reading the
        // text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        // The source file keeps its seven bytes after the save.
        assertArrayEquals(PNG, Files.readAllBytes(png.toPath()));
    }

    @Test
    public void noDownloadsShowsEmptyBox() {
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_box).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.gridView).getVisibility());
    }

    @Test
    public void settingRowsOpenTheirScreens() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The three arrays run in parallel: index k pairs a row with the string resource its url
        // extra must equal and the title it must carry.
        int[] rows = {R.id.xieyi_box, R.id.zhengce_box, R.id.personal_info_list_box, R.id.third_party_share_list_box};
        int[] urls = {R.string.app_user, R.string.app_agreement, R.string.app_collect_list, R.string.app_share_list};
        String[] titles = {"用户协议", "隐私政策", "已收集个人信息清单", "第三方共享个人信息清单"};
        for (int k = 0; k < rows.length; k++) {
            a.findViewById(rows[k]).performClick();
            Intent i = started(WebViewActivity.class);
            assertEquals(a.getString(urls[k]), i.getStringExtra("url"));
            assertEquals(titles[k], i.getStringExtra("title"));
        }
        a.findViewById(R.id.version_box).performClick();
        started(VersionActivity.class);

        // Before signIn, pwd_box and zhuxiao_box both open LoginActivity with type 1; the default
        // of 0 in getIntExtra keeps a missing extra from passing.
        a.findViewById(R.id.pwd_box).performClick();
        assertEquals(1, started(LoginActivity.class).getIntExtra("type", 0));
        a.findViewById(R.id.zhuxiao_box).performClick();
        assertEquals(1, started(LoginActivity.class).getIntExtra("type", 0));
        signIn();
        a.findViewById(R.id.pwd_box).performClick();
        started(PasswordActivity.class);
        a.findViewById(R.id.zhuxiao_box).performClick();
        started(ZhuxiaoActivity.class);
    }

    @Test
    public void clearCacheDeletesOnlyAfterConfirm() throws Exception {
        File png = saved("x.png");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView clear = a.findViewById(R.id.clear_text);
        clear.performClick();
        // Cancel closes the dialog and leaves the file in place; only the sure button deletes it
        // and resets the size label.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle_btn).performClick();
        assertTrue(png.exists());

        clear.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertFalse(png.exists());
        assertEquals("0M", clear.getText().toString());
    }
}
