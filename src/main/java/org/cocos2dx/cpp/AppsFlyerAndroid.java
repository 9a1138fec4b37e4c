package org.cocos2dx.cpp;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that hands the Bridge calls to the AppsFlyer SDK, building one event at a time:
 * createEvent, then params, then trackEvent.
 */
public class AppsFlyerAndroid {

    private static AppsFlyerAndroid instance = null;
    private String id;
    private Map<String, Object> params;

    static final String AF_PUBLIC_KEY = "GOOGLE_PLAY_PUBLIC_KEY";
    static final String AF_CURRENCY = "USD";

    protected AppsFlyerAndroid() {}

    public static AppsFlyerAndroid getInstance () {

        if (instance == null) {

            instance = new AppsFlyerAndroid();
        }

        return instance;
    }

    public void start() {

        AppsFlyerLib.getInstance().startTracking(Bridge.activity.getApplication());
    }

    public void appBecomeActive() {

        AppsFlyerLib.getInstance().reportTrackSession(Bridge.activity);
    }

    public void createEvent(String event) {

        id = event;
        params = new HashMap<>();
    }

    public void addParam(String key, Object value) {

        params.put(key, value);
    }

    public void trackEvent() {

        AppsFlyerLib.getInstance().trackEvent(Bridge.activity, id, params);
    }

    /**
     * eventValue is the store's purchase data; the other values go with it as additional
     * parameters.
     */
    public void validateAndTrackEvent(String eventName, String eventValue, float revenue, String description, String transactionId, String signature) {

        Map<String, String> additional = new HashMap<>();
        additional.put("eventName", eventName);
        additional.put("description", description);
        additional.put("transactionId", transactionId);

        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(Bridge.activity, AF_PUBLIC_KEY, signature, eventValue,
                String.valueOf(revenue), AF_CURRENCY, additional);
    }
}
