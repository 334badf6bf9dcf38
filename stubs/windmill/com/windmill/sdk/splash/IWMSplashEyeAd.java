// Stand-in for the WindMill SDK splash "eye" (mini window) ad handed to onSplashClosed; no members used.
package com.windmill.sdk.splash;

public interface IWMSplashEyeAd {
}
