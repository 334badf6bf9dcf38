// Stand-in for the WindMill SDK splash request: keeps the placement id; user id, options and the
// auto-hide flag are accepted and ignored.
package com.windmill.sdk.splash;

import java.util.Map;

public class WMSplashAdRequest {

    private final String placementId;

    public WMSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Ignored here, unlike the SDK.
     */
    public void setDisableAutoHideAd(boolean disable) {
    }
}
