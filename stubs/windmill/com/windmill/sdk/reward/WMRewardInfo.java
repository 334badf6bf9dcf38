// Stand-in for the WindMill SDK reward result passed to onVideoRewarded; the app only prints it.
package com.windmill.sdk.reward;

public class WMRewardInfo {
}
