/*
 * Runs the change-password form. The new password must be non-empty and typed identically twice.
 * It is then posted with the stored user id to api/appUser/changePassword, and a JSON code of 1
 * closes the screen with a success toast.
 */
package com.drarilia.wallpaper.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.request.HttpUtil;

import java.util.HashMap;

/**
 * Changes the signed-in user's password: the new password is typed twice and posted with the
 * user id.
 */
public class PasswordActivity extends BaseActivity {
    //返回文本
    TextView backText;
    //标题文本
    TextView titleText;
    //密码输入框
    EditText passwordEdit;
    //确认密码输入框
    EditText passwordAgainEdit;
    //确定按钮
    Button sureBtn;

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before any findViewById.
        setContentView(R.layout.activity_password);
        backText = findViewById(R.id.back_text);
        titleText = findViewById(R.id.title_text);
        passwordEdit = findViewById(R.id.password_edit);
        passwordAgainEdit = findViewById(R.id.password_again_edit);
        sureBtn = findViewById(R.id.sure_btn);
        titleText.setText("修改密码");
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
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordEdit.getText().toString();
                // Only the first field is checked for emptiness. If it is empty, the second field
                // is never compared.
                if (password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(passwordAgainEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    changePassword(password);
                }
            }
        });
    }

    //修改密码请求
    private void changePassword(String password) {
        HashMap<String, Object> map = new HashMap<>();
        // Read from SharedPreferencesDB, where LoginActivity stores it. If it was never stored, an
        // empty user_id is sent.
        map.put("user_id", sharedPreferencesDB.getUserId());
        map.put("password", password);
        new HttpUtil()
                .req("api/appUser/changePassword")
                .res(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String body) {
                        JSONObject json = JSONUtil.parseObj(body);
                        // Success is decided by the JSON "code" of 1, not by the HTTP status.
                        if (json.getInt("code") == 1) {
                            Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success, so after a refusal both fields
                            // keep their text for another try.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), json.getStr("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Only logs through the base class, so network failures show no message.
                        super.onError(error);
                    }
                });
    }
}
