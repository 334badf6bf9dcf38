/*
 * Splash screen that decides where the app starts. On first run a consent dialog must be accepted
 * before anything else happens; after that, getSetting fetches the ad configuration, stores the
 * app id and the per-type ad codes in preferences, and starts the WindMill ad SDK in initSDK. The
 * SDK's privacy controller allows device data only if the user gave consent. A successful SDK
 * start loads the splash ad through loadSplash. A failed request, a failed SDK start, a failed ad
 * load or the ad closing each lead to goMain, which picks the login or main screen and finishes
 * the splash.
 */
package com.drarilia.wallpaper.ui;

import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.dialog.XieyiDialog;
import com.drarilia.wallpaper.request.HttpUtil;
import com.drarilia.wallpaper.utils.RiskControl;
import com.windmill.sdk.WMAdConfig;
import com.windmill.sdk.WMCustomController;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillConsentStatus;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.WindMillUserAgeStatus;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdListener;
import com.windmill.sdk.splash.WMSplashAdRequest;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    /**
     * Kept in a field so the load callback can ask the ad whether it is ready.
     */
    private WMSplashAd splashAd;
    /**
     * Container that loadAdAndShow draws the splash ad into.
     */
    private ViewGroup adContainer;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_splash);
        adContainer = findViewById(R.id.splash_container);
        // On first run, routing waits for the consent dialog. Accepting stores both the first-run
        // flag and consent before getSetting runs; getSetting routes on through goMain.
        if (sharedPreferencesDB.isFirst()) {
            XieyiDialog xieyiDialog = new XieyiDialog(this, R.style.dialog);
            xieyiDialog.setListener(new XieyiDialog.DialogClickLisener() {
                @Override
                public void positive() {
                    sharedPreferencesDB.setFirst(false);
                    sharedPreferencesDB.setConsentAccepted(true);
                    getSetting();
                }
            });
            xieyiDialog.show();

        } else {
            getSetting();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
    初始化sdk
     */
    private void initSDK() {
        // Age and adult status are fixed values, set the same way whatever the consent answer.
        WindMillAd.sharedAds().setUserAge(18);
        WindMillAd.sharedAds().setAdult(true);
        boolean isConsentAccept = sharedPreferencesDB.isConsentAccepted();
        //GDPR 合规参数设置
        WindMillAd.sharedAds().setPersonalizedAdvertisingOn(isConsentAccept);
        WindMillAd.sharedAds().setIsAgeRestrictedUser(WindMillUserAgeStatus.WindAgeRestrictedStatusNO);
        // Consent maps to ACCEPT; without it the status is UNKNOWN rather than declined.
        WindMillAd.sharedAds().setUserGDPRConsentStatus(isConsentAccept ? WindMillConsentStatus.ACCEPT : WindMillConsentStatus.UNKNOWN);
        WindMillAd.sharedAds().setDebugEnable(true);
        // On this path getSetting has stored the app id just before calling initSDK.
        String appId = sharedPreferencesDB.getAppId();
        WindMillAd.sharedAds().startWithAppId(SplashActivity.this, appId,
                new WMAdConfig.Builder()
                        .customController(new WMCustomController() {
                            @Override
                            public boolean isCanUseLocation() {
                                // isConsentAccept is the value read when initSDK ran, so a consent
                                // change made later is not seen by this controller.
                                return isConsentAccept && super.isCanUseLocation();
                            }

                            @Override
                            public Location getLocation() {
                                return super.getLocation();
                            }

                            @Override
                            public boolean isCanUsePhoneState() {
                                return isConsentAccept && super.isCanUsePhoneState();
                            }

                            @Override
                            public String getDevImei() {
                                return isConsentAccept ? super.getDevImei() : null;
                            }

                            @Override
                            public boolean isCanUseAndroidId() {
                                return isConsentAccept && super.isCanUseAndroidId();
                            }

                            @Override
                            public String getAndroidId() {
                                return isConsentAccept ? super.getAndroidId() : null;
                            }

                            @Override
                            public String getDevOaid() {
                                return isConsentAccept ? super.getDevOaid() : null;
                            }

                            @Override
                            public boolean isCanUseWifiState() {
                                return isConsentAccept && super.isCanUseWifiState();
                            }

                            @Override
                            public String getMacAddress() {
                                return isConsentAccept ? super.getMacAddress() : null;
                            }

                            @Override
                            public boolean isCanUseWriteExternal() {
                                return isConsentAccept && super.isCanUseWriteExternal();
                            }

                            @Override
                            public boolean isCanUseAppList() {
                                return isConsentAccept && super.isCanUseAppList();
                            }

                            @Override
                            public boolean isCanUsePermissionRecordAudio() {
                                return isConsentAccept && super.isCanUsePermissionRecordAudio();
                            }
                        }).build(), new WindMillAd.WindMillAdInitListener() {
                    @Override
                    public void onInitSuccess() {
                        // The splash ad is requested only after the SDK reports a successful
                        // start; a failed start loads nothing and routes on.
                        loadSplash();
                    }

                    @Override
                    public void onInitFailed(int errCode, String message) {
                        // If the SDK fails to start, no ad is requested and the user is routed on
                        // at once.
                        goMain();

                    }
                });

    }

    private void loadSplash() {
        Map<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("user_id", sharedPreferencesDB.getUserId());
        // Uses the splash code stored by getSetting, and passes the user id both as the request's
        // user and in the options map.
        WMSplashAdRequest request = new WMSplashAdRequest(sharedPreferencesDB.getSplashCode(), sharedPreferencesDB.getUserId(), requestOptions);
        request.setDisableAutoHideAd(false);
        splashAd = new WMSplashAd(this, request, new WMSplashAdListener() {
            @Override
            public void onSplashAdSuccessPresent(AdInfo adInfo) {
                Log.d("rowan", "------onSplashAdSuccessPresent------" + adInfo.getPlacementId());
            }

            @Override
            public void onSplashAdSuccessLoad(String s) {
                // Only logged; showing is handled by loadAdAndShow itself.
                Log.d("rowan", "------onSplashAdSuccessLoad------" + splashAd.isReady() + ":" + s);
            }

            @Override
            public void onSplashAdFailToLoad(WindMillError windMillError, String s) {
                Log.d("rowan", "------onSplashAdFailToLoad------" + windMillError.toString() + ":" + s);
                // Without an ad there is nothing to wait for, so the user is routed on at once.
                goMain();

            }

            @Override
            public void onSplashAdClicked(AdInfo adInfo) {
                Log.d("rowan", "------onSplashAdClicked------" + adInfo.getPlacementId());
            }

            @Override
            public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd iwmSplashEyeAd) {
                Log.d("rowan", "------onSplashClosed------" + (adInfo == null ? null : adInfo.getPlacementId()));
                // The eCPM string is parsed and divided by 100000 for the toast, so "250000" shows
                // 2.5. A non-numeric string would throw NumberFormatException before goMain runs.
                if (adInfo != null && adInfo.geteCPM() != null) {
                    double cpm = Double.parseDouble(adInfo.geteCPM()) / 100000;
                    Toast.makeText(getApplicationContext(), "" + cpm, Toast.LENGTH_SHORT).show();
                }

                // Closing the ad, with or without ad info, ends the splash.
                goMain();

            }
        });
        splashAd.loadAdAndShow(adContainer);
    }


    public void getSetting() {

        Map map = new HashMap();
        new HttpUtil()
                .req("api/advert/list?package=" + getPackageName())
                .res(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String body) {
                        JSONObject json = JSONUtil.parseObj(body);
                        // Clearing all codes before parsing means any ad type missing from the
                        // response stays empty instead of keeping a value from an earlier launch.
                        resetAd();
                        if (json.getInt("code") == 1) {
                            JSONObject data = json.getJSONObject("data");
                            sharedPreferencesDB.setIsShow(data.getStr("is_show"));
                            // The is_show value is stored, and a value of "1" also triggers
                            // RiskControl.fengKong.
                            if (data.getStr("is_show").equals("1")) {
                                RiskControl.fengKong(getApplicationContext());
                            }

                            sharedPreferencesDB.setAppId(data.getStr("appId"));
                            JSONArray arrays = data.getJSONArray("advert_list");
                            // Each entry's type selects one stored code; if a type appears more
                            // than once the last entry wins, and types not listed here are
                            // ignored.
                            for (Object item : arrays) {
                                JSONObject advert = JSONUtil.parseObj(item);
                                if (advert.getStr("type").equals("kaiping")) {
                                    Log.e("test", advert.getStr("advert"));
                                    sharedPreferencesDB.setSplashCode(advert.getStr("advert"));
                                }
                                if (advert.getStr("type").equals("banner")) {

                                    sharedPreferencesDB.setBannerCode(advert.getStr("advert"));
                                }
                                if (advert.getStr("type").equals("chaping")) {

                                    sharedPreferencesDB.setCPCode(advert.getStr("advert"));

                                }
                                if (advert.getStr("type").equals("jili")) {
                                    sharedPreferencesDB.setJiLiCode(advert.getStr("advert"));

                                }
                            }
                            // The SDK is started even when the advert list is empty.
                            initSDK();

                            // The codes were already cleared before parsing, so with an empty list
                            // this second reset changes nothing.
                            if (arrays.isEmpty()) {
                                resetAd();
                            }


                        } else {
                            // A failed code shows the reply's "info" field and routes on without
                            // starting the SDK.
                            Toast.makeText(getApplicationContext(), JSONUtil.parseObj(body).getStr("info"), Toast.LENGTH_SHORT).show();
                            goMain();
                            resetAd();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        // On a network error the user is routed on without starting the SDK.
                        goMain();
                    }
                });
    }

    private void resetAd() {
        // All four ad codes become empty strings.
        sharedPreferencesDB.setSplashCode("");
        sharedPreferencesDB.setBannerCode("");
        sharedPreferencesDB.setJiLiCode("");
        sharedPreferencesDB.setCPCode("");
    }


    private void goMain() {
        Intent intent = null;
        // A stored phone number is what counts as signed in: without one the user goes to
        // LoginActivity, otherwise to MainActivity; the splash then closes, having nothing left to show.
        if (sharedPreferencesDB.getPhone().isEmpty()) {
            intent = new Intent(getApplicationContext(), LoginActivity.class);

        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        // The new-task flag is added to the Intent before the next screen starts, and finish
        // removes the splash from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


}
