/*
 * Keeps the app's settings in a single private "wallpaper" SharedPreferences file, reached through
 * a lazily created singleton. Each setting has its own key and a typed getter and setter. String
 * reads fall back to "" and writes go through apply.
 */
package com.drarilia.wallpaper.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's local store: one SharedPreferences file holding the first-run and consent flags, the
 * signed-in user, the ad codes fetched at launch and the search history.
 */
public class SharedPreferencesDB {
    /**
     * Created on the first getInstance call. The method is synchronized, so concurrent first calls
     * still produce one instance.
     */
    private static SharedPreferencesDB instance;
    //偏好存储
    private final SharedPreferences preferences;

    private SharedPreferencesDB(Context context) {
        preferences = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesDB getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton never holds on to whichever Activity
            // asked first.
            instance = new SharedPreferencesDB(context.getApplicationContext());
        }
        return instance;
    }

    private String getString(String key) {
        // A missing key reads as "", never null. Callers test isEmpty to detect an unset value.
        return preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after the write already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    //是否首次启动
    public boolean isFirst() {
        // Defaults to true, so a fresh install counts as a first run until setFirst(false) is
        // stored.
        return preferences.getBoolean("is_first", true);
    }

    public void setFirst(boolean first) {
        preferences.edit().putBoolean("is_first", first).apply();
    }

    //是否同意隐私协议
    public boolean isConsentAccepted() {
        // Defaults to false, so consent counts as not given until it is explicitly stored.
        return preferences.getBoolean("consent_accepted", false);
    }

    public void setConsentAccepted(boolean accepted) {
        preferences.edit().putBoolean("consent_accepted", accepted).apply();
    }

    public String getAppId() {
        return getString("app_id");
    }

    public void setAppId(String appId) {
        putString("app_id", appId);
    }

    public String getUserId() {
        return getString("user_id");
    }

    public void setUserId(String userId) {
        putString("user_id", userId);
    }

    public String getPhone() {
        return getString("phone");
    }

    public void setPhone(String phone) {
        putString("phone", phone);
    }

    //开屏广告位
    public String getSplashCode() {
        return getString("splash_code");
    }

    public void setSplashCode(String code) {
        putString("splash_code", code);
    }

    //横幅广告位
    public void setBannerCode(String code) {
        putString("banner_code", code);
    }

    //插屏广告位
    public String getCPCode() {
        return getString("cp_code");
    }

    public void setCPCode(String code) {
        putString("cp_code", code);
    }

    //激励视频广告位
    public String getJiLiCode() {
        return getString("jili_code");
    }

    public void setJiLiCode(String code) {
        putString("jili_code", code);
    }

    public void setIsShow(String isShow) {
        putString("is_show", isShow);
    }

    //搜索历史, 逗号分隔, 最新在前
    public String getHistorySearch() {
        return getString("history_search");
    }

    public void setHistorySearch(String history) {
        putString("history_search", history);
    }
}
