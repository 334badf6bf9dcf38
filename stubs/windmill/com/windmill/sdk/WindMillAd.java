// Stand-in for the WindMill SDK entry point: keeps the privacy flags, app id and controller it is told,
// and reports init success on the main thread.
package com.windmill.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WindMillAd {

    private static final WindMillAd INSTANCE = new WindMillAd();

    private int userAge;
    private boolean adult;
    private boolean personalizedAdvertisingOn;
    private WindMillUserAgeStatus ageRestrictedUser;
    private WindMillConsentStatus userGDPRConsentStatus;
    private boolean debugEnable;
    private String appId;
    private WMCustomController customController;

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        personalizedAdvertisingOn = on;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public void setIsAgeRestrictedUser(WindMillUserAgeStatus status) {
        ageRestrictedUser = status;
    }

    public WindMillUserAgeStatus getAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    public void setUserGDPRConsentStatus(WindMillConsentStatus status) {
        userGDPRConsentStatus = status;
    }

    public WindMillConsentStatus getUserGDPRConsentStatus() {
        return userGDPRConsentStatus;
    }

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    public boolean isDebugEnable() {
        return debugEnable;
    }

    public String getAppId() {
        return appId;
    }

    public WMCustomController getCustomController() {
        return customController;
    }

    /**
     * Always reports success and never calls onInitFailed, whatever the appId; the real SDK can
     * fail initialisation.
     */
    public void startWithAppId(Context context, String appId, WMAdConfig config, final WindMillAdInitListener listener) {
        this.appId = appId;
        customController = config.getCustomController();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitSuccess();
            }
        });
    }

    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String message);
    }
}
