package com.deltadna.android.sdk.listeners;

import com.deltadna.android.sdk.Engagement;

/**
 * Part of the deltaDNA SDK replacement: receives the answer of DDNA.requestEngagement on the main
 * thread.
 */
public interface EngageListener<E extends Engagement> {

    void onCompleted(E engagement);

    void onError(Throwable t);
}
