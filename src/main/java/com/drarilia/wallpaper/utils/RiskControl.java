package com.drarilia.wallpaper.utils;

import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Device risk check run when ads are on: a device that routes traffic through a proxy or has USB
 * debugging on ends the app's process.
 */
public class RiskControl {
    public static void fengKong(Context context) {
        boolean proxy = !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
        // The default is 0, so a missing setting counts as debugging off.
        boolean adb = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
        if (proxy || adb) {
            // This ends the process at once, with no callback or cleanup.
            Process.killProcess(Process.myPid());
        }
    }
}
