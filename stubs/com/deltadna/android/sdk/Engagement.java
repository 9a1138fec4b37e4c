package com.deltadna.android.sdk;

import org.json.JSONObject;

/**
 * Part of the deltaDNA SDK replacement: the engage service's answer, null when it held no JSON.
 */
public class Engagement {

    private final JSONObject json;

    Engagement(JSONObject json) {

        this.json = json;
    }

    public JSONObject getJson() {

        return json;
    }
}
