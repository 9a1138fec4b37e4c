package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' interstitial, which is not rebuilt here: a load completes on the
 * main looper, and show puts up a placeholder screen until it is closed.
 */
public class InterstitialAd {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;
    private boolean loading;

    public InterstitialAd(Context context) {

        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {

        this.adListener = adListener;
    }

    public boolean isLoaded() {

        return loaded;
    }

    public boolean isLoading() {

        return loading;
    }

    public void loadAd(AdRequest adRequest) {

        loading = true;
        handler.post(() -> {
            loading = false;
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public void show() {

        if (!loaded) return;

        AdScreen.show(context, dialog -> {
            loaded = false;
            adListener.onAdClosed();
        });
        adListener.onAdOpened();
    }
}
