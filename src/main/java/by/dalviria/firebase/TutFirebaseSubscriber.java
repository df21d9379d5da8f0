/*
 * Keeps the push token registered. schedule queues a recurring job about once a day and, on
 * request, a one-off job within a minute; both run this service. Each run checks that Play
 * services are available, then fetches the token on the I/O executor. The token is handed to the
 * registrar for cloud and remote API registration, and the job reports completion, asking for a
 * retry unless registration finished.
 */
package by.dalviria.firebase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.dispatch.Registrar;
import by.dalviria.shared.executor.AppExecutors;
import by.dalviria.shared.util.HelperLocator;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class TutFirebaseSubscriber extends JobService {

    public static void schedule(Context cxt, boolean isImmediate) {
        final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(cxt));

        // The one-off job has its own tag, so it never replaces the daily job. Replace-current
        // makes a repeated request restart its 0 to 60 second window.
        if (isImmediate) {
            final Job immediately = dispatcher.newJobBuilder()
                    .setService(TutFirebaseSubscriber.class)
                    .setTag(TutFirebaseSubscriber.class.getSimpleName() + "now")
                    .setReplaceCurrent(true)
                    .setRecurring(false)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(0, 60))
                    .build();
            // mustSchedule throws when scheduling fails, and in that case the daily job below is
            // not queued either.
            dispatcher.mustSchedule(immediately);
        }

        // The daily job replaces an existing one only on an immediate request; otherwise a job
        // already queued under this tag is kept. The 86400-second window means a run 24 hours
        // after scheduling.
        final Job job = dispatcher.newJobBuilder()
                .setService(TutFirebaseSubscriber.class)
                .setTag(TutFirebaseSubscriber.class.getSimpleName())
                .setReplaceCurrent(isImmediate)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(86400, 86400))
                .build();

        dispatcher.mustSchedule(job);
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // True tells the dispatcher that work continues in the background until jobFinished; false
        // ends the job at once with no registration and no retry.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            AppExecutors.ioExecutor.submit(() -> syncToken(jobParameters));
            return true;
        }
        return false;
    }

    private void syncToken(JobParameters jobParameters) {
        // Starts true, so only a registration that returns normally clears the retry request.
        boolean needsRetry = true;
        try {
            registerToken(FirebaseInstanceId.getInstance());
            needsRetry = false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // In finally, so the job is reported finished whether or not registration threw;
            // reschedule is requested only when it did not complete.
            jobFinished(jobParameters, needsRetry);
        }
    }

    private void registerToken(FirebaseInstanceId instanceId) throws IOException {
        final Registrar registrar = HelperLocator.getHelper(Registrar.class);
        // getToken does network work, which is why this runs on the I/O executor. An empty or null
        // token registers nothing.
        String token = instanceId.getToken(TutApplication.getInstance().getFCMSenderId(), "FCM");
        Log.d("Firebase", "FirebaseInstanceId token received");
        if (!TextUtils.isEmpty(token)) {
            registrar.registerToCloud(token);
            registrar.registerToRemoteApi(token);
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // True asks the dispatcher to reschedule the job when it is stopped before finishing.
        return true;
    }
}
