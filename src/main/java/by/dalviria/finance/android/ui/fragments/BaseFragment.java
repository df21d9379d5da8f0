/*
 * Base fragment for the app's screens. onAttach caches the host activity's NavigationController.
 * onStart reports the screen name to the Tracker when a subclass supplies one. The view lifetime
 * brackets a city-change subscription: onViewCreated subscribes mOnCityChanged and onDestroyView
 * removes it, so the notice can only arrive while a view exists. Config and Tracker come from
 * HelperLocator.
 */
package by.dalviria.finance.android.ui.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.navigation.NavigationController;
import by.dalviria.finance.android.ui.activities.BaseFragmentActivity;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.ui.fragment.TutBaseFragment;
import by.dalviria.shared.util.HelperLocator;

public abstract class BaseFragment extends TutBaseFragment {

    /**
     * Set while the BaseFragment constructor runs, before subclass fields are initialised, so an
     * override of screenTrackingName must not read its own fields.
     */
    private final Maybe<String> mScreenName = screenTrackingName();
    private NavigationController mNavigationController;
    /**
     * Wrapped by onVisible. Shows an info notice with the current city name appended to the
     * location-detected text.
     */
    private Runnable mOnCityChanged = onVisible(() -> getNotificationsController()
            .showInfo(getString(R.string.location_detected_info) + getConfig().getCity().getName()));

    protected Maybe<String> screenTrackingName() {
        return Maybe.empty();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mNavigationController = getBaseFragmentActivity().getNavigationController();
    }

    /**
     * Throws ClassCastException if the host is not a BaseFragmentActivity, and onAttach depends on
     * this cast.
     */
    public BaseFragmentActivity getBaseFragmentActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    public Config getConfig() {
        return HelperLocator.getHelper(Config.class);
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.app_name);
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    @Override
    public int getLogoId() {
        return R.drawable.ic_ab_logo;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mScreenName.isPresent()) {
            HelperLocator.getHelper(Tracker.class).trackScreen(mScreenName.get());
        }
    }

    public void trackEvent(TrackingEvent event) {
        // The screen name is passed even when it is empty.
        HelperLocator.getHelper(Tracker.class).trackEvent(mScreenName, event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getConfig().onCityChangedSubscription().subscribe(mOnCityChanged);
    }

    @Override
    public void onDestroyView() {
        // The same Runnable instance that was subscribed is removed here.
        getConfig().onCityChangedSubscription().unSubscribe(mOnCityChanged);
        super.onDestroyView();
    }

    protected NavigationController getNavigationController() {
        return mNavigationController;
    }

    public boolean isConnectedInternet() {
        ConnectivityManager cm = (ConnectivityManager) FinanceTutBy.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network or it is not connected.
        return nInfo != null && nInfo.isConnected();
    }
}
