/*
 * Offers two widget options: changing the widget background and editing the widget's currencies.
 * The fragment passes itself to the currency editor as the data-changed listener. When the editor
 * reports a change, the fragment broadcasts an update to both widget provider classes. Going up
 * switches the navigation activity back to the main settings menu item instead of popping the back
 * stack.
 */
package by.dalviria.finance.android.ui.fragments.settings.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.activities.NavigationActivity;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.fragments.edit.BaseCurrenciesListFragment;
import by.dalviria.finance.android.ui.fragments.settings.SettingsFragment;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.ui.menu.SimpleMenuItem;
import by.dalviria.shared.widget.CourceAppWidgetProvider;
import by.dalviria.shared.widget.ExtendedRatesWidgetProvider;

public class WidgetSettingsFragment extends BaseFragment implements BaseCurrenciesListFragment.OnDataChangedListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View changeBackground = view.findViewById(R.id.background);
        TextView title = (TextView) changeBackground.findViewById(R.id.title);
        title.setText(R.string.title_widget_background);
        changeBackground.setOnClickListener(v -> getNavigationController().showChangeWidgetBackground());

        View editCurrencies = view.findViewById(R.id.currencies);
        TextView editCurrenciesTitle = (TextView) editCurrencies.findViewById(R.id.title);
        editCurrenciesTitle.setText(R.string.title_edit_currencies);
        editCurrencies.setOnClickListener(v -> {
            trackEvent(new TrackingEvent("options", "edit"));
            // Passing this fragment means onDataChanged below is called when the edited currency
            // list changes.
            getNavigationController().showEditNbCurrenciesScreen(this, 8, 24, "options");
        });
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_widget_settings);
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("WidgetSettings");
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_widget_settings;
    }

    @Override
    public boolean navigateUp() {
        // When the host is not a NavigationActivity, this returns false so that up-navigation is
        // left to other handling.
        if (getActivity() instanceof NavigationActivity) {
            ((NavigationActivity) getActivity()).switchTo(
                    new SimpleMenuItem(R.drawable.ic_menu_settings, getString(R.string.menu_settings),
                            SettingsFragment.class, "settings"));
            return true;
        }
        return false;
    }

    @Override
    public int getNavigateLevel() {
        return 1;
    }

    @Override
    public void onDataChanged() {
        // Both providers are refreshed on each change, one broadcast per class, so each widget
        // type picks up the new currency list.
        updateWidget(ExtendedRatesWidgetProvider.class);
        updateWidget(CourceAppWidgetProvider.class);
    }

    private void updateWidget(Class<?> cls) {
        // Naming the provider class makes the broadcast explicit, so it goes only to that receiver
        // in this app. The application context is used for the intent.
        Intent intent = new Intent(getActivity().getApplicationContext(), cls);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        getActivity().sendBroadcast(intent);
    }
}
