/*
 * Shows one favourite image taken from the "data" extra, together with its like number. The user
 * can set it as wallpaper through SelectDialog, download it, or toggle its favourite state on the
 * server. initData reads the model before initViews uses it, which depends on BaseActivity calling
 * them in that order. The toggle keeps model.collect and the icon in step: model.collect chooses
 * the endpoint, and a success reply flips both. Downloading uses this class's own permission check
 * and permission dialog, which cover storage only.
 */
package com.drarilia.wallpaper.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.hutool.json.JSONUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.dialog.HintDialog;
import com.drarilia.wallpaper.dialog.SelectDialog;
import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.request.HttpUtil;
import com.drarilia.wallpaper.utils.DonwloadSaveImg;

import java.util.HashMap;

public class CollectDetailActivity extends BaseActivity {
    //返回文本
    TextView backText;
    //标题文本
    TextView titleText;
    //图片视图
    ImageView imageView;
    //收藏
    ImageView collectImg;
    //数字
    TextView numText;
    //下载图片
    ImageView downloadImg;
    //设置壁纸
    ImageView bizhiImg;
    //图片模型
    private ImageModel model;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_collect_detail);
        backText = findViewById(R.id.back_text);
        titleText = findViewById(R.id.title_text);
        imageView = findViewById(R.id.imageView);
        collectImg = findViewById(R.id.collect_img);
        numText = findViewById(R.id.num_text);
        downloadImg = findViewById(R.id.dowload_img);
        bizhiImg = findViewById(R.id.bizhi_img);
        titleText.setText("我的收藏");
        // Glide applies rounded corners of 30 px to the loaded image.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(30));
        Glide.with(getApplicationContext()).load(model.image).apply(options).into(imageView);
        numText.setText("" + model.like);
        // Starts with the selected icon, matching collect being true for models built by
        // CollectActivity.
        collectImg.setBackgroundResource(R.mipmap.detail_collect_select);
        expandViewTouchDelegate(backText,10,10,10,10);
    }

    @Override
    protected void initActions() {
        super.initActions();
        //设置壁纸
        bizhiImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SelectDialog receives the image address; gravity and width are changed on its
                // window before show.
                SelectDialog selectDialog=new SelectDialog(CollectDetailActivity.this,model.image,R.style.dialog);
                selectDialog.getWindow().setGravity(Gravity.BOTTOM);
                // Full width at the bottom: padding and width go to the dialog's window.
                selectDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                selectDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
                selectDialog.show();
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        collectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored user id sends the user to LoginActivity instead of calling the
                // server.
                if (sharedPreferencesDB.getUserId().isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Removing a favourite asks for confirmation first, while adding goes straight
                    // to collect().
                    if (model.collect) {
                        HintDialog hintDialog = new HintDialog(CollectDetailActivity.this,R.style.dialog, "请确认取消收藏");
                        hintDialog.setListener(new HintDialog.DialogClickLisener() {
                            @Override
                            public void positive() {
                                collect();
                            }

                            @Override
                            public void nativee() {

                            }
                        });
                        hintDialog.show();
                    } else {
                        collect();
                    }
                }
            }
        });

        downloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads at once when this class's hasPermission passes; otherwise it shows the
                // permission dialog.
                if(hasPermission()){
                    DonwloadSaveImg.donwloadImg(CollectDetailActivity.this, model.image);
                }else {
                    requestPermission();
                }

            }
        });
    }

    @Override
    protected  boolean hasPermission(){
        //安卓10不需要读写权限
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            // Unlike the base check, camera is not needed here. Android 10 and later return true
            // at once, and earlier versions need both storage permissions.
            return true;
        }else{
            boolean readGranted=
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE )== PackageManager.PERMISSION_GRANTED;
            boolean writeGranted=
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE )==PackageManager.PERMISSION_GRANTED;
            return readGranted&&writeGranted;
        }


    }

    @Override
    protected void requestPermission() {
        HintDialog hintDialog = new HintDialog(this, R.style.dialog, "以下功能访问您的存储权限");
        hintDialog.setListener(new HintDialog.DialogClickLisener() {
            @Override
            public void positive() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // If either storage permission is missing, both are requested together under
                    // code 10010. On Android 10 and later the positive button requests nothing.
                    if (ActivityCompat.checkSelfPermission(CollectDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(CollectDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // We don't have permission so prompt the user
                        ActivityCompat.requestPermissions(
                                CollectDetailActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                10010
                        );
                    }
                }
            }

            @Override
            public void nativee() {

            }
        });
        hintDialog.setTitle("权限提醒");
        hintDialog.show();
    }

    //收藏接口
    public void collect() {
        // The body carries the user and image ids. The endpoint is chosen from model.collect at
        // call time.
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("user_id", sharedPreferencesDB.getUserId());
        req.put("image_id", model.image_id);
        new HttpUtil()
                .req(model.collect ? "api/appUser/removeFavorite" : "api/appUser/addFavorite")
                .res(req, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String data) {
                        if (JSONUtil.parseObj(data).getInt("code") == 1) {
                            // The toast and icon read model.collect before it is flipped, so
                            // removing shows the unselected icon and adding shows the selected
                            // one.
                            Toast.makeText(getApplicationContext(), model.collect ? "取消收藏" : "收藏成功", Toast.LENGTH_SHORT).show();
                            if (model.collect) {
                                collectImg.setBackgroundResource(R.mipmap.detail_collect);
                            } else {
                                collectImg.setBackgroundResource(R.mipmap.detail_collect_select);
                            }
                            // Flipped only after a code 1 reply, so a failed call leaves both the
                            // state and the icon unchanged.
                            model.collect = !model.collect;
                        } else {
                            Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String data) {
                        super.onError(data);

                    }
                });
    }

    @Override
    protected void initData() {
        super.initData();
        // Cast back to ImageModel from the Serializable that CollectActivity put under "data".
        model = (ImageModel) getIntent().getSerializableExtra("data");
    }


}
