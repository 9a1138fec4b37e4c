package com.deltadna.android.sdk;

/**
 * Part of the deltaDNA SDK replacement: an event's name and params, recorded with
 * DDNA.recordEvent.
 */
public class Event<T extends Event<T>> {

    private final String name;
    private final Params params = new Params();

    public Event(String name) {

        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T putParam(String key, Object value) {

        params.put(key, value);
        return (T) this;
    }

    String getName() {

        return name;
    }

    Params getParams() {

        return params;
    }
}
