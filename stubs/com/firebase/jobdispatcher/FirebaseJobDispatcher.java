/*
 * Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher (the scheduler runs on the Play
 * services host, which is not here): schedules jobs on the main looper. A job runs at its
 * trigger's window start: its service is made by reflection from the class the Job names, attached
 * to the application context, created and given onStartJob. A recurring job runs again its window
 * end after each run ends; one finished with needsReschedule runs again after RETRY_DELAY_MS.
 * Scheduled jobs are kept per tag for the whole process, as the host's scheduler would keep them.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class FirebaseJobDispatcher {

    private static final long RETRY_DELAY_MS = 30_000L;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    // Guarded by itself: the job waiting to run for each tag.
    private static final Map<String, Runnable> sPending = new HashMap<>();
    // Touched on the main looper only: jobs whose onStartJob returned true, until jobFinished.
    private static final Map<JobParameters, JobService> sRunning = new IdentityHashMap<>();

    private final GooglePlayDriver mDriver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job at its window start. A job already waiting under the same tag is replaced
     * if the new job says setReplaceCurrent(true); otherwise the waiting one stays and the new job
     * is dropped.
     */
    public void mustSchedule(Job job) {
        schedule(mDriver.getContext(), job, job.getTrigger().getWindowStart() * 1000L,
                job.shouldReplaceCurrent());
    }

    private static void schedule(final Context context, final Job job, long delayMs, boolean replace) {
        synchronized (sPending) {
            Runnable waiting = sPending.get(job.getTag());
            // A job the handler no longer holds (its looper was cleared) is not waiting any more.
            if (waiting != null && sMainHandler.hasCallbacks(waiting)) {
                if (!replace) {
                    return;
                }
                sMainHandler.removeCallbacks(waiting);
            }
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    synchronized (sPending) {
                        if (sPending.get(job.getTag()) != this) {
                            return;
                        }
                        sPending.remove(job.getTag());
                    }
                    start(context, job);
                }
            };
            sPending.put(job.getTag(), run);
            sMainHandler.postDelayed(run, delayMs);
        }
    }

    private static void start(Context context, Job job) {
        JobService service;
        try {
            service = job.getService().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the job service " + job.getService(), e);
        }
        service.attach(context);
        service.onCreate();
        if (service.onStartJob(job)) {
            sRunning.put(job, service);
        } else {
            end(context, job, service, false);
        }
    }

    static void onJobFinished(final JobService service, final JobParameters parameters,
                              final boolean needsReschedule) {
        sMainHandler.post(() -> {
            if (sRunning.get(parameters) == service) {
                sRunning.remove(parameters);
                Job job = (Job) parameters;
                end(service.getBaseContext(), job, service, needsReschedule);
            }
        });
    }

    private static void end(Context context, Job job, JobService service, boolean needsReschedule) {
        service.onDestroy();
        // A job scheduled under the same tag meanwhile is newer and stays.
        if (needsReschedule) {
            schedule(context, job, RETRY_DELAY_MS, false);
        } else if (job.isRecurring()) {
            schedule(context, job, job.getTrigger().getWindowEnd() * 1000L, false);
        }
    }
}
