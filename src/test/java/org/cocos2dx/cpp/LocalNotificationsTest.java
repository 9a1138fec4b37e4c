/*
 * Tests scheduling, showing and cancelling local notifications through Bridge on both paths. One
 * path uses JobScheduler jobs run by JobSchedulerService. The other, with SDK_INT forced to 19,
 * uses an AlarmManager alarm whose PendingIntent shows the notification when sent. posted() checks
 * the one notification shown, its title and that tapping it opens AppActivity. SDK_INT is a static
 * field changed by reflection, so its value is saved when each test instance is made and restored
 * after each test.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    /**
     * JUnit builds a new instance per test, so this holds the value before that test changes
     * anything.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void start() {

        Robolectric.setupActivity(AppActivity.class);
    }

    @After
    public void restoreSdk() {

        // Without this, the forced value 19 would stay in place for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private Notification posted() {

        List<Notification> notifications = shadowOf((NotificationManager) Bridge.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification may be shown, so a duplicate post fails here.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Ninja Dash", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        return notification;
    }

    @Test
    public void permissionIsAskedUntilGranted() {

        Bridge.localnotifications_ask_permissions();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(Bridge.activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(Bridge.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A new activity has no recorded request. A null result therefore proves that asking again
        // after the grant requested nothing.
        Robolectric.setupActivity(AppActivity.class);
        Bridge.localnotifications_ask_permissions();
        assertNull(shadowOf(Bridge.activity).getLastRequestedPermission());
    }

    @Test
    public void scheduledJobShowsTheMessageAndCancelAllLeavesNoJob() throws Exception {

        JobScheduler scheduler = (JobScheduler) Bridge.activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Delays are in seconds. 60 becomes a 60_000 ms latency, and 30 days becomes 2_592_000_000
        // ms. That is above Integer.MAX_VALUE, so the expected value is a long and the conversion
        // must not overflow an int.
        Bridge.localnotifications_schedule(60, "Come back!", "Ninja Dash");
        Bridge.localnotifications_schedule(30 * 86_400, "Still there?", "Ninja Dash");

        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(60_000, job.getMinLatencyMillis());
        // The second job's id is the first job's id plus one.
        assertEquals(30 * 86_400_000L, scheduler.getPendingJob(job.getId() + 1).getMinLatencyMillis());

        // The framework's own constructor of API 35, which the tests run on.
        Constructor<?> constructor = JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class, String[].class, Network.class);
        // The params carry the job's id and extras, so the service reads the message stored at
        // scheduling time. The service is started directly, without the scheduler running it.
        JobParameters params = (JobParameters) constructor.newInstance(
                null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        Robolectric.setupService(JobSchedulerService.class).onStartJob(params);
        Notification notification = posted();
        assertEquals("Come back!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ninja_channel", notification.getChannelId());

        Bridge.localnotifications_cancel_all();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void belowApi21AnAlarmShowsTheMessageAndCancelAllRemovesIt() throws Exception {

        // SDK 19 makes scheduling take the alarm path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        AlarmManager alarms = (AlarmManager) Bridge.activity.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        Bridge.localnotifications_schedule(60, "Come back!", "Ninja Dash");

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // now is read before scheduling. The 10 s slack lets the check pass however long
        // scheduling took.
        assertTrue(alarm.triggerAtTime >= now + 60_000 && alarm.triggerAtTime < now + 70_000);

        // Sending the alarm's PendingIntent and idling the looper delivers the broadcast that
        // shows the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Come back!", posted().extras.getString(Notification.EXTRA_TEXT));

        Bridge.localnotifications_cancel_all();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
