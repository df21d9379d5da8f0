/*
 * Builds the settings screen from views already in the fragment_settings layout and wires each one
 * up in onViewCreated. Two toggle rows read their starting state from the shared config and write
 * every change back to it. Four plain rows each get a title and a click handler. The click
 * handlers either move to another settings screen through the navigation controller or open a
 * store page. Toggles and store links also record a tracking event under the "options" category.
 */
package by.dalviria.finance.android.ui.fragments.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.widget.CheckableItem;
import by.dalviria.firebase.TutFirebaseSubscriber;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.StoreLauncher;

public class SettingsFragment extends BaseFragment {

    @Override
    public String getTitle() {
        // The title comes from the application context rather than the fragment, so it can be read
        // even when the fragment is not attached.
        return TutApplication.getInstance().getString(R.string.title_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CheckableItem autoRefreshSettings = (CheckableItem) view.findViewById(R.id.auto_refresh);
        autoRefreshSettings.setText(R.string.title_auto_refresh);
        // The starting state mirrors the stored flag. The listener below saves each later toggle
        // before it tracks it, so the config and the check mark stay in step.
        autoRefreshSettings.setChecked(getConfig().getAutoRefresh());
        autoRefreshSettings.setOnCheckedListener(checked -> {
            getConfig().setAutoRefresh(checked);
            String action = checked ? "refresh_on" : "refresh_off";
            trackEvent(new TrackingEvent("options", action));
        });

        CheckableItem pushNotifications = (CheckableItem) view.findViewById(R.id.push);
        pushNotifications.setText(R.string.title_push);
        pushNotifications.setChecked(getConfig().isPushNotificationsEnabled());
        pushNotifications.setOnCheckedListener(checked -> {
            getConfig().setPushNotificationsEnabled(checked);
            String action = checked ? "push_on" : "push_off";
            // This runs for both on and off, and only after the new flag has been saved to the
            // config.
            TutFirebaseSubscriber.schedule(TutApplication.getInstance(), true);
            trackEvent(new TrackingEvent("options", action));
        });

        // The four plain rows share one item layout that holds a child with the id title, so each
        // row looks up that child inside its own container rather than in the whole view.
        View changeStartScreen = view.findViewById(R.id.change_start_screen);
        TextView title = (TextView) changeStartScreen.findViewById(R.id.title);
        title.setText(R.string.title_change_start_screen);
        changeStartScreen.setOnClickListener(v -> getNavigationController().showChangeStartScreen());

        View widgetSettings = view.findViewById(R.id.widget_settings);
        TextView widgetSettingsTitle = (TextView) widgetSettings.findViewById(R.id.title);
        widgetSettingsTitle.setText(R.string.title_widget_settings);
        widgetSettings.setOnClickListener(v -> getNavigationController().showWidgetSettings());

        View rateApp = view.findViewById(R.id.rate_app);
        TextView rateAppTitle = (TextView) rateApp.findViewById(R.id.title);
        rateAppTitle.setText(R.string.title_rate_app);
        // The store opens first and the event is tracked after it. Both run on every tap, because
        // there is no guard against repeated taps.
        rateApp.setOnClickListener(v -> {
            StoreLauncher.openAppPage(getActivity());
            trackEvent(new TrackingEvent("options", "rate"));
        });

        View otherApps = view.findViewById(R.id.other_apps);
        TextView otherAppsTitle = (TextView) otherApps.findViewById(R.id.title);
        otherAppsTitle.setText(R.string.title_other_apps);
        otherApps.setOnClickListener(v -> {
            StoreLauncher.openMarketPublisher(getActivity());
            trackEvent(new TrackingEvent("options", "view_apps"));
        });
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        // The screen name ends in an underscore. The tracker receives it exactly as written here.
        return Maybe.of("Settings_");
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_settings;
    }
}
