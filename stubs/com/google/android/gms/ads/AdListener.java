package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which is not rebuilt here: the interstitial's callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}
}
