/*
 * Application subclass that holds off SDK setup: initialiseDeltaAndAppsFlyer, called from Bridge
 * once the country is known, initialises deltaDNA and AppsFlyer.
 */
package org.cocos2dx.cpp;

import com.appsflyer.AppsFlyerLib;
import com.deltadna.android.sdk.DDNA;
import com.spaghetti.fast.Application;

public class NinjaDashApplication extends Application {

    static final String AF_DEV_KEY = "APPSFLYER_DEV_KEY";

    @Override
    public void onCreate() {

        super.onCreate();
    }

    public void initialiseDeltaAndAppsFlyer() {

        DDNA.initialise(this);
        // The null second argument passes no conversion listener.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, null, this);
    }
}
