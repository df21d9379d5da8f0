/*
 * Lists one bank's branches in the current city with the cross rate between two currencies,
 * sortable by buy rate or by distance. onAttach reads the bank and currencies from the arguments
 * and builds the base PlacesFilter; query() later swaps in a fresh location when one is available.
 * mLocationDetector stays null until location permission is known to be granted, and switchOrder,
 * query and the adapter's location lambda all treat null as "no location". A distance sort without
 * permission asks for it, and onRequestPermissionsResult creates the detector and retries the
 * sort.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.branches;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.db.SQLiteCacheController;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.db.extractors.Extractor;
import by.dalviria.finance.android.db.extractors.PlaceExtractor;
import by.dalviria.finance.android.location.LocationDetector;
import by.dalviria.finance.android.managers.CursorManager;
import by.dalviria.finance.android.notification.LocationNotification;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.GeoPoint;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.currencyrates.CurrencyRatesCursorFragment;
import by.dalviria.finance.android.ui.fragments.currencyrates.sorting.Sorting;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.places.PlaceTypeFilter;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;

import java.sql.SQLException;
import java.util.Collections;

public class BranchesCrossRatesCursorFragment extends CurrencyRatesCursorFragment<Place, BranchesCrossRatesCursorAdapter> {
    /**
     * Only matched in onRequestPermissionsResult to tell this fragment's location request from any
     * others the base class handles.
     */
    private static final int REQUEST_CODE_LOCATION = 8;

    private Bank mBank;
    private Currency mFromCurrency;
    private Currency mToCurrency;

    private LocationDetector mLocationDetector;

    private View mRateHeader;
    private View mBranchNameHeader;

    private PlacesFilter mFilter;

    @Override
    public void onAttach(Activity activity) {
        // The arguments must hold these three keys, because getTitle, getSubTitle and
        // createDataManager dereference the fields without checks.
        mBank = (Bank) getArguments().getSerializable("parent_place");
        mFromCurrency = (Currency) getArguments().getSerializable("from_currency");
        mToCurrency = (Currency) getArguments().getSerializable("to_currency");
        final Maybe<GeoPoint> currentLocation;
        // Either permission is enough. Without one the detector stays null and the filter starts
        // with no location, so later location-dependent calls fall back to the empty case.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            FinanceTutBy application = (FinanceTutBy) TutApplication.getInstance();
            mLocationDetector = new LocationDetector(application.getConfig());
            Maybe<Location> location = mLocationDetector.getCurrentLocation();
            currentLocation = location.isPresent() ? Maybe.of(new GeoPoint(location.get().getLatitude(), location.get().getLongitude()))
                    : Maybe.empty();
        } else {
            currentLocation = Maybe.empty();
        }

        // The location here is fixed at attach time. query() substitutes a newer one whenever the
        // detector has a fix.
        mFilter = new PlacesFilter(currentLocation,
                Maybe.of(mFromCurrency),
                Maybe.of(mToCurrency),
                getBaseFragmentActivity().getBaseApplication().getConfig().getCity(),
                new PlaceTypeFilter(PlaceType.BRANCH),
                Collections.singletonList(mBank),
                2);

        // The fields above are set before the base attach runs, so overrides such as
        // createDataManager and query find them set if the base class calls them during attach.
        super.onAttach(activity);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One granted entry is enough. The detector is created and the distance sort tried again
        // the way a header tap does, since the first attempt returned false while waiting for
        // this result. Other request codes and denials go to the base class.
        if (requestCode == REQUEST_CODE_LOCATION) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    FinanceTutBy application = (FinanceTutBy) TutApplication.getInstance();
                    mLocationDetector = new LocationDetector(application.getConfig());
                    updateOrder(Sorting.DISTANCE);
                    return;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mRateHeader = view.findViewById(R.id.rateHeader);
        // Tapping the rate header sorts by buy rate, and tapping the branch name header sorts by
        // distance, both through the base updateOrder, which consults switchOrder.
        mRateHeader.setOnClickListener(v -> updateOrder(Sorting.BUY_RATE));

        mBranchNameHeader = view.findViewById(R.id.branchNameHeader);
        mBranchNameHeader.setOnClickListener(v -> updateOrder(Sorting.DISTANCE));

        return view;
    }

    @Override
    public String getTitle() {
        return mBank.name();
    }

    @Override
    public String getSubTitle() {
        StringBuilder sb = new StringBuilder();
        // Produces the two currency codes joined by the cross_rate_separator string resource.
        sb.append(mFromCurrency.getCode())
                .append(getString(R.string.cross_rate_separator))
                .append(mToCurrency.getCode());
        return sb.toString();
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("CrossRatesInDepartments_");
    }

    @Override
    protected boolean switchOrder(Sorting sorting) {
        if (sorting == Sorting.BUY_RATE) {
            mRateHeader.setSelected(true);
            mBranchNameHeader.setSelected(false);
            return true;
        } else if (sorting == Sorting.DISTANCE) {
            if (mLocationDetector == null) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION);
                return false;
            }
            Maybe<Location> locationOptional = mLocationDetector.getCurrentLocation();
            if (locationOptional.isPresent()) {
                mRateHeader.setSelected(false);
                mBranchNameHeader.setSelected(true);
                return true;
            } else {
                getNotificationsController().showError(new LocationNotification(getActivity(), R.string.sort_error_location_disabled));
            }
        }
        return false;
    }

    @Override
    protected CursorManager createDataManager(Activity activity) {
        // The cache controller shares the activity's ORM helper, so the activity must be an
        // OrmLiteBaseFragmentActivity and the application a FinanceTutBy.
        return new BranchesCrossRatesCursorManager(mBank,
                mFromCurrency,
                mToCurrency,
                ((FinanceTutBy) activity.getApplication()).getConfig(),
                ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
                new SQLiteCacheController(((FinanceTutBy) activity.getApplication()).getConfig(), ((OrmLiteBaseFragmentActivity) activity).getHelper()));
    }

    @Override
    protected BranchesCrossRatesCursorAdapter createAdapter(Cursor cursor) {
        // The lambda reads mLocationDetector on each call instead of capturing it, so a detector
        // created after a permission grant is seen by rows bound afterwards.
        return new BranchesCrossRatesCursorAdapter(getActivity(), cursor,
                () -> mLocationDetector != null ? mLocationDetector.getCurrentLocation() : Maybe.empty());
    }

    @Override
    protected Sqlable query() {
        // With a detector and a present fix, the filter gets the current location; otherwise the
        // filter from onAttach is used unchanged.
        return mLocationDetector != null
                && mLocationDetector.getCurrentLocation().isPresent()
                ?
                mFilter.withLocation(mLocationDetector.getCurrentLocation().get())
                :
                mFilter;
    }

    @Override
    protected Extractor<Place> dataExtractor(DatabaseHelper helper) {
        // If PlaceExtractor cannot be built, the stack trace is printed and null is returned to
        // the base class.
        try {
            return new PlaceExtractor(helper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onItemSelected(Place point) {
        getNavigationController().showBranchScreen(point);
    }

    @Override
    protected int indicatorContainer() {
        return R.id.main_content;
    }

    @Override
    protected int headerMessageId() {
        return R.id.wifiMessage;
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_branches_cross_rates;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.swipe;
    }

    @Override
    protected int listViewId() {
        return R.id.ratesListView;
    }

    @Override
    protected int sortingMenuId() {
        return R.menu.branches_cross_rates_sort_types;
    }

    @Override
    protected Maybe<Sorting> defaultSorting() {
        return Maybe.of(Sorting.BUY_RATE);
    }

    @Override
    protected String trackerCategory() {
        return "cross_rates_in_departments";
    }
}
