/*
 * Shows one saved image from the model extra with rounded corners and lets the user save it again.
 * initData must read the extra before initViews loads model.image, and initActions wires the back
 * and save buttons after the views are found. Saving uses the same permission gate as
 * DetailActivity: on Android 10 and later it saves directly, on older versions it needs both
 * storage permissions, and otherwise it shows an explanation dialog that requests them.
 */
package com.drarilia.wallpaper.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.dialog.HintDialog;
import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.utils.DonwloadSaveImg;

public class DownloadDetailActivity extends BaseActivity {
    private ImageModel model;
    TextView backText;
    TextView titleText;
    ImageView imageView;
    ImageView downloadImg;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_download_detail);
        backText = findViewById(R.id.back_text);
        titleText = findViewById(R.id.title_text);
        imageView = findViewById(R.id.imageView);
        downloadImg = findViewById(R.id.dowload_img);
        titleText.setText("下载历史");
        // Glide rounds the corners with a 30-pixel radius while decoding the image.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(30));
        // Loading with the application context ties the request to the application's lifecycle
        // rather than this activity's.
        Glide.with(getApplicationContext()).load(model.image).apply(options).into(imageView);
    }

    @Override
    protected void initActions() {
        super.initActions();

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        expandViewTouchDelegate(backText, 10, 10, 10, 10);
        downloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission this tap only opens the request dialog and saves nothing.
                if (hasPermission()) {
                    DonwloadSaveImg.donwloadImg(DownloadDetailActivity.this, model.image);
                } else {
                    requestPermission();
                }
            }
        });
    }

    @Override
    protected boolean hasPermission() {
        // From Android 10 (API 29) this returns true without a check; earlier versions need both
        // read and write granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            return !(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void requestPermission() {
        HintDialog dialog = new HintDialog(this, R.style.dialog, "以下功能访问您的存储权限");
        dialog.setListener(new HintDialog.DialogClickLisener() {
            @Override
            public void positive() {
                // android 10 以下申请手机储存权限
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if ((ActivityCompat.checkSelfPermission(DownloadDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(DownloadDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        // The request code here is the literal 10011.
                        ActivityCompat.requestPermissions(DownloadDetailActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10011);
                    }
                }


            }

            // Declining requests nothing.
            @Override
            public void nativee() {

            }
        });
        dialog.setTitle("权限提醒");
        dialog.show();
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing extra leaves model null, and initViews then throws on model.image.
        model = (ImageModel) getIntent().getSerializableExtra("model");

    }
}
