/*
 * Static entry points that native game code calls to reach Android services: deltaDNA and
 * AppsFlyer through their singletons, ads through AdMobAndroid, local notifications, and device
 * and country lookups. The native methods at the end are how the Java side calls back into the
 * game. Most methods read activity, which must be assigned before they run.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class Bridge {

    /**
     * AdMobAndroid, LocalNotificationManager and AppsFlyerAndroid all use this same activity for
     * contexts and system services.
     */
    static AppActivity activity;

    public static void set_multitouch_enabled(boolean enabled) {

        activity.getGLSurfaceView().setMultipleTouchEnabled(enabled);
    }

    public static void ddna_start(String productionEnvironmentKey, String productionAPIURL, String productionSecondaryURL) {

        AnalyticsAndroid.getInstance().start(productionEnvironmentKey, productionAPIURL, productionSecondaryURL);
    }

    public static void ddna_create_event(String event) {

        AnalyticsAndroid.getInstance().createEvent(event);
    }

    /**
     * The typed overloads exist for native callers. Each boxes its primitive to Integer, Float or
     * Boolean through addParam(Object).
     */
    public static void ddna_add_int_param(String key, int value) {

        AnalyticsAndroid.getInstance().addParam(key, value);
    }

    public static void ddna_add_float_param(String key, float value) {

        AnalyticsAndroid.getInstance().addParam(key, value);
    }

    public static void ddna_add_boolean_param(String key, boolean value) {

        AnalyticsAndroid.getInstance().addParam(key, value);
    }

    public static void ddna_add_string_param(String key, String value) {

        AnalyticsAndroid.getInstance().addParam(key, value);
    }

    /**
     * Each call has to be matched by a later ddna_add_complex_object, which attaches the object
     * and closes it.
     */
    public static void ddna_create_complex_object() {

        AnalyticsAndroid.getInstance().createComplexObject();
    }

    public static void ddna_add_complex_object(String key) {

        AnalyticsAndroid.getInstance().addComplexObject(key);
    }

    public static void ddna_create_product() {

        AnalyticsAndroid.getInstance().createProduct();
    }

    public static void ddna_add_item(String name, String type, int count) {

        AnalyticsAndroid.getInstance().addItem(name, type, count);
    }

    public static void ddna_add_virtual_currency(String name, String type, int amount) {

        AnalyticsAndroid.getInstance().addVirtualCurrency(name, type, amount);
    }

    public static void ddna_set_real_currency(String currency, float amount) {

        AnalyticsAndroid.getInstance().setRealCurrency(currency, amount);
    }

    public static void ddna_add_product(String key) {

        AnalyticsAndroid.getInstance().addProduct(key);
    }

    public static void ddna_record_event() {

        AnalyticsAndroid.getInstance().recordEvent();
    }

    public static void ddna_upload() {

        AnalyticsAndroid.getInstance().upload();
    }

    public static boolean ddna_is_background_event_upload() {

        return AnalyticsAndroid.getInstance().isBackgroundEventUpload();
    }

    public static void ddna_set_background_event_upload(boolean enabled) {

        AnalyticsAndroid.getInstance().setBackgroundEventUpload(enabled);
    }

    public static String ddna_get_user_id() {

        return AnalyticsAndroid.getInstance().getUserId();
    }

    public static void ddna_request_test_ab_user() {

        AnalyticsAndroid.getInstance().requestABTestUser();
    }

    public static String generate_uuid() {

        // A random version 4 UUID in its 36-character string form.
        return UUID.randomUUID().toString();
    }

    public static String get_device_name() {

        return Build.MODEL;
    }

    public static String get_country_code_by_locale() {

        String networkCountry = "";

        TelephonyManager tm = (TelephonyManager) Bridge.activity.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {

            // The network country is preferred. A null, empty or missing telephony service falls
            // back to the locale's country, which can itself be empty.
            networkCountry = tm.getNetworkCountryIso();
            if (networkCountry != null && !networkCountry.equals("")) {

                return networkCountry;
            }
        }

        Locale locale = Bridge.activity.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    public static void native_got_country_by_ip(String country) {

        // The flag is set before the SDKs are initialised, so that the later gated start call sees
        // the country.
        AnalyticsAndroid.getInstance().setEnabledWithCountryCode(country);

        // The cast requires the application class declared for the app to be NinjaDashApplication,
        // and throws ClassCastException otherwise.
        NinjaDashApplication application = (NinjaDashApplication)Bridge.activity.getApplication();
        application.initialiseDeltaAndAppsFlyer();
    }

    public static void localnotifications_ask_permissions() {

        LocalNotificationManager.askPermissions();
    }

    public static void localnotifications_schedule(int seconds, String message, String title) {

        // seconds is the delay from now until the notification appears.
        LocalNotificationManager.schedule(seconds, message, title);
    }

    public static void localnotifications_cancel_all() {

        LocalNotificationManager.cancelAll();
    }

    public static void af_start() {

        AppsFlyerAndroid.getInstance().start();
    }

    public static void af_app_become_active() {

        AppsFlyerAndroid.getInstance().appBecomeActive();
    }

    public static void af_create_event(String event) {

        AppsFlyerAndroid.getInstance().createEvent(event);
    }

    public static void af_add_int_param(String key, int value) {

        AppsFlyerAndroid.getInstance().addParam(key, value);
    }

    public static void af_add_float_param(String key, float value) {

        AppsFlyerAndroid.getInstance().addParam(key, value);
    }

    public static void af_add_boolean_param(String key, boolean value) {

        AppsFlyerAndroid.getInstance().addParam(key, value);
    }

    public static void af_add_string_param(String key, String value) {

        AppsFlyerAndroid.getInstance().addParam(key, value);
    }

    public static void af_track_event() {

        AppsFlyerAndroid.getInstance().trackEvent();
    }

    public static void af_validate_and_track_event(String eventName, String eventValue, float revenue, String description, String transactionId, String signature) {
        AppsFlyerAndroid.getInstance().validateAndTrackEvent(eventName, eventValue, revenue, description, transactionId, signature);

    }

    public static void admob_gdpr() {

        AdMobAndroid.gdpr();
    }

    public static void admob_enable_cache() {

        // This has to come before admob_init for init to preload ads.
        AdMobAndroid.enableCache();
    }

    public static void admob_init() {

        AdMobAndroid.init();
    }

    public static void admob_cache_interstitial() {

        AdMobAndroid.cacheInterstitial();
    }

    public static void admob_cache_video(String placementId, String adMobId) {

        // Unlike admob_cache_interstitial, this takes ids, so the load result is reported back
        // against them.
        AdMobAndroid.cacheVideo(placementId, adMobId);
    }

    public static void admob_is_ad_ready(String placementId, String adMobId) {

        AdMobAndroid.isAdReady(placementId, adMobId);
    }

    public static void admob_show(String placementId, String adMobId) {

        AdMobAndroid.show(placementId, adMobId);
    }

    public static String get_build_version() {

        // A fixed string, independent of the package's version info.
        return "1.4.2";
    }

    public static native void javaDidRequestCountryByIP();

    public static native void javaDDNADidRequestUser(String data);

    /**
     * These are implemented in the native library and called from AdMobAndroid's main-thread
     * callbacks.
     */
    public static native void javaAdMobDidAdIsReady(boolean success, String placementId, String adMobId);
    public static native void javaAdMobDidAdFinishedLoading(boolean success, String placementId, String adMobId);
    public static native void javaAdMobDidAdStart(String placementId, String adMobId);
    /**
     * result is 0 for success, 1 for a rewarded video closed early, and 2 for failure.
     */
    public static native void javaAdMobDidAdEnd(String placementId, String adMobId, int result);
}
