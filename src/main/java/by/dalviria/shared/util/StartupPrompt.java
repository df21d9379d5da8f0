/*
 * Drives a rating prompt from a step value and counters held in LaunchStorage. advanceStartStep
 * moves the step to 1 once a stored expiry time has passed or, when no expiry is set, once a
 * launch counter has run down. isPromptEnabled reports whether the current step allows the prompt.
 * showStartupPrompt logs a view event and then shows a themed RatingDialogFragment, passing it the
 * current step and the app label.
 */
package by.dalviria.shared.util;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;

import java.util.Calendar;

import by.dalviria.shared.R;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.device.LaunchStorage;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.ui.fragment.BundleBuilder;
import by.dalviria.shared.ui.fragment.FragmentArgs;
import by.dalviria.shared.ui.widgets.RatingDialogFragment;

public class StartupPrompt {

    public static void showStartupPrompt(FragmentActivity activity, LaunchStorage launchStorage, Tracker tracker) {
        tracker.trackEvent(Maybe.empty(), new TrackingEvent("pop-up 1", "view"));
        showBanner(activity, launchStorage);
    }

    public static void showBanner(FragmentActivity activity, LaunchStorage launchStorage) {
        RatingDialogFragment dialogFragment = new RatingDialogFragment();
        Bundle args = new BundleBuilder()
                .withInt("typeView", launchStorage.getStepToStart())
                .withString("baseAppName", AppInfo.getAppName(activity))
                .build();
        showDialog(activity, FragmentArgs.attachArguments(dialogFragment, args));
    }

    public static boolean isPromptEnabled(LaunchStorage launchStorage) {
        int stepToStart = launchStorage.getStepToStart();
        // Steps 0 and 4 switch the prompt off, and every other step switches it on.
        return stepToStart != 0 && stepToStart != 4;
    }

    private static void showDialog(FragmentActivity activity, DialogFragment dialogFragment) {
        TypedValue outValue = new TypedValue();
        // If the theme lacks this attribute, resourceId stays 0, which setStyle takes as no custom
        // theme.
        activity.getTheme().resolveAttribute(
                R.attr.tutSmallBannerStyle,
                outValue, true);
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE,
                outValue.resourceId);
        dialogFragment.show(activity.getSupportFragmentManager(), "dialog");
    }

    public static void advanceStartStep(LaunchStorage launchStorage) {
        int stepToStart = launchStorage.getStepToStart();
        // Step 4 is never advanced from here.
        if (stepToStart != 4) {
            long expire = launchStorage.getTimeToStart();
            Calendar calendar = Calendar.getInstance();
            // A stored expiry takes priority; the launch counter is consulted only while the
            // expiry is 0.
            if (expire != 0) {
                // The expiry counts as passed at the exact millisecond too. Clearing it hands
                // later calls back to the launch counter.
                if (expire - calendar.getTimeInMillis() <= 0) {
                    launchStorage.updateTimeToStart(0);
                    launchStorage.updateStepToStart(1);
                }
            } else {
                // count launches down; after the last one reset the counter and move to step 1
                int counter = launchStorage.getLaunchCounter();
                // Starting from 5, calls at 5, 4, 3 and 2 just decrement the counter; the call at
                // 1 resets it to 5 and sets step 1. A counter of 0 or below also triggers the
                // reset.
                if (counter > 1) {
                    launchStorage.updateLaunchCounter(counter - 1);
                } else {
                    launchStorage.updateLaunchCounter(5);
                    launchStorage.updateStepToStart(1);
                }
            }
        }
    }
}
