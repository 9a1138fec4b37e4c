package com.spaghetti.fast.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Replacement for the outside SDK's PendingIntent helper, which no registry serves. From API 23
 * it adds FLAG_IMMUTABLE, since from API 31 a PendingIntent without a mutability flag is refused.
 */
public class SdkHelper {

    public static PendingIntent getPendingActivity(Context context, int requestCode, Intent intent, int flags) {

        return PendingIntent.getActivity(context, requestCode, intent, immutable(flags));
    }

    public static PendingIntent getPendingBroadcast(Context context, int requestCode, Intent intent, int flags) {

        return PendingIntent.getBroadcast(context, requestCode, intent, immutable(flags));
    }

    private static int immutable(int flags) {

        return Build.VERSION.SDK_INT >= 23 ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
