// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd (Google Mobile Ads SDK), got from
// MobileAds.getRewardedVideoAdInstance. No network: loadAd with a non-empty unit id posts
// onRewardedVideoAdLoaded on the main thread; show() puts up a blank full-screen ad
// (BlankFullScreenAd); closing it calls, on the listener set at that moment,
// onRewardedVideoCompleted, onRewarded(type "reward", amount 1), then onRewardedVideoAdClosed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BlankFullScreenAd;

public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub makes no network request: a null or empty unit id reports
     * ERROR_CODE_INVALID_REQUEST, and any other id counts as loaded on the next main-loop turn.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        final boolean ok = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    if (ok) {
                        l.onRewardedVideoAdLoaded();
                    } else {
                        l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        BlankFullScreenAd.show(context, "Rewarded video ad", new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoCompleted();
                    // Closing the blank ad always grants the fixed type "reward" and amount 1,
                    // even if closed at once, whereas the SDK takes the reward from the ad unit's
                    // settings.
                    l.onRewarded(new RewardItem() {
                        @Override
                        public String getType() {
                            return "reward";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                    l.onRewardedVideoAdClosed();
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoStarted();
                }
            }
        });
    }
}
