/*
 * A job run by JobScheduler on API 21 and up that posts the scheduled notification, taking its
 * text from the job's "message" extra.
 */
package org.cocos2dx.cpp;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        Context context = getApplicationContext();

        LocalNotificationManager.show(context, params.getExtras().getString("message"));
        // Returning false tells the system the work finished synchronously.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // Returning true asks for the job to be rescheduled if it is stopped early.
        return true;
    }
}
