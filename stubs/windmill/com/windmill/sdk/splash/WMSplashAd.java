// Stand-in for the WindMill SDK splash ad: there is no fill, so loadAdAndShow posts onSplashAdFailToLoad
// on the main thread and isReady is false.
package com.windmill.sdk.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.windmill.sdk.WindMillError;

public class WMSplashAd {

    private final WMSplashAdRequest request;
    private final WMSplashAdListener listener;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Always fails here; the SDK loads and shows the splash.
     */
    public void loadAdAndShow(ViewGroup container) {
        final String placementId = request.getPlacementId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdFailToLoad(WindMillError.noFill(placementId), placementId);
            }
        });
    }
}
