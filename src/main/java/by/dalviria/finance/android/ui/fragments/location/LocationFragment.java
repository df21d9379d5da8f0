/*
 * Lets the user pick a city from a region-grouped list or turn on automatic detection. onAttach
 * builds a LocationManager whose city callback keeps the latest cities and hands them to the
 * LocationDetector. onViewCreated sets up the adapter, the auto-detect toggle and the list,
 * creates the detector if location permission is already held, subscribes to city changes and
 * loads data. The detector may instead be created later in onRequestPermissionsResult, which then
 * passes it the kept cities. A tap on a row updates both the adapter selection and the city stored
 * in the config.
 */
package by.dalviria.finance.android.ui.fragments.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.functional.IgnoreErrors;
import by.dalviria.finance.android.location.LocationDetector;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.widget.CheckableItem;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LocationFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * onRequestPermissionsResult checks for this code to recognise the reply to the request made
     * in setAutoDetect.
     */
    private static final int REQUEST_CODE_LOCATION = 8;
    /**
     * Re-selects the row for the config's city whenever that city changes. It is subscribed in
     * onViewCreated and unsubscribed in onDestroyView so it isn't kept past the view.
     */
    private final Runnable mOnCityChanged = onVisible(new Runnable() {
        @Override
        public void run() {
            mAdapter.setSelected(getConfig().getCity());
        }
    });
    private LocationManager mLocationManager;
    private LocationAdapter mAdapter;
    private LocationDetector mLocationDetector;
    private List<City> mCities;

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_location);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts require the application to be FinanceTutBy and the host activity an
        // OrmLiteBaseFragmentActivity, or a ClassCastException is thrown here. Load errors go to
        // IgnoreErrors.
        mLocationManager = new LocationManager(((FinanceTutBy) activity.getApplication()).getConfig(),
                ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
                new ORMCacheController(((FinanceTutBy) activity.getApplication()).getConfig(),
                        (((OrmLiteBaseFragmentActivity) activity).getHelper())),
                new Receiver<List<City>>() {
                    @Override
                    public void receive(List<City> cities) {
                        // The detector is null until location permission exists. Cities that
                        // arrive before then are kept and passed on when it is made.
                        mCities = cities;
                        if (mLocationDetector != null) {
                            mLocationDetector.updateCities(cities);
                        }
                    }
                }, new IgnoreErrors()
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final LocationItem item = mAdapter.getItem(position);

        trackEvent(new TrackingEvent("\u0441ity", "change", item.city().getName()));

        // The adapter selection changes before the city is stored, so the check mark moves at
        // once.
        mAdapter.setSelected(item);
        getConfig().setCity(item.city());
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("ChangeCity_");
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_location;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new LocationAdapter(getActivity());

        final View disableView = view.findViewById(R.id.disable_mask);

        final CheckableItem checkableItem = (CheckableItem) view.findViewById(R.id.auto_detect);
        checkableItem.setText(R.string.title_auto_detect);
        checkableItem.setChecked(getConfig().getAutoDetectCity());
        // Applies the stored setting at start, which may show the mask and ask for permission
        // right away.
        setAutoDetect(disableView, getConfig().getAutoDetectCity());

        checkableItem.setOnCheckedListener(new CheckableItem.OnCheckedListener() {
            @Override
            public void onCheck(boolean checked) {
                setAutoDetect(disableView, checked);
            }
        });

        final StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Either coarse or fine permission is enough to build the detector.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationDetector = new LocationDetector(((FinanceTutBy) TutApplication.getInstance()).getConfig());
        }

        getConfig().onCityChangedSubscription().subscribe(mOnCityChanged);

        // forced is false, and the same flag is passed to both the region load and the city load.
        loadData(listView);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            // One granted result is enough. The detector then gets any cities received before
            // permission was given, and super is not called for this request.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    mLocationDetector = new LocationDetector(((FinanceTutBy) TutApplication.getInstance()).getConfig());
                    if (mCities != null) {
                        mLocationDetector.updateCities(mCities);
                    }
                    return;
                }
            }
        }
        // Other request codes, and this code when every result is denied, go to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        // Undoes the subscription made in onViewCreated before the view goes away.
        getConfig().onCityChangedSubscription().unSubscribe(mOnCityChanged);
        super.onDestroyView();
    }

    /**
     * The receiver fills the adapter and selects the city LocationManager found for the config. It
     * then posts the scroll so it runs after the list has laid out and the visible positions are
     * known.
     */
    private void loadData(final StickyListHeadersListView listView) {
        mLocationManager.getData(onVisible(new Receiver<List<LocationItem>>() {
            @Override
            public void receive(List<LocationItem> items) {
                mAdapter.setItems(items);
                final int positionForScroll = mAdapter.setSelected(mLocationManager.getCurrentCity());
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls only when the selected row is at or below the last visible row,
                        // and puts it about mid-screen. For example, with rows 0–9 visible and the
                        // selection at 20, offset is 9 and setSelection(20 - 4) places it near the
                        // middle. A position of -1 skips the scroll whenever any row is visible.
                        if (listView.getLastVisiblePosition() < positionForScroll + 1) {
                            final int offset = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                            listView.setSelection(positionForScroll - (offset / 2));
                        }
                        // The list is made visible after positioning, whether or not it scrolled.
                        listView.setVisibility(View.VISIBLE);
                    }
                }, 0);
            }
        }), false);
    }

    /**
     * When checked, shows the mask over the list and asks for both location permissions, but only
     * if neither is held. The flag is saved in the config either way, even if permission is later
     * refused.
     */
    private void setAutoDetect(View disableView, boolean checked) {
        if (checked) {
            disableView.setVisibility(View.VISIBLE);
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            }
        } else {
            disableView.setVisibility(View.GONE);
        }
        getConfig().setAutoDetectCity(checked);
    }
}
