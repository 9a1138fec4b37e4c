package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdScreen;

/**
 * Stand-in for Google Mobile Ads' rewarded video, which is not rebuilt here: a load completes on
 * the main looper; a shown video grants its reward once it has played LENGTH_MILLIS on the main
 * looper's clock, so closing it sooner grants nothing.
 */
public class RewardedVideoAd {

    public static final long LENGTH_MILLIS = 5000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {

        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {

        this.listener = listener;
    }

    public boolean isLoaded() {

        return loaded;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {

        handler.post(() -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public void show() {

        if (!loaded) return;

        Runnable reward = () -> listener.onRewarded(new RewardItem());
        AdScreen.show(context, dialog -> {
            handler.removeCallbacks(reward);
            loaded = false;
            listener.onRewardedVideoAdClosed();
        });
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        handler.postDelayed(reward, LENGTH_MILLIS);
    }
}
