// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK): no network;
// initialize only records the app id, and rewarded ads are blank local ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        applicationId = applicationCode;
    }

    /** The app id given to initialize, or null (for tests). */
    public static String getApplicationId() {
        return applicationId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
