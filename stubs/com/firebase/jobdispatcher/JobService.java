/*
 * Stand-in for firebase-jobdispatcher's JobService (the scheduler runs on the Play services host,
 * which is not here): the service a Job names. The stand-in FirebaseJobDispatcher makes it by
 * reflection (it needs a public no-argument constructor), attaches it to the application context
 * and calls onStartJob on the main looper. onStopJob is never called: nothing here stops a job.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * Returns true while work goes on after it returns; that work ends with jobFinished.
     */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Ends a job whose onStartJob returned true, from any thread; a job that has already ended is
     * not affected. With needsReschedule the job runs again after a retry delay.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        FirebaseJobDispatcher.onJobFinished(this, job, needsReschedule);
    }

    final void attach(Context base) {
        attachBaseContext(base);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
