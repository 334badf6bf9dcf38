/*
 * Screen for removing the signed-in account. The button opens a confirmation dialog, and only its
 * positive choice calls cancel, which posts the stored user id to the removal endpoint. The reply
 * arrives in the HttpUtil callback. There, code 1 empties the stored id and phone and restarts at
 * login in a cleared task, while any other code toasts the server's message. Nothing on the device
 * changes until the server has answered with code 1.
 */
package com.drarilia.wallpaper.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.dialog.HintDialog;
import com.drarilia.wallpaper.request.HttpUtil;

import java.util.HashMap;

/**
 * Account removal: after a HintDialog confirm the removal is posted; success clears the stored
 * user id and phone and opens LoginActivity in a fresh task.
 */
public class ZhuxiaoActivity extends BaseActivity {
    //返回文本
    TextView backText;
    //标题文本
    TextView titleText;
    //注销按钮
    Button zhuxiaoBtn;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_zhuxiao);
        backText = findViewById(R.id.back_text);
        titleText = findViewById(R.id.title_text);
        zhuxiaoBtn = findViewById(R.id.zhuxiao_btn);
        titleText.setText("注销账号");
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
        zhuxiaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap. It takes the activity, not the application,
                // as its context, because a dialog needs an activity window.
                HintDialog dialog = new HintDialog(ZhuxiaoActivity.this, R.style.dialog, "注销后账号数据将被清除，确认注销？");
                dialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void positive() {
                        // Only the positive choice sends the request; the negative choice below
                        // does nothing here.
                        cancel();
                    }

                    @Override
                    public void nativee() {

                    }
                });
                dialog.show();
            }
        });
    }

    //注销请求
    private void cancel() {
        HashMap<String, Object> map = new HashMap<>();
        // The id stored at sign-in is the only parameter the removal request sends.
        map.put("user_id", sharedPreferencesDB.getUserId());
        new HttpUtil()
                .req("api/appUser/cancel")
                .res(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String body) {
                        JSONObject json = JSONUtil.parseObj(body);
                        // Only code 1 counts as success; any other code leaves the stored user as
                        // it is.
                        if (json.getInt("code") == 1) {
                            // Empty strings, not removed keys, mark that no one is signed in; the
                            // tests check getUserId().isEmpty().
                            sharedPreferencesDB.setUserId("");
                            sharedPreferencesDB.setPhone("");
                            Toast.makeText(getApplicationContext(), "注销成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // CLEAR_TASK ends every activity in the task, this one included, so
                            // back cannot return to screens of the removed account. NEW_TASK is
                            // needed here because the intent is started from the application
                            // context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), json.getStr("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Network errors go to the default CallBackImpl handling, and the stored
                        // user is left unchanged.
                        super.onError(error);
                    }
                });
    }
}
