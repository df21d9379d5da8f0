/*
 * Shows one step of a multi-step rating prompt, chosen by the typeView argument, and records the
 * answer in LaunchStorage and the Tracker. Step 1 asks for like or dislike, stores step 2 or 3 and
 * calls StartupPrompt to show a banner. Steps 2 and 3 either open the store page or a feedback
 * e-mail and store step 4, or postpone by storing step 1 with a start time 30 days ahead. If the
 * dialog is destroyed while actionTaken is false, onDestroy sets the step to 0, the launch counter
 * to 5 and the start time 30 days ahead, unless the stored step is already 4.
 */
package by.dalviria.shared.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import by.dalviria.shared.R;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.device.LaunchStorage;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.StartupPrompt;
import by.dalviria.shared.util.StoreLauncher;

import java.util.Calendar;

/**
 * Rating prompt dialog. Its content and button actions depend on the "typeView" step argument;
 * the chosen answer is tracked and stored in the launch preferences.
 */
public class RatingDialogFragment extends DialogFragment {

    /**
     * Prompt step from the typeView argument. Only 1, 2 and 3 get their own texts and actions; any
     * other value keeps the layout's default texts, and its buttons do nothing.
     */
    private int viewType;
    private Tracker tracker;
    private String appName;
    private RatingBar ratingBar;
    private LaunchStorage preferences;
    private TextView messageView;
    private Button leftButton;
    private Button rightButton;

    /**
     * Set by answers that move the flow on; while it is false, onDestroy treats the close as
     * unanswered.
     */
    private boolean actionTaken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        viewType = getArguments().getInt("typeView");
        appName = getArguments().getString("baseAppName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_googleplay_rating_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ratingBar = view.findViewById(R.id.ratingBar);
        messageView = view.findViewById(R.id.message);
        leftButton = view.findViewById(R.id.buttonLeft);
        leftButton.setOnClickListener(this::onNegativeClick);
        rightButton = view.findViewById(R.id.buttonRight);
        rightButton.setOnClickListener(this::onPositiveClick);

        // Must run after the view lookups above, since setupViews writes to those views.
        setupViews();
    }

    private void onNegativeClick(View v) {
        onNegativeAnswer();
    }

    private void onPositiveClick(View v) {
        onPositiveAnswer();
    }

    private void setupViews() {
        // Every use of tracker and preferences below is null-checked, so a missing helper only
        // skips tracking or storing.
        tracker = HelperLocator.getHelper(Tracker.class);
        preferences = HelperLocator.getHelper(LaunchStorage.class);

        // The bar is display-only and fixed at five stars.
        ratingBar.setRating(5);
        ratingBar.setClickable(false);
        ratingBar.setIsIndicator(true);

        //View configuration by type
        switch (viewType) {
            case 1: {
                // Replaces the __app_name__ placeholder with the baseAppName argument; a null
                // appName would make replace throw.
                messageView.setText(getActivity()
                        .getString(R.string.rating_dialog_title_step_1)
                        .replace("__app_name__", appName));
            }
            break;
            default: {
                // Steps 2 and 3 show no stars; only the message and the button labels change.
                ratingBar.setVisibility(View.GONE);
                if (viewType == 2) {
                    messageView.setText(R.string.rating_dialog_title_step_2);
                    leftButton.setText(R.string.not_now);
                    rightButton.setText(R.string.want);
                } else if (viewType == 3) {
                    messageView.setText(R.string.rating_dialog_title_step_3);
                    leftButton.setText(R.string.not_now);
                    rightButton.setText(R.string.share);
                }
            }
            break;
        }
    }

    private void trackEvent(TrackingEvent event) {
        if (tracker != null) {
            tracker.trackEvent(Maybe.empty(), event);
        }
    }

    private void onNegativeAnswer() {
        if (viewType == 1) {
            trackEvent(new TrackingEvent("pop-up 1", "dislike"));
            // On step 1, dislike leads to step 3 (feedback e-mail) and like leads to step 2 (store
            // page).
            onViewStep3();
            dismiss();
            actionTaken = true;
        }
        if (viewType == 2 || viewType == 3) {
            // Refusing on step 2 or 3 leaves actionTaken false. onDestroy's reset therefore also
            // runs after postponeRating, because the stored step is then 1.
            trackEvent(new TrackingEvent((viewType == 2 ? "pop-up 2" : "pop-up 3"), "no"));
            postponeRating();
        }
    }

    private void onPositiveAnswer() {
        if (viewType == 1) {
            trackEvent(new TrackingEvent("pop-up 1", "like"));
            onViewStep2();
            actionTaken = true;
            dismiss();
        }
        if (viewType == 2) {
            trackEvent(new TrackingEvent("pop-up 2", "yes"));
            openRateApp();
            actionTaken = true;
            // Step 4 marks the prompt finished; once it is stored, onDestroy leaves the stored
            // values alone.
            setStep(4);
            dismiss();
        }
        if (viewType == 3) {
            trackEvent(new TrackingEvent("pop-up 3", "yes"));
            sendFeedbackEmail();
            actionTaken = true;
            setStep(4);
            dismiss();
        }
    }

    private void postponeRating() {
        setStep(1);
        Calendar futureDate = Calendar.getInstance();
        // The start time is now plus 30 calendar days, stored as epoch milliseconds.
        futureDate.add(Calendar.DAY_OF_YEAR, 30);
        long timeInMillis = futureDate.getTimeInMillis();
        setTimeToStart(timeInMillis);
        dismiss();
    }

    private void setTimeToStart(long time) {
        if (preferences != null) {
            preferences.updateTimeToStart(time);
        }
    }

    private void setStep(int step) {
        if (preferences != null) {
            preferences.updateStepToStart(step);
        }
    }

    @Override
    public void onDestroy() {
        // Runs for any close without a step-advancing answer, such as closing with back, unless
        // the stored step is 4. It then stores step 0, launch counter 5 and a start time 30 days
        // out.
        if (!actionTaken && preferences != null && preferences.getStepToStart() != 4) {
            preferences.updateStepToStart(0);
            preferences.updateLaunchCounter(5);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 30);
            preferences.updateTimeToStart(c.getTimeInMillis());
        }
        super.onDestroy();
    }

    private void openRateApp() {
        // Opens the store page through StoreLauncher, using the host activity as the Context.
        StoreLauncher.openAppPage((Context) getActivity());
    }

    private void sendFeedbackEmail() {
        // ACTION_SENDTO with a mailto: Uri limits the chooser to e-mail apps. The subject gets the
        // app name swapped in, as in the step 1 text.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getActivity().getString(R.string.rating_comment_email_addressee), null));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getActivity().getString(R.string.rating_comment_email_subject).replace("__app_name__", appName));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getActivity().getString(R.string.rating_comment_email_message));
        getActivity().startActivity(
                Intent.createChooser(emailIntent, getActivity().getString(R.string.send_email)));
    }

    private void onViewStep2() {
        // Tracks pop-up 2 as viewed when step 1 is answered with like, then stores step 2.
        trackEvent(new TrackingEvent("pop-up 2", "view"));
        completeStep(2);
    }

    private void onViewStep3() {
        trackEvent(new TrackingEvent("pop-up 3", "view"));
        completeStep(3);
    }

    private void completeStep(int step) {
        // The step is stored first so that StartupPrompt.showBanner sees the updated preferences.
        setStep(step);
        StartupPrompt.showBanner(getActivity(), preferences);
    }
}
