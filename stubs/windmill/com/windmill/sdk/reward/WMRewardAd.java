// Stand-in for the WindMill SDK rewarded video ad: there is no fill, so loadAd posts onVideoAdLoadError
// on the main thread, isReady is false and show does nothing.
package com.windmill.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.WindMillError;

import java.util.HashMap;

public class WMRewardAd {

    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always posts no fill here; the SDK may load an ad.
     */
    public void loadAd() {
        final String placementId = request.getPlacementId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdLoadError(WindMillError.noFill(placementId), placementId);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show(Activity activity, HashMap<String, Object> options) {
    }
}
