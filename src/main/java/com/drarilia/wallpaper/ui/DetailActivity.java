/*
 * Shows a swipeable pager of wallpaper images handed over in the launching intent, with a page
 * counter, a favorite toggle, a wallpaper dialog and a save button. The position field is written
 * by the pager listener and read by every button, so each action applies to the page on screen
 * when tapped. A separate chain starts in getOutNetIP: a background geolocation request stores ip
 * and data, then posts to messageHandler, which calls canFetchAd. The server's reply either loads
 * a rewarded video through loadAd or goes straight to download, and the ad's close and error
 * callbacks also end in download.
 */
package com.drarilia.wallpaper.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.dialog.HintDialog;
import com.drarilia.wallpaper.dialog.RedDialog;
import com.drarilia.wallpaper.dialog.SelectDialog;
import com.drarilia.wallpaper.fragment.DetailFragment;
import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.request.HttpUtil;
import com.drarilia.wallpaper.utils.DonwloadSaveImg;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivity extends BaseActivity {
    TextView backText;
    ViewPager viewPager;
    ImageView collectImg;
    ImageView downloadImg;
    ImageView bizhiImg;
    /**
     * Images shown in the pager; replaced in initData by the intent's data extra, and each item's
     * collect flag is flipped in place by collect.
     */
    private List<ImageModel> list = new ArrayList<>();
    /**
     * Index of the page on screen; starts at the intent's position extra (0 if absent) and is
     * updated by onPageSelected.
     */
    private int position;
    private String name;
    TextView countText;
    private SubPageFragmentAdapter subPageFragmentAdapter;
    TextView titleText;
    private static ProgressDialog mSaveDialog;
    private WMRewardAd windRewardedVideoAd;
    /**
     * eCPM text from the last closed ad, or null if the close carried no info; addInocme sends it
     * and then overwrites it with the server's points.
     */
    private String mEcpm;
    /**
     * Raw JSON text of the geolocation reply's data object, set by getOutNetIP and forwarded by
     * canFetchAd.
     */
    private String data;
    /**
     * Ad network name from the last closed ad, sent as advert_type by report and addInocme.
     */
    private String sdkName;

    @Override
    protected void initData() {
        super.initData();
        // initViews reads list and position, so these extras must be loaded first; without a data
        // extra list is null and the list.size() calls there throw.
        list = (List<ImageModel>) getIntent().getSerializableExtra("data");
        position = getIntent().getIntExtra("position", 0);
        name = getIntent().getStringExtra("name");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_detail);

        backText = findViewById(R.id.back_text);
        viewPager = findViewById(R.id.view_pager);
        downloadImg = findViewById(R.id.dowload_img);
        bizhiImg = findViewById(R.id.bizhi_img);
        collectImg = findViewById(R.id.collect_img);
        countText = findViewById(R.id.count_text);
        titleText = findViewById(R.id.title_text);
        titleText.setText(name);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        expandViewTouchDelegate(backText, 10, 10, 10, 10);
        loadInterstitialAd();
        // The counter is one-based: position 2 in a list of 5 shows "3/5".
        countText.setText((position + 1) + "/" + list.size());
        // A limit equal to the list size keeps every page alive, so pages are not rebuilt while
        // swiping.
        viewPager.setOffscreenPageLimit(list.size());
        subPageFragmentAdapter = new SubPageFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(subPageFragmentAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // The download, collect and wallpaper buttons all read this stored index.
                position = i;
                countText.setText((position + 1) + "/" + list.size());
                // The icon reflects the new page's collect flag, which collect keeps in sync.
                collectImg.setBackgroundResource(list.get(position).collect ? R.mipmap.detail_collect_select : R.mipmap.detail_collect);

            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
        // Runs after the adapter is set, so the pager can jump to the starting page.
        viewPager.setCurrentItem(position);
        downloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                download();
            }
        });

        collectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                collect();
            }
        });

        bizhiImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the current page's image source to the wallpaper dialog.
                SelectDialog selectDialog = new SelectDialog(DetailActivity.this, list.get(position).image, R.style.dialog);
                selectDialog.getWindow().setGravity(Gravity.BOTTOM);
                // Full width at the bottom: padding and width go to the dialog's window.
                selectDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                selectDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                selectDialog.show();

            }
        });

    }


    /**
     * Builds one DetailFragment per list item and passes that ImageModel under the model argument
     * key.
     */
    public class SubPageFragmentAdapter extends FragmentPagerAdapter {

        public SubPageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            Bundle b = new Bundle();
            Fragment fg = new DetailFragment();
            b.putSerializable("model", list.get(position));
            fg.setArguments(b);
            return fg;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Left empty, so the superclass removal never runs and fragments that leave the page
         * window stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

    /**
     * Looks up the device's public address and blocks the caller until the lookup thread ends.
     */
    @Override
    public String getOutNetIP() {
        // The single-element array lets the worker thread write a value the outer method can read;
        // it stays empty when the lookup fails.
        String[] ipAddress = {""};
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("https://qifu-api.baidubce.com/ip/local/geo/v1/district")
                        .get()
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The reply is read as JSON with a top-level ip string and a data object; the
                    // ip becomes the return value.
                    String body = response.body().string();
                    JSONObject ipJson = new JSONObject(body);
                    // Also writes the inherited ip field, which canFetchAd sends later.
                    ip = ipAddress[0] = ipJson.getStr("ip");
                    data = ipJson.getJSONObject("data").toString();
                    Log.e("test", ipAddress[0]);

                    // Only reached on success, so a failed lookup never triggers canFetchAd;
                    // messageHandler ignores what and obj and reacts to any message.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = ipAddress[0];
                    messageHandler.sendMessage(msg);
                } catch (IOException e) {
                    // Only IOException is caught; the method then returns the empty string and
                    // leaves ip and data as they were.
                    Log.e("test", String.valueOf(e));
                }
            }
        });
        newThread.start();
        // Waits for the lookup, so the address it found is returned.
        try {
            newThread.join();
        } catch (InterruptedException e) {
        }
        // Empty when the request failed or the wait was interrupted before the thread wrote a
        // value.
        return ipAddress[0];
    }

    /**
     * Toggles the current image's favorite state on the server, choosing remove or add from its
     * collect flag, and flips the local flag and icon only after a code 1 reply.
     */
    public void collect() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", sharedPreferencesDB.getUserId());
        map.put("image_id", list.get(position).image_id);
        final int index = position;
        // Example: an image with collect false calls addFavorite; on success the icon becomes
        // detail_collect_select and collect turns true.
        new HttpUtil().req(list.get(position).collect ? "api/appUser/removeFavorite" : "api/appUser/addFavorite").res(map, new HttpUtil.CallBackImpl() {

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onSuccess(String body) {
                // index is the image tapped, so a page swipe during the request still acts on it.
                if (JSONUtil.parseObj(body).getInt("code") == 1) {
                    Toast.makeText(getApplicationContext(), list.get(index).collect ? "取消收藏" : "收藏成功", Toast.LENGTH_SHORT).show();
                    if (list.get(index).collect) {
                        collectImg.setBackgroundResource(R.mipmap.detail_collect);
                    } else {
                        collectImg.setBackgroundResource(R.mipmap.detail_collect_select);
                    }
                    // Flipped after the toast and icon are set, because both of them read the old
                    // value.
                    list.get(index).collect = !list.get(index).collect;
                } else {
                    // Any other code leaves the flag unchanged and shows the server's message.
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(body).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Created with the activity on its thread, so canFetchAd runs on the UI thread even though
     * getOutNetIP's worker sends the message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            canFetchAd();
        }
    };

    /**
     * Builds a rewarded video for the placement stored in preferences and starts loading it; the
     * listener must be attached before loadAd so the load result reaches it.
     */
    private void loadAd() {
        Map<String, Object> options = new HashMap<>();
        options.put("user_id", String.valueOf(sharedPreferencesDB.getUserId()));

        windRewardedVideoAd = new WMRewardAd(this, new WMRewardAdRequest(sharedPreferencesDB.getJiLiCode(), sharedPreferencesDB.getUserId(), options));
        windRewardedVideoAd.setRewardedAdListener(new WMRewardAdListener() {
            @Override
            public void onVideoAdLoadSuccess(final String placementId) {
                Log.d("lance", "------onVideoAdLoadSuccess------" + placementId);
                // The ad is shown as soon as it loads; if it is not ready, nothing more happens
                // and no download follows.
                if (windRewardedVideoAd != null && windRewardedVideoAd.isReady()) {
                    windRewardedVideoAd.show(DetailActivity.this, new HashMap<String, Object>());
                } else {
                    Log.d("lance", "------Ad is not Ready------");
                }
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
                Log.d("lance", "------onVideoAdPlayStart------" + adInfo.getPlacementId());
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {
                Log.d("lance", "------onVideoAdPlayEnd------" + adInfo.getPlacementId());

            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, final WMRewardInfo rewardInfo) {
                Log.d("lance", "------onVideoRewarded------" + rewardInfo.toString() + ":" + adInfo.getPlacementId());
            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) {
                Log.d("lance", "------onVideoAdClicked------" + adInfo.getPlacementId());
            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {
                Log.d("lance", "------onVideoAdClosed------" + (adInfo == null ? null : adInfo.getPlacementId()));
                // A null adInfo clears both the eCPM and the network name.
                mEcpm = adInfo == null ? null : adInfo.geteCPM();
                if (adInfo != null && adInfo.geteCPM() != null) {
                    // The eCPM text is divided by 100000 for the toast: "250000" shows 2.5.
                    Toast.makeText(getApplicationContext(), Double.parseDouble(adInfo.geteCPM()) / 100000 + "", Toast.LENGTH_SHORT).show();
                }
                sdkName = adInfo == null ? null : adInfo.getNetworkName();
                // Closing the ad continues to the save, whatever the reward outcome.
                download();

            }

            @Override
            public void onVideoAdLoadError(final WindMillError error, final String placementId) {
                Log.d("lance", "------onVideoAdLoadError------" + error.toString() + ":" + placementId);

                // A failed load or play still falls through to the save, so an ad problem does not
                // block the download.
                download();

            }

            @Override
            public void onVideoAdPlayError(final WindMillError error, final String placementId) {
                Log.d("lance", "------onVideoAdPlayError------" + error.toString() + ":" + placementId);

                download();

            }
        });
        windRewardedVideoAd.loadAd();
    }

    /**
     * Saves the current page's image when storage access is available; otherwise this call only
     * starts the permission request and saves nothing.
     */
    private void download() {
        if (hasPermission()) {
            DonwloadSaveImg.donwloadImg(this, list.get(position).image);
        } else {
            requestPermission();
        }
    }

    @Override
    protected boolean hasPermission() {
        // From Android 10 (API 29) no storage permission is checked; older versions need both read
        // and write granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            return !(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void requestPermission() {
        // Permission is requested only after the user confirms this explanation dialog.
        HintDialog dialog = new HintDialog(this, R.style.dialog, "以下功能访问您的存储权限");
        dialog.setListener(new HintDialog.DialogClickLisener() {
            @Override
            public void positive() {
                // android 10 以下申请手机储存权限
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Both permissions are requested together if either one is missing;
                    // REQUEST_EXTERNAL_STORAGE is the inherited request code.
                    if ((ActivityCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(DetailActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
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

    /**
     * Asks the server whether a rewarded ad may be shown, sending the ip and data captured by
     * getOutNetIP; a yes loads the ad, while a no or an error code saves the image straight away.
     */
    public void canFetchAd() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "jili");
        map.put("user_id", sharedPreferencesDB.getUserId());
        map.put("ip", ip);
        map.put("package_type", "a");
        // data stays null until getOutNetIP has succeeded.
        map.put("data", data);
        map.put("package", getApplication().getPackageName());
        new HttpUtil().req("api/advert/canFetchAd").res(map, new HttpUtil.CallBackImpl() {

            // A network failure only dismisses the dialog; neither the ad nor the save follows.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                // mSaveDialog is static and is never assigned in this class, so each dismiss call
                // checks it first.
                if (mSaveDialog != null) {
                    mSaveDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String body) {
                JSONObject jsonObject = JSONUtil.parseObj(body);
                if (jsonObject.getInt("code") == 1) {
                    if (jsonObject.getBool("can_fetch")) {
                        if (mSaveDialog != null) {
                            mSaveDialog.dismiss();
                        }
                        loadAd();
                    } else {
                        if (mSaveDialog != null) {
                            mSaveDialog.dismiss();
                        }
                        download();
                    }
                } else {
                    if (mSaveDialog != null) {
                        mSaveDialog.dismiss();
                    }
                    // The server's message is shown before falling back to the save.
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(body).getStr("message"), Toast.LENGTH_SHORT).show();
                    download();
                }
            }
        });
    }

    /**
     * Sends the ad status and network name as URL query parameters with an empty map; a null
     * sdkName is written as the text null by string concatenation.
     */
    private void report(int status) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        new HttpUtil().req("api/advert/report?type=jili" + "&advert_id=" + sharedPreferencesDB.getJiLiCode() + "&user_id=" + sharedPreferencesDB.getUserId() + "&package_type=a&advert_type=" + sdkName + "&status=" + status).res(map, new HttpUtil.CallBackImpl() {

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onSuccess(String body) {
            }
        });
    }

    /**
     * Reports the closed ad's eCPM and network to the server; a code 1 reply replaces mEcpm with
     * the awarded points and shows them in a RedDialog whose confirm button saves the image.
     */
    private void addInocme() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        new HttpUtil().req("api/advert/addInocme?type=jili&advert=" + sharedPreferencesDB.getJiLiCode() + "&user_id=" + sharedPreferencesDB.getUserId() + "&ecpm=" + mEcpm + "&advert_type=" + sdkName).res(map, new HttpUtil.CallBackImpl() {

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onSuccess(String body) {
                JSONObject jsonObject = JSONUtil.parseObj(body);
                if (jsonObject.getInt("code") == 1) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    mEcpm = dataJson.getStr("points");
                    RedDialog dialog = new RedDialog(DetailActivity.this, R.style.dialog, mEcpm);
                    dialog.setListener(new RedDialog.DialogClickLisener() {
                        @Override
                        public void positive() {
                            download();
                        }
                    });
                    // Clears the window's default background so that only the dialog's layout is
                    // visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.show();
                } else {
                    // A failure reply is read from the info key, not message as elsewhere, and the
                    // image is saved anyway.
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(body).getStr("info"), Toast.LENGTH_SHORT).show();
                    download();
                }
            }
        });
    }
}
