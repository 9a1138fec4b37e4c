package com.deltadna.android.sdk;

/**
 * Part of the deltaDNA SDK replacement: an event's name and params, recorded with
 * DDNA.recordEvent.
 */
public class Event<T extends Event<T>> {

    final String name;
    final Params params = new Params();

    public Event(String name) {

        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T putParam(String key, Object value) {

        params.put(key, value);
        return (T) this;
    }
}
