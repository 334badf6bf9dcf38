package com.drarilia.wallpaper.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Saves an image (an http URL or a local file path) into the app's download folder, the one
 * DownloadActivity lists and SettingActivity clears, and toasts the outcome.
 */
public class DonwloadSaveImg {
    public static void donwloadImg(final Context context, final String image) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    // Read whole before writing: a local file may be saved onto itself.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    InputStream in = image.startsWith("http") ? new URL(image).openStream() : new FileInputStream(image);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + appContext.getPackageName() + "/files/");
                    dir.mkdirs();
                    String name = Uri.parse(image).getLastPathSegment();
                    if (!name.endsWith(".jpg") && !name.endsWith(".png") && !name.endsWith(".jpeg")) {
                        name = name + ".jpg";
                    }
                    FileOutputStream out = new FileOutputStream(new File(dir, name));
                    out.write(bytes.toByteArray());
                    out.close();
                    saved = true;
                } catch (Exception e) {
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
