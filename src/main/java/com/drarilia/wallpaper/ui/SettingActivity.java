/*
 * Settings screen: shows a cache size label, links to four web pages shown in WebViewActivity, and
 * opens the password, version and account-closing screens. The password and account-closing
 * entries first check the stored user id and send signed-out users to LoginActivity through
 * gotoLogin. Clearing the cache goes through a HintDialog confirm: deleteFilesInDirectory empties
 * the app's external files folder computed in initViews, and the label is then set to "0M".
 */
package com.drarilia.wallpaper.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.dialog.HintDialog;

import java.io.File;

public class SettingActivity extends BaseActivity {
    TextView backText;
    TextView titleText;
    RelativeLayout xieyiBox;
    RelativeLayout zhengceBox;
    RelativeLayout pwdBox;
    RelativeLayout versionBox;
    RelativeLayout zhuxiaoBox;
    RelativeLayout personalInfoListBox, thirdPartyShareListBox;
    TextView clearText;
    /**
     * App-specific external files folder, set in initViews and used again by the cache-clear
     * action.
     */
    String filePath;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_setting);
        backText = findViewById(R.id.back_text);
        titleText = findViewById(R.id.title_text);
        xieyiBox = findViewById(R.id.xieyi_box);
        zhengceBox = findViewById(R.id.zhengce_box);
        pwdBox = findViewById(R.id.pwd_box);
        versionBox = findViewById(R.id.version_box);
        zhuxiaoBox = findViewById(R.id.zhuxiao_box);
        personalInfoListBox = findViewById(R.id.personal_info_list_box);
        thirdPartyShareListBox = findViewById(R.id.third_party_share_list_box);
        clearText = findViewById(R.id.clear_text);
        titleText.setText("设置");
        expandViewTouchDelegate(backText, 10, 10, 10, 10);
        // The path is the external storage root plus "/Android/data/<package name>/files/".
        filePath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files/";
        long size = getFileSize(filePath);
        // The label is set only when getFileSize returns a size; a return of -1 leaves the text
        // from the layout.
        if (size != -1L) {
            clearText.setText(size + "M");
        }
    }

    private void gotoLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // LoginActivity receives a "type" extra of 1 whenever it is opened from this screen.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Returns File.length() in bytes only for an existing regular file; for a missing path or a
     * directory it returns -1.
     */
    public long getFileSize(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return -1L;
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
        xieyiBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", getResources().getString(R.string.app_user));
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });
        zhengceBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", getResources().getString(R.string.app_agreement));
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });

        personalInfoListBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", getResources().getString(R.string.app_collect_list));
                intent.putExtra("title", "已收集个人信息清单");
                startActivity(intent);
            }
        });
        thirdPartyShareListBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", getResources().getString(R.string.app_share_list));
                intent.putExtra("title", "第三方共享个人信息清单");
                startActivity(intent);
            }
        });
        pwdBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the password needs a stored user id; with an empty id the user is sent
                // to log in instead.
                if (sharedPreferencesDB.getUserId().isEmpty()) {
                    gotoLogin();
                } else {
                    startActivity(new Intent(getApplicationContext(), PasswordActivity.class));
                }
            }
        });
        versionBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), VersionActivity.class));
            }
        });
        zhuxiaoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the account uses the same user-id check as the password entry.
                if (sharedPreferencesDB.getUserId().isEmpty()) {
                    gotoLogin();
                } else {
                    startActivity(new Intent(getApplicationContext(), ZhuxiaoActivity.class));
                }
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming deletes the download folder's files and resets the label to "0M";
                // cancelling does nothing.
                HintDialog dialog = new HintDialog(SettingActivity.this, R.style.dialog, "是否清理缓存？");
                dialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void positive() {
                        deleteFilesInDirectory(filePath);
                        clearText.setText("0M");
                    }

                    @Override
                    public void nativee() {

                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * Deletes only the top-level regular files; subdirectories and their contents stay, and the
     * result of each delete call is not checked.
     */
    public void deleteFilesInDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();

        // listFiles returns null when the path does not exist or is not a directory, in which case
        // nothing is deleted.
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
