/*
 * Posts every report to the main thread, then routes it by build type. Release builds send
 * exceptions and messages to Crashlytics. Debug builds write to Logcat, or throw for exceptions
 * when failOnNonFatals is set. It depends on TutApplication's instance and handler already being
 * set up.
 */
package by.dalviria.shared.log;

import android.util.Log;

import by.dalviria.shared.app.TutApplication;

public class CrashLogger implements ErrorLogger {

    @Override
    public void logException(final Throwable e) {
        TutApplication.getInstance().onMainThread(new Runnable() {
            @Override
            public void run() {
                reportException(e);
            }
        });
    }

    private static void reportException(Throwable e) {
        if (!TutApplication.getInstance().isDebug()) {
            com.crashlytics.android.Crashlytics.logException(e);
        } else if (TutApplication.getInstance().failOnNonFatals()){
            // This throws inside the Runnable posted to the main Handler, so the crash happens on
            // the main thread, not in the caller of logException.
            throw new RuntimeException("Debug exception (non-fatal on release): ", e);
        } else {
            Log.d("CrashlyticsLogger", "Debug exception (non-fatal on release): ", e);
        }
    }

    @Override
    public void logMessage(final String text) {
        TutApplication.getInstance().onMainThread(new Runnable() {
            @Override
            public void run() {
                reportMessage(text);
            }
        });
    }

    private static void reportMessage(String text) {
        if (!TutApplication.getInstance().isDebug()) {
            com.crashlytics.android.Crashlytics.log(text);
        } else {
            Log.e("CrashlyticsLogger", text);
        }
    }
}
