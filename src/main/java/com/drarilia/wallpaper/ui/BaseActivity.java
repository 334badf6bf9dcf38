/*
 * Base activity for the app's screens. onCreate makes the status bar translucent with dark icons
 * and fetches the shared SharedPreferencesDB instance. It then calls initData, initViews and
 * initActions in that order, so a subclass can read intent extras in initData and use them when it
 * builds its views. State left for subclasses is currentDate, set in initData, the ip field,
 * written by the IP lookups, and sharedPreferencesDB, which the ad loader also reads. Helpers
 * widen a view's touch area, look up an IP address by network type, check and request camera and
 * storage permissions behind a hint dialog, and load an interstitial ad that is shown as soon as
 * it loads.
 */
package com.drarilia.wallpaper.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.hutool.json.JSONObject;

import com.blankj.utilcode.util.LogUtils;
import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.db.SharedPreferencesDB;
import com.drarilia.wallpaper.dialog.HintDialog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends FragmentActivity {
    /**
     * Holds the last IPv4 address found by getHostIp or getOutNetIP; it stays empty until one of
     * them succeeds.
     */
    protected String ip = "";
    //日期
    protected String currentDate;
    //本地存储
    protected SharedPreferencesDB sharedPreferencesDB;
    //权限请求码
    protected static final int REQUEST_EXTERNAL_STORAGE = 1;
    //插屏广告
    private WMInterstitialAd windInterstitialAd;
    //消息处理
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加了以下代码就可以使界面全屏了
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //android 9.0以后需要新增代码
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The display cutout mode exists from API 28, so older devices skip it; it is set on the
        // attribute object returned by getAttributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        //实例本地存储
        sharedPreferencesDB = SharedPreferencesDB.getInstance(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏使用深色字体
            View decorView = getWindow().getDecorView();
            // ORs the light-status-bar flag into the current flags, so system UI flags that are
            // already set are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The hook order matters: initData runs before initViews, so data a subclass loads there
        // is ready when views are filled, and initActions can use views found in initViews.
        initData();
        initViews();
        initActions();
    }

    /**
     * Builds currentDate from the device clock and default time zone; %02d pads month and day to
     * two digits. A subclass that overrides this must call super, or currentDate stays null.
     */
    protected void initData() {
        //获取日期
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        //将日期赋值给全局变量
        currentDate = String.format("%d-%02d-%02d", year, month, day);
    }

    /**
     * Empty hook for subclasses. It runs after initData and before initActions, and it is where
     * the subclasses shown here call setContentView.
     */
    protected void initViews() {
    }

    /**
     * Empty hook that runs last in onCreate, after views exist, so listeners can be attached here.
     */
    protected void initActions() {
    }

    //扩展uiview点击区域
    protected void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Posting to the parent queues this until pending layout is done, so getHitRect
                // returns the laid-out bounds rather than an empty rect.
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                // Each margin is in pixels and moves its edge outward. With 10 on every side, a
                // 40x40 view whose hit rect is (100,100)-(140,140) gets (90,90)-(150,150).
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A parent holds a single TouchDelegate, so calling this for a second child of the
                // same parent replaces the first delegate.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * 获取ip
     */
    public String getIpAddress(Context context) {
        // A null context yields an empty string without touching the network.
        if (context == null) {
            return "";
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Chooses the lookup by the active network type. Mobile and ethernet read a local
            // interface address through getHostIp, while Wi-Fi asks a remote service through
            // getOutNetIP. No connection, any other type or any exception gives an empty string.
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    //当前使用2G/3G/4G网络
                    return getHostIp();
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    //当前使用无线网络
                    return getOutNetIP();
                } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    //当前使用有线网络
                    return getHostIp();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取本机ip
     */
    public String getHostIp() {
        try {
            // Walks the interfaces in enumeration order and returns the first address that is both
            // non-loopback and IPv4, skipping IPv6 addresses.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        Log.e("test1", ip.getHostAddress());
                        // Stores the address in the ip field as well as returning it.
                        this.ip = ip.getHostAddress();
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "0.0.0.0";
    }

    /**
     * 获取外网ip
     */
    public String getOutNetIP() {
        // The request runs on a new thread, which the method waits for; it returns "" when the
        // lookup fails. The address also goes to the ip field.
        final String[] ipAddress = {""};
        // Builds a GET request to a remote geolocation endpoint whose JSON reply carries the
        // caller's public address under the key "ip".
        final Request request = new Request.Builder().url("https://qifu-api.baidubce.com/ip/local/geo/v1/district").get().build();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                try {
                    Response response = client.newCall(request).execute();
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    // Writes the ip field and ipAddress[0] from the background thread.
                    ip = ipAddress[0] = jsonObject.getStr("ip");
                    Log.e("test", ipAddress[0]);
                    Message message = new Message();
                    message.what = 2;
                    message.obj = ipAddress[0];
                    messageHandler.sendMessage(message);
                } catch (IOException ex) {
                    Log.e("test", String.valueOf(ex));
                }
            }
        });
        thread.start();
        try {
            // join blocks the calling thread until the request thread ends, so the value returned
            // reflects the response. If the wait is interrupted, whatever ipAddress[0] holds at
            // that moment is returned.
            thread.join();
        } catch (InterruptedException e) {
        }
        return ipAddress[0];
    }

    protected boolean hasPermission() {
        //安卓10不需要读写权限
        boolean permission = false;
        // CAMERA is required on every version. Before Android 10, read and write external storage
        // are also required, and all three must be granted.
        boolean cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permission = cameraGranted;
        } else {
            boolean readGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean writeGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            permission = cameraGranted && readGranted && writeGranted;
        }
        return permission;
    }

    protected void requestPermission() {
        // Shows a hint dialog first, and the system prompt appears only after its positive button.
        HintDialog hintDialog = new HintDialog(this, R.style.dialog, "以下功能访问您的拍照功能及存储权限");
        hintDialog.setListener(new HintDialog.DialogClickLisener() {
            @Override
            public void positive() {
                // Collects only the permissions not yet granted. If the list stays empty, the
                // system prompt is skipped entirely.
                List<String> arr = new ArrayList();
                if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    arr.add(Manifest.permission.CAMERA);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        arr.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        arr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                if (!arr.isEmpty()) {
                    // Results come back to onRequestPermissionsResult under
                    // REQUEST_EXTERNAL_STORAGE.
                    ActivityCompat.requestPermissions(BaseActivity.this, arr.toArray(new String[arr.size()]), REQUEST_EXTERNAL_STORAGE);

                }

            }

            // The other dialog button requests nothing.
            @Override
            public void nativee() {

            }
        });
        hintDialog.setTitle("权限提醒");
        hintDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the results on to FragmentActivity, so fragments that requested permissions still
        // receive them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0) {
                int writeResult = grantResults[0];
            }
        }
    }

    //加载插屏广告
    protected void loadInterstitialAd() {
        // The user id goes both into the options map and into the request as an argument, with
        // getCPCode's value as the first argument.
        Map<String, Object> options = new HashMap<>();
        options.put("user_id", String.valueOf(sharedPreferencesDB.getUserId()));

        WMInterstitialAdRequest wmInterstitialAdRequest = new WMInterstitialAdRequest(sharedPreferencesDB.getCPCode(), sharedPreferencesDB.getUserId(), options);
        // Each call replaces windInterstitialAd, so the listener below reads the ad from the
        // latest load.
        windInterstitialAd = new WMInterstitialAd(BaseActivity.this, wmInterstitialAdRequest);
        WMInterstitialAdListener wmInterstitialAdListener = new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String s) {
                LogUtils.e("onInterstitialAdLoadSuccess");

                // Shows the ad right after it loads if it reports ready; otherwise the event is
                // only logged.
                if (windInterstitialAd != null && windInterstitialAd.isReady()) {
                    windInterstitialAd.show(BaseActivity.this, null);
                } else {
                    Log.d("lance", "------Ad is not Ready------");
                }

            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdPlayStart");
                if (adInfo != null) {
                    if (adInfo.geteCPM() != null) {
                        // Toasts the eCPM string parsed as a double and divided by 100000; for
                        // example, "250000" shows 2.5.
                        Toast.makeText(getApplicationContext(), "" + Double.parseDouble(adInfo.geteCPM()) / 100000, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdPlayEnd");
            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdClicked");
            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdClosed");
            }

            @Override
            public void onInterstitialAdLoadError(WindMillError windMillError, String s) {
                LogUtils.e("onInterstitialAdLoadError");
            }

            @Override
            public void onInterstitialAdPlayError(WindMillError windMillError, String s) {
                LogUtils.e("onInterstitialAdPlayError");
            }
        };
        // The listener is attached before loadAd, so the load-result callbacks are not missed.
        windInterstitialAd.setInterstitialAdListener(wmInterstitialAdListener);
        windInterstitialAd.loadAd();
    }
}
