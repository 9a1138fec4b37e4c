/*
 * Schedules and shows delayed local notifications. Below API 21, an AlarmManager alarm fires a
 * broadcast to AlarmReceiver. From API 21, a JobScheduler job runs JobSchedulerService, which
 * calls show with the stored text. cancelAll undoes either path for the matching API level.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v4.app.NotificationCompat;

import com.levelappstudios.ninjadash.R;
import com.spaghetti.fast.utils.SdkHelper;

import java.util.Calendar;

public class LocalNotificationManager {

    /**
     * From API 33 posting notifications needs the runtime permission; below that there is nothing
     * to ask.
     */
    public static void askPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && Bridge.activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            Bridge.activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    /**
     * Each scheduled job takes the next id. The counter is static and starts at 0 in every
     * process, and scheduling with an id that is already pending replaces that job.
     */
    static int JOB = 0;

    public static void show(Context context, String text) {

        // The builder and the channel created below have to use the same id, or the notification
        // has no channel on API 26 and up.
        String channelId = "ninja_channel";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
            .setContentTitle("Ninja Dash")
            .setContentText(text);

        Intent onClickIntent = new Intent(context, AppActivity.class);
        // Tapping the notification opens AppActivity, using request code 0 and
        // FLAG_UPDATE_CURRENT.
        PendingIntent intent = SdkHelper.getPendingActivity(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26. Creating one again with the same id is allowed, so it is
        // done on every show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "NINJA DASH", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
        }
        // Notification id 1 is fixed, so each new notification replaces the one already shown.
        manager.notify(1, builder.build());
    }

    /**
     * Intent identity ignores extras, so this always yields the same PendingIntent, updated to carry
     * this text. That is why cancelAll can pass null text and still match.
     */
    private static PendingIntent getPendingIntent(String text) {

        Intent alarmIntent = new Intent(Bridge.activity.getApplicationContext(), AlarmReceiver.class);
        alarmIntent.putExtra("message", text);
        return SdkHelper.getPendingBroadcast(Bridge.activity.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void schedule(int seconds, String text, String title) {

        // Below API 21 every call reuses the same PendingIntent, so a new alarm replaces the
        // pending one and only the latest message fires.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            Calendar calendar = Calendar.getInstance();
            // The trigger time is now plus seconds: for seconds = 3600, one hour from the call.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, seconds);

            PendingIntent pendingIntent = LocalNotificationManager.getPendingIntent(text);

            AlarmManager alarmManager = (AlarmManager) Bridge.activity.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device to deliver.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {

            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("message", text);

            ComponentName serviceName = new ComponentName(Bridge.activity.getApplicationContext(), JobSchedulerService.class);
            // For seconds = 3600, minimum latency is 3,600,000 ms and the deadline is 3,660,000
            // ms, a 60-second window.
            JobInfo.Builder builder = new JobInfo.Builder(JOB++, serviceName)
                    .setMinimumLatency(seconds * 1000L)
                    .setOverrideDeadline((seconds + 60) * 1000L)
                    .setExtras(bundle);

            JobScheduler jobScheduler = (JobScheduler) Bridge.activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
    }

    public static void cancelAll() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            PendingIntent pendingIntent = LocalNotificationManager.getPendingIntent(null);

            AlarmManager alarmManager = (AlarmManager) Bridge.activity.getSystemService(Context.ALARM_SERVICE);
            // This cancels the single alarm, matched through the shared PendingIntent.
            alarmManager.cancel(pendingIntent);
        } else {

            JobScheduler jobScheduler = (JobScheduler)Bridge.activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // This cancels every job this app has scheduled, not only the notification jobs.
            jobScheduler.cancelAll();
        }
    }
}
