// Stand-in for the WindMill SDK privacy controller: the device-data hooks with the SDK's defaults
// (access allowed, no values supplied), for the app to override.
package com.windmill.sdk;

import android.location.Location;

public abstract class WMCustomController {

    public boolean isCanUseLocation() {
        return true;
    }

    public Location getLocation() {
        return null;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return null;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public String getAndroidId() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public String getMacAddress() {
        return null;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseAppList() {
        return true;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return true;
    }
}
