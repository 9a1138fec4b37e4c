/*
 * Once registered as a shadow of Bridge, each method marked @Implementation replaces the matching
 * Bridge method. Every native callback then becomes a string added to calls. Tests clear the list,
 * act, and compare its toString, which reads like "[a(x), b(y)]".
 */
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for the game's native library under Robolectric: implements Bridge's native methods and
 * records each call as "name(arg, ...)" for tests to read what Java answered.
 */
@Implements(Bridge.class)
public class ShadowBridge {

    /**
     * The list is static, so it outlives activities and tests and each test must clear it. A
     * CopyOnWriteArrayList lets it be read, cleared and added to from different threads without
     * locking.
     */
    static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void record(String name, Object... args) {

        // record("javaAdMobDidAdEnd", "p1", "videoreward", 0) gives "javaAdMobDidAdEnd(p1,
        // videoreward, 0)". A null argument prints as "null" and an empty string prints nothing,
        // which is how "javaDDNADidRequestUser()" arises.
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) call.append(i > 0 ? ", " : "").append(args[i]);
        calls.add(call.append(')').toString());
    }

    @Implementation
    protected static void javaDidRequestCountryByIP() {

        record("javaDidRequestCountryByIP");
    }

    @Implementation
    protected static void javaDDNADidRequestUser(String data) {

        record("javaDDNADidRequestUser", data);
    }

    @Implementation
    protected static void javaAdMobDidAdIsReady(boolean success, String placementId, String adMobId) {

        record("javaAdMobDidAdIsReady", success, placementId, adMobId);
    }

    @Implementation
    protected static void javaAdMobDidAdFinishedLoading(boolean success, String placementId, String adMobId) {

        record("javaAdMobDidAdFinishedLoading", success, placementId, adMobId);
    }

    @Implementation
    protected static void javaAdMobDidAdStart(String placementId, String adMobId) {

        record("javaAdMobDidAdStart", placementId, adMobId);
    }

    @Implementation
    protected static void javaAdMobDidAdEnd(String placementId, String adMobId, int result) {

        record("javaAdMobDidAdEnd", placementId, adMobId, result);
    }
}
