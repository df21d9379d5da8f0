/*
 * Lists one bank's branches with their rates for one currency, both taken from the arguments under
 * "parent_place" and "currency". It builds a PlacesFilter for branches of that bank in the
 * configured city that doubles as the SQL query, adding the user's location when a fix exists, and
 * hands rows to an adapter that shows distance whenever location is known. Sorting by sell rate,
 * buy rate or distance is chosen through column headers; distance order needs a LocationDetector,
 * which exists only once coarse or fine location permission is granted, either at attach time or
 * after the permission dialog answers. Tapping a branch opens its own screen.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.branches;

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
import by.dalviria.finance.android.data.Hint;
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
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;

import java.sql.SQLException;
import java.util.Collections;

public class BranchesRatesCursorFragment extends CurrencyRatesCursorFragment<Place, BranchesRatesCursorAdapter> {

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the location
     * request made from switchOrder.
     */
    private static final int REQUEST_CODE_LOCATION = 8;

    private Currency mCurrency;
    private Bank mBank;

    /**
     * Stays null while neither location permission is granted; switchOrder, query and the
     * adapter's location provider all check it for null.
     */
    private LocationDetector mLocationDetector;

    private View mBranchNameHeader;
    private View mSellRateHeader;
    private View mBuyRateHeader;

    private PlacesFilter mFilter;

    /**
     * Builds the fragment with the given sorting recorded through setSortingToPersistent; the
     * currency and bank arguments still have to be set for onAttach to read them.
     */
    public static BranchesRatesCursorFragment getInstance(Maybe<Sorting> sorting) {
        BranchesRatesCursorFragment result = new BranchesRatesCursorFragment();
        result.setSortingToPersistent(sorting);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        mBank = (Bank) getArguments().getSerializable("parent_place");
        mCurrency = (Currency) getArguments().getSerializable("currency");

        // Either permission is enough to create the detector; with neither, or with no current
        // fix, the filter starts without a location.
        Maybe<GeoPoint> currentLocation;
        if (ActivityCompat
                .checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            mLocationDetector = new LocationDetector(((FinanceTutBy) TutApplication.getInstance()).getConfig());
            Maybe<Location> locationMaybe = mLocationDetector.getCurrentLocation();

            if (locationMaybe.isPresent()) {
                currentLocation = Maybe.of(new GeoPoint(locationMaybe.get().getLatitude(),
                        locationMaybe.get().getLongitude()));
            } else {
                currentLocation = Maybe.empty();
            }
        } else {
            currentLocation = Maybe.empty();
        }

        // Built before the superclass attach runs, like the argument fields, so it is ready
        // whenever query is called; it carries the starting location, mCurrency, the national
        // currency, the city, a branch-only type filter and a one-bank list.
        mFilter = new PlacesFilter(
                currentLocation, Maybe.of(mCurrency), Maybe.of(getBaseFragmentActivity().getBaseApplication().getConfig().getNationalCurrency()),
                getBaseFragmentActivity().getBaseApplication().getConfig().getCity(),
                new PlaceTypeFilter(PlaceType.BRANCH), Collections.singletonList(mBank), 2);

        super.onAttach(activity);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            // One granted permission is enough to create the detector and retry distance order
            // the way a header tap does, so the sorting is set, kept and applied. A missing
            // location fix still shows the error.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    mLocationDetector = new LocationDetector(((FinanceTutBy) TutApplication.getInstance()).getConfig());
                    updateOrder(Sorting.DISTANCE);

                    return;
                }
            }
        }

        // Any other request code, or a denial of both permissions, falls through to the default
        // handling and leaves the detector null.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        mBranchNameHeader = result.findViewById(R.id.branchNameHeader);
        // Tapping the branch name header asks for distance order, which may open the permission
        // dialog instead of sorting.
        mBranchNameHeader.setOnClickListener(view -> updateOrder(Sorting.DISTANCE));

        mSellRateHeader = result.findViewById(R.id.sellRateHeader);
        mSellRateHeader.setOnClickListener(view -> updateOrder(Sorting.SELL_RATE));

        mBuyRateHeader = result.findViewById(R.id.buyRateHeader);
        mBuyRateHeader.setOnClickListener(view -> updateOrder(Sorting.BUY_RATE));

        return result;
    }

    @Override
    protected boolean switchOrder(Sorting order) {
        if (order == Sorting.DISTANCE) {
            if (mLocationDetector != null) {
                if (mLocationDetector.getCurrentLocation().isPresent()) {
                    mBranchNameHeader.setSelected(true);
                    mBuyRateHeader.setSelected(false);
                    mSellRateHeader.setSelected(false);

                    return true;
                } else {
                    getNotificationsController()
                            .showError(new LocationNotification(getActivity(), R.string.sort_error_location_disabled));
                }
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION);
            }
        } else if (order == Sorting.BUY_RATE) {
            mBranchNameHeader.setSelected(false);
            mBuyRateHeader.setSelected(true);
            mSellRateHeader.setSelected(false);

            return true;
        } else if (order == Sorting.SELL_RATE) {
            mBranchNameHeader.setSelected(false);
            mBuyRateHeader.setSelected(false);
            mSellRateHeader.setSelected(true);

            return true;
        }

        return false;
    }

    @Override
    protected CursorManager createDataManager(Activity activity) {
        // Unlike the banks screen, remote data comes from the application's remote facade; the
        // SQLite cache controller needs the activity's OrmLite helper.
        return new BranchesRatesCursorManager(
                mCurrency, mBank, ((FinanceTutBy) activity.getApplication()).getConfig(),
                ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
                new SQLiteCacheController(((FinanceTutBy) activity.getApplication()).getConfig(),
                        ((OrmLiteBaseFragmentActivity) activity).getHelper()));
    }

    @Override
    protected BranchesRatesCursorAdapter createAdapter(Cursor cursor) {
        // The lambda checks the detector on each call, so a detector created after permission is
        // granted is picked up by the existing adapter.
        return new BranchesRatesCursorAdapter(getActivity(), cursor, () ->
                mLocationDetector != null
                        ? mLocationDetector.getCurrentLocation() : Maybe.empty());
    }

    @Override
    protected Sqlable query() {
        // When a fix is available now, the query is mFilter.withLocation with that fix; otherwise
        // it is mFilter as built in onAttach, which holds the attach-time location or none.
        if (mLocationDetector != null && mLocationDetector.getCurrentLocation().isPresent()) {
            return mFilter.withLocation(mLocationDetector.getCurrentLocation().get());
        }

        return mFilter;
    }

    @Override
    protected Extractor<Place> dataExtractor(DatabaseHelper helper) {
        try {
            return new PlaceExtractor(helper);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onItemSelected(Place data) {
        // The tapped row's Place alone opens the branch screen; currency and sorting are not
        // passed on.
        getNavigationController().showBranchScreen(data);
    }

    @Override
    protected Maybe<Sorting> defaultSorting() {
        return Maybe.of(Sorting.SELL_RATE);
    }

    @Override
    public String getTitle() {
        // The title is the bank's name and the subtitle the currency description, whereas the
        // banks screen uses the currency as its title.
        return mBank.name();
    }

    @Override
    public String getSubTitle() {
        return FormatUtils.fullCurrencyDescription(mCurrency);
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("CurrencyRatesInDepartments_");
    }

    @Override
    protected Maybe<Hint> hint() {
        // The hint is shown until config marks it as read.
        if (getConfig().isRead(Hint.BEST_RATES_ONLY_OPEN_BRANCH)) {
            return Maybe.empty();
        }

        return Maybe.of(Hint.BEST_RATES_ONLY_OPEN_BRANCH);
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_branches_rates;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.swipe;
    }

    @Override
    protected int headerMessageId() {
        return R.id.wifiMessage;
    }

    @Override
    protected int indicatorContainer() {
        return R.id.main_content;
    }

    @Override
    protected int listViewId() {
        return R.id.ratesListView;
    }

    @Override
    protected int sortingMenuId() {
        return R.menu.branch_sort_types;
    }

    @Override
    protected String trackerCategory() {
        return "currency_rates_in_departments";
    }
}
