package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Unity Ads' metadata, which is not served: the values set are written to the app's
 * SharedPreferences (PREFERENCES) on commit, not before.
 */
public class MetaData {

    public static final String PREFERENCES = "unityads-metadata";

    private final Context context;
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {

        this.context = context;
    }

    public void set(String key, Object value) {

        values.put(key, value);
    }

    public void commit() {

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        editor.commit();
    }
}
