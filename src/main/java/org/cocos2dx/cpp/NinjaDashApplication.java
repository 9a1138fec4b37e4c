package org.cocos2dx.cpp;

import com.spaghetti.fast.Application;

/**
 * Bridge calls initialiseDeltaAndAppsFlyer once the player's country is known.
 */
public class NinjaDashApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();
    }

    public void initialiseDeltaAndAppsFlyer() {
    }
}
