/*
 * Runs interstitial and rewarded video ads through the Mobile Ads SDK for the native game side and
 * reports their results through Bridge's native callbacks. Each SDK call is posted to the main
 * looper. init must run first: it creates both ad objects and their listeners, and it preloads
 * both ads if enableCache was called before it. The static placementId and adMobId hold the ids of
 * the request in progress: show and cacheVideo(String, String) set them, and didAdFinishWithState
 * reports the end against them and then clears them. With caching on, each close or failed load
 * starts another load.
 */
package org.cocos2dx.cpp;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.metadata.MetaData;

public class AdMobAndroid {

    /**
     * Both ad objects stay null until init's runnable has run on the main thread, and the load,
     * show and ready checks all dereference them.
     */
    private static InterstitialAd interstitialAd;
    private static RewardedVideoAd rewardedVideoAd;
    /**
     * The three codes are passed as the state to javaAdMobDidAdEnd: 0 for a completed ad, 1 for a
     * rewarded video closed before its reward, and 2 for no ad.
     */
    private static final int AD_SUCCESS = 0;
    private static final int AD_USER_CANCEL = 1;
    private static final int AD_FAILED = 2;
    /**
     * The empty string means no request is in progress, and didAdFinishWithState reports only when
     * both ids are non-empty.
     */
    private static String placementId = "";
    private static String adMobId = "";

    /**
     * init reads this inside its posted runnable, so enableCache has to be called before init for
     * the ads to be preloaded.
     */
    private static boolean IS_CACHE_ENABLED = false;

    static void executeOnMainThread(Runnable runnable) {

        // post queues the runnable even when the caller is already on the main thread, so the work
        // runs later rather than inline.
        Handler h = new Handler(Bridge.activity.getMainLooper());
        h.post(runnable);
    }

    static void gdpr() {
        MetaData metaData = new MetaData(Bridge.activity);
        // Consent is set to true on every call and committed to the Unity Ads metadata store.
        metaData.set("gdpr.consent", true);
        metaData.commit();
    }

    static void enableCache() {

        IS_CACHE_ENABLED = true;
    }

    static void init() {

        AdMobAndroid.executeOnMainThread(new Runnable() {
            public void run() {

                MobileAds.initialize(Bridge.activity, "ADMOB_APP_ID");

                interstitialAd = new InterstitialAd(Bridge.activity);
                interstitialAd.setAdUnitId("ADMOB_INTERSTITIAL_UNIT_ID");
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {

                        // Without caching a load is a request to show; with caching on, a loaded
                        // interstitial waits for show.
                        if (!IS_CACHE_ENABLED) AdMobAndroid.showInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        // Reporting clears the ids. With caching on, another load is requested
                        // straight away, with no delay between attempts.
                        AdMobAndroid.didAdFinishWithState(AD_FAILED);
                        if (IS_CACHE_ENABLED) AdMobAndroid.cacheInterstitial();
                    }

                    @Override
                    public void onAdOpened() {

                        // The end is reported by onAdClosed.
                        AdMobAndroid.didAdStart();
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdClosed() {

                        // A closed interstitial always counts as a success, whether or not it was
                        // watched to the end.
                        AdMobAndroid.didAdFinishWithState(AD_SUCCESS);
                        if (IS_CACHE_ENABLED) AdMobAndroid.cacheInterstitial();
                    }
                });

                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(Bridge.activity);
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

                    @Override
                    public void onRewardedVideoAdLoaded() {

                        // With caching off, the ids set by cacheVideo(String, String) receive the
                        // load result here. With caching on, nothing is reported, and readiness is
                        // checked through isAdReady instead.
                        if (!IS_CACHE_ENABLED) Bridge.javaAdMobDidAdFinishedLoading(true, placementId, adMobId);
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoStarted() {

                        AdMobAndroid.didAdStart();
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {

                        // The flag is reset by showVideoReward and set only by onRewarded. For
                        // example, a video closed before its reward reports 1 (AD_USER_CANCEL).
                        AdMobAndroid.didAdFinishWithState(videoRewardSuccess ? AD_SUCCESS : AD_USER_CANCEL);
                        if (IS_CACHE_ENABLED) AdMobAndroid.cacheVideo();
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {

                        videoRewardSuccess = true;
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        // With caching on, the load is simply retried. Otherwise the failure is
                        // reported and the ids are cleared, so that a later callback cannot report
                        // against them.
                        if (IS_CACHE_ENABLED) {
                            AdMobAndroid.cacheVideo();
                        } else {
                            Bridge.javaAdMobDidAdFinishedLoading(false, placementId, adMobId);
                            placementId = "";
                            adMobId = "";
                        }
                    }
                });

                if (IS_CACHE_ENABLED) {

                    AdMobAndroid.cacheInterstitial();
                    AdMobAndroid.cacheVideo();
                }
            }
        });
    }

    static void cacheInterstitial() {

        AdMobAndroid.executeOnMainThread(new Runnable() {
            public void run() {

                AdMobAndroid.loadInterstitial();
            }
        });
    }

