package com.deltadna.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the deltaDNA SDK replacement: a JSON object of event parameters. Params and products put
 * into it nest as JSON objects.
 */
public class Params {

    final JSONObject json = new JSONObject();

    public Params put(String key, Object value) {

        try {
            json.put(key, value instanceof Params ? ((Params) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
