package com.drarilia.wallpaper.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

/**
 * Saves an image (an http URL or a local file path) into the app's download folder, the one
 * DownloadActivity lists and SettingActivity clears, and toasts the outcome.
 */
public class DonwloadSaveImg {
    /**
     * This returns at once. The download runs on its own thread, and the toast is posted back to
     * the main looper.
     */
    public static void donwloadImg(final Context context, final String image) {
        // The thread holds the application context, not the caller's activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    // Read whole before writing: a local file may be saved onto itself.
                    byte[] bytes = ConvertUtils.inputStream2Bytes(image.startsWith("http") ? new URL(image).openStream() : new FileInputStream(image));
                    // The name is the last path segment. A name without .jpg, .png or .jpeg gets
                    // .jpg, so "a/b/pic" becomes "pic.jpg".
                    String name = Uri.parse(image).getLastPathSegment();
                    if (!name.endsWith(".jpg") && !name.endsWith(".png") && !name.endsWith(".jpeg")) {
                        name = name + ".jpg";
                    }
                    File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + appContext.getPackageName() + "/files/");
                    saved = FileIOUtils.writeFileFromBytesByStream(new File(dir, name), bytes);
                } catch (Exception e) {
                    // Any failure ends in the failure toast: network, a missing file, or a URI
                    // with no path segment.
                    saved = false;
                }
                final boolean success = saved;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, success ? "图片已保存" : "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
