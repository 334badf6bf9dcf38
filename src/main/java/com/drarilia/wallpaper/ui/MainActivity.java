/*
 * Hosts the main screen. It shows HomeFragment in main_container at start and switches between the
 * two home pages through showFragment when their tabs are tapped. The favorites, downloads and
 * settings tabs start their own activities on top instead.
 */
package com.drarilia.wallpaper.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.fragment.HomeFragment;
import com.drarilia.wallpaper.fragment.HomeFragment2;

/**
 * Main screen: a container showing one of the two home pages (HomeFragment first, HomeFragment2
 * on the classify tab) and a bottom bar opening favorites, downloads and settings.
 */
public class MainActivity extends BaseActivity {
    //首页文本
    TextView home1Text;
    //分类文本
    TextView home2Text;
    //收藏文本
    TextView collectText;
    //下载文本
    TextView downloadText;
    //设置文本
    TextView settingText;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_main);
        home1Text = findViewById(R.id.home1_text);
        home2Text = findViewById(R.id.home2_text);
        collectText = findViewById(R.id.collect_text);
        downloadText = findViewById(R.id.download_text);
        settingText = findViewById(R.id.setting_text);
        // The first page shown at launch.
        showFragment(new HomeFragment());
    }

    @Override
    protected void initActions() {
        super.initActions();
        home1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new instance on every tap, so tapping a tab, even the one already shown,
                // reloads that page from scratch.
                showFragment(new HomeFragment());
            }
        });
        home2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new HomeFragment2());
            }
        });
        collectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These tabs start separate activities, which leaves MainActivity beneath them to
                // return to with back.
                startActivity(new Intent(getApplicationContext(), CollectActivity.class));
            }
        });
        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), DownloadActivity.class));
            }
        });
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
            }
        });
    }

    //切换首页
    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment main_container holds, and commit runs asynchronously.
        // The transaction isn't added to the back stack, so back leaves the activity instead of
        // returning to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
