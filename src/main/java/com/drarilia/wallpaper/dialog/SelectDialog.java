/*
 * Offers "home screen", "lock screen" and "cancel" for one image URL. Either target closes the
 * dialog, then a background thread downloads and decodes the image and hands the bitmap to
 * WallpaperManager with the matching flag. The result comes back to the UI thread as a success or
 * failure toast.
 */
package com.drarilia.wallpaper.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.wallpaper.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Sets an image as the home screen or lock screen wallpaper through WallpaperManager, off the main
 * thread, and toasts the outcome.
 */
public class SelectDialog extends Dialog {
    private TextView homeText, lockText, cancleText;
    private Activity activity;
    private String image;

    /**
     * image is a URL string, opened later with java.net.URL. activity is kept for WallpaperManager
     * and for posting back to the UI thread.
     */
    public SelectDialog(Activity context, String image, int themeResId) {
        super(context, themeResId);
        this.activity = context;
        this.image = image;
        setContentView(R.layout.dialog_select);
        homeText = findViewById(R.id.home_text);
        lockText = findViewById(R.id.lock_text);
        cancleText = findViewById(R.id.cancle_text);
        homeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper(WallpaperManager.FLAG_SYSTEM);
            }
        });
        lockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper(WallpaperManager.FLAG_LOCK);
            }
        });
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    //设置壁纸, which 为桌面或锁屏
    private void setWallpaper(final int which) {
        // The dialog closes right away, while the download and set run in the background.
        dismiss();
        // Network access on the main thread throws NetworkOnMainThreadException, and decoding a
        // large image would block the UI, so both run on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    InputStream in = new URL(image).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A null crop hint uses the whole bitmap. true allows backup, and which
                    // (FLAG_SYSTEM or FLAG_LOCK) picks the screen. This four-argument overload
                    // requires API 24.
                    WallpaperManager.getInstance(activity).setBitmap(bitmap, null, true, which);
                    success = true;
                } catch (Exception e) {
                    // Any exception, whether from the network, decoding or WallpaperManager, ends
                    // as the failure toast.
                    success = false;
                }
                final boolean done = success;
                // A Toast must be shown from the UI thread, so the result is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplicationContext(), done ? "设置成功" : "设置失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
