package org.cocos2dx.cpp;

import java.util.Map;

/**
 * Singleton whose methods accept the Bridge calls and do nothing with them.
 */
public class AppsFlyerAndroid {

    private static AppsFlyerAndroid instance = null;
    private String id;
    private Map<String, Object> params;

    protected AppsFlyerAndroid() {}

    public static AppsFlyerAndroid getInstance () {

        if (instance == null) {

            instance = new AppsFlyerAndroid();
        }

        return instance;
    }

    public void start() {
    }

    public void appBecomeActive() {
    }

    public void createEvent(String event) {
    }

    public void addParam(String key, Object value) {
    }

    public void trackEvent() {
    }

    public void validateAndTrackEvent(String eventName, String eventValue, float revenue, String description, String transactionId, String signature) {
    }
}
