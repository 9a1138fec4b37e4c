package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Below API 21 a scheduled notification arrives here as an alarm; from 21 JobSchedulerService
 * shows it instead.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LocalNotificationManager.show(context, intent.getStringExtra("message"));
    }
}