    private static void loadInterstitial() {

        // Skipping while a load is loaded or in flight keeps the repeated calls from the listeners
        // from starting a second request.
        if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    static void cacheVideo() {

        AdMobAndroid.executeOnMainThread(new Runnable() {
            public void run() {

                AdMobAndroid.loadVideo();
            }
        });
    }

    private static void loadVideo() {

        // Unlike loadInterstitial, this checks only isLoaded, so a call made during a load
        // requests again.
        if (!rewardedVideoAd.isLoaded()) {

            AdRequest adRequest = new AdRequest.Builder().build();
            rewardedVideoAd.loadAd("ADMOB_REWARDED_UNIT_ID", adRequest);
        }
    }

    /**
     * Keeps, on the main thread, the ids that the load is reported against.
     */
    static void cacheVideo(String placementId, String adMobId) {

        AdMobAndroid.executeOnMainThread(new Runnable() {
            public void run() {

                AdMobAndroid.placementId = placementId;
                AdMobAndroid.adMobId = adMobId;
                // If a video is already loaded, success is reported at once. Otherwise a load
                // starts, and only with caching off does its result come back through the
                // listener.
                AdMobAndroid.checkVideoLoaded(placementId, adMobId);
            }
        });
    }

    private static void checkVideoLoaded(String placementId, String adMobId) {

        if (!rewardedVideoAd.isLoaded()) {

            AdMobAndroid.cacheVideo();
        } else {

            Bridge.javaAdMobDidAdFinishedLoading(true, placementId, adMobId);
        }
    }

    static void isAdReady(String placementId, String adMobId) {

        // With caching off, this always reports false at once on the caller's thread. With caching
        // on, an adMobId that is neither known id reports true: for example, "banner" gives true.
        if (IS_CACHE_ENABLED) {

            AdMobAndroid.executeOnMainThread(new Runnable() {
                public void run() {

                    boolean isAdReady = true;
                    // compareTo returning 0 means the strings are equal.
                    if (adMobId.compareTo("videoreward") == 0) {
                        isAdReady = rewardedVideoAd.isLoaded();
                    } else if (adMobId.compareTo("interstitial") == 0) {
                        isAdReady = interstitialAd.isLoaded();
                    }

                    Bridge.javaAdMobDidAdIsReady(isAdReady, placementId, adMobId);
                }
            });
        } else {

            Bridge.javaAdMobDidAdIsReady(false, placementId, adMobId);
        }
    }

    /**
     * Ids are stored on the main thread, where the listeners read and clear them, so the callbacks
     * from this show report against them. A second show before the first ends overwrites them. An
     * id other than the two known ones is stored but shows nothing.
     */
    static void show(String placementId, String adMobId) {

        AdMobAndroid.executeOnMainThread(new Runnable() {
            public void run() {

                AdMobAndroid.placementId = placementId;
                AdMobAndroid.adMobId = adMobId;

                if (adMobId.compareTo("videoreward") == 0) {

                    AdMobAndroid.showVideoReward();
                } else if (adMobId.compareTo("interstitial") == 0) {

                    AdMobAndroid.showInterstitial();
                }
            }
        });
    }

    private static void showInterstitial() {

        AdMobAndroid.executeOnMainThread(new Runnable() {
            public void run() {

                // With no ad loaded, a load is started. With caching off, onAdLoaded then calls
                // back here and shows it, while with caching on the request waits for a later
                // show.
                if (interstitialAd.isLoaded()) {

                    interstitialAd.show();
                } else {

                    AdMobAndroid.cacheInterstitial();
                }
            }
        });
    }

    /**
     * Set by onRewarded and read when the video closes, to choose the end state.
     */
    private static boolean videoRewardSuccess = false;
    private static void showVideoReward() {

        AdMobAndroid.executeOnMainThread(new Runnable() {
            public void run() {

                // Clearing the flag first keeps a reward from an earlier video from counting for
                // this one.
                videoRewardSuccess = false;

                if (rewardedVideoAd.isLoaded()) {
                    rewardedVideoAd.show();
                } else {
                    // With no loaded video, AD_FAILED (2) is reported at once and the ids are
                    // cleared. No load is started here.
                    AdMobAndroid.didAdFinishWithState(AD_FAILED);
                }
            }
        });
    }

    private static void didAdStart() {

        // Unlike the end report, the start report leaves the ids in place for onAdClosed or
        // onRewardedVideoAdClosed.
        Bridge.javaAdMobDidAdStart(placementId, adMobId);
    }

    private static void didAdFinishWithState(int state) {

        // The ids are cleared in every case, so a second end callback for the same ad reports
        // nothing.
        if (placementId.compareTo("") != 0 && adMobId.compareTo("") != 0) {

            Bridge.javaAdMobDidAdEnd(placementId, adMobId, state);
        }

        placementId = "";
        adMobId = "";
    }
}
