package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads, which is not rebuilt here: the reward a played video grants.
 */
public class RewardItem {
}
