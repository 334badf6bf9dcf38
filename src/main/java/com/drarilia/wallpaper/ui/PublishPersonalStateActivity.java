/*
 * Publishes a user state for one image passed in the "image" extra. The image is shown with
 * rounded corners. The publish button opens PublishStateDialog, whose text and public flag are
 * forwarded to publishState. That method posts them with the stored user id and the image to
 * api/appUser/publishState, and a JSON code of 1 closes the screen.
 */
package com.drarilia.wallpaper.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.dialog.PublishStateDialog;
import com.drarilia.wallpaper.request.HttpUtil;

import java.util.HashMap;

/**
 * Publishes a state for the image of the "image" extra: PublishStateDialog gives the text and the
 * public flag, which are posted with the user id and the image.
 */
public class PublishPersonalStateActivity extends BaseActivity {
    //返回文本
    TextView backText;
    //标题文本
    TextView titleText;
    //图片视图
    ImageView imageView;
    //发布按钮
    Button publishBtn;
    //图片地址
    String image;

    @Override
    protected void initData() {
        super.initData();
        // initViews loads this value into the ImageView, so it has to be read before that. It is
        // null if the extra is missing.
        image = getIntent().getStringExtra("image");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_publish_state);
        backText = findViewById(R.id.back_text);
        titleText = findViewById(R.id.title_text);
        imageView = findViewById(R.id.imageView);
        publishBtn = findViewById(R.id.publish_btn);
        titleText.setText("发布动态");
        // Corners are rounded with a 30 px radius.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(30));
        // The same string is both displayed here and posted as the "image" field.
        Glide.with(getApplicationContext()).load(image).apply(options).into(imageView);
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
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, so nothing entered in an earlier dialog is
                // kept.
                PublishStateDialog dialog = new PublishStateDialog(PublishPersonalStateActivity.this, R.style.dialog);
                dialog.setListener(new PublishStateDialog.DialogClickLisener() {
                    @Override
                    public void publish(String content, boolean isPublic) {
                        // The dialog supplies the content and the flag, and this activity just
                        // forwards them to the request.
                        publishState(content, isPublic);
                    }
                });
                dialog.show();
            }
        });
    }

    //发布请求
    private void publishState(String content, boolean isPublic) {
        HashMap<String, Object> map = new HashMap<>();
        // The id that LoginActivity stored, or "" if nobody has signed in.
        map.put("user_id", sharedPreferencesDB.getUserId());
        map.put("image", image);
        map.put("content", content);
        // Form values are text, so the flag is sent as "1" for public and "0" otherwise.
        map.put("is_public", isPublic ? "1" : "0");
        new HttpUtil()
                .req("api/appUser/publishState")
                .res(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String body) {
                        JSONObject json = JSONUtil.parseObj(body);
                        if (json.getInt("code") == 1) {
                            Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                            // Closes only when the JSON code is 1. Otherwise the server's message
                            // is toasted and the user stays on the screen.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), json.getStr("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Defers to the base handler, which only logs the error.
                        super.onError(error);
                    }
                });
    }
}
