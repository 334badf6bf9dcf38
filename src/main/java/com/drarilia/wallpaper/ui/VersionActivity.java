/*
 * Displays the installed app's version name under a fixed title, with the back text closing the
 * screen. initViews must run before initActions, because initActions sets a listener on backText,
 * which is found only in initViews.
 */
package com.drarilia.wallpaper.ui;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.drarilia.wallpaper.R;

/**
 * Shows the app's version name as the package manager reports it.
 */
public class VersionActivity extends BaseActivity {
    //返回文本
    TextView backText;
    //标题文本
    TextView titleText;
    //版本文本
    TextView versionText;

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_version);
        backText = findViewById(R.id.back_text);
        titleText = findViewById(R.id.title_text);
        versionText = findViewById(R.id.version_text);
        titleText.setText("版本信息");
        try {
            // Flag 0 asks for no extra package details, since only versionName is read; a
            // versionName of 1.0 shows as "当前版本 1.0". If the lookup throws, the version text keeps
            // whatever the layout gave it.
            versionText.setText("当前版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            //本应用的包名总能找到
        }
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
    }
}
