/*
 * Runs the login form. It checks that phone and password are filled in, posts them to
 * api/appUser/login and reads the JSON reply. Code 1 stores the returned user_id and phone in
 * SharedPreferencesDB, which the other screens later send with their requests, and then leaves the
 * screen. Any other code toasts the server's message.
 */
package com.drarilia.wallpaper.ui;

import android.content.Intent;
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
 * Login with phone and password. Success stores the user id and phone, then opens MainActivity,
 * or, when opened with the int extra "type" 1, just closes back to the opener.
 */
public class LoginActivity extends BaseActivity {
    //返回文本
    TextView backText;
    //标题文本
    TextView titleText;
    //手机号输入框
    EditText phoneEdit;
    //密码输入框
    EditText passwordEdit;
    //登录按钮
    Button loginBtn;

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before any findViewById, because lookups before it return null.
        setContentView(R.layout.activity_login);
        backText = findViewById(R.id.back_text);
        titleText = findViewById(R.id.title_text);
        phoneEdit = findViewById(R.id.phone_edit);
        passwordEdit = findViewById(R.id.password_edit);
        loginBtn = findViewById(R.id.login_btn);
        titleText.setText("登录");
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
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // The phone is checked first, so if both fields are empty only the phone prompt
                // appears. Input isn't trimmed, so a field holding only spaces passes.
                if (phone.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    login(phone, password);
                }
            }
        });
    }

    //登录请求
    private void login(String phone, String password) {
        // The map keys become the form field names the server reads.
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        new HttpUtil()
                .req("api/appUser/login")
                .res(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String body) {
                        JSONObject json = JSONUtil.parseObj(body);
                        // An HTTP 200 isn't enough. Only a JSON "code" of 1 means the login
                        // succeeded, and any other code shows the server's "message".
                        if (json.getInt("code") == 1) {
                            JSONObject data = json.getJSONObject("data");
                            // These stored values are what PasswordActivity and
                            // PublishPersonalStateActivity later send as user_id.
                            sharedPreferencesDB.setUserId(data.getStr("user_id"));
                            sharedPreferencesDB.setPhone(data.getStr("phone"));
                            // The "type" extra defaults to 0, which opens MainActivity. With type
                            // 1 the activity only finishes, so the user returns to whatever
                            // started it.
                            if (getIntent().getIntExtra("type", 0) != 1) {
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            }
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), json.getStr("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Defers to the base handler, which only logs, so a network failure leaves
                        // the form unchanged and shows no toast.
                        super.onError(error);
                    }
                });
    }
}
