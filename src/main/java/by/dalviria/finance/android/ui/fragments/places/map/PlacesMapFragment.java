/*
 * Draws places on a map as single or clustered markers. Each camera move queries PlacesMapManager
 * with a MapFilterWrapper built from the parent's filter (location ignored), the visible bounds
 * and the cluster size for the current integer zoom. Returned cursors are turned into
 * MarkerOptions on one background worker, which skips already shown ids and nudges markers that
 * share a cell. The results are added to the map only if clear has not run meanwhile. Marker
 * titles carry either the place id or the cluster title, and clicks and info windows parse the id
 * back from the title.
 */
package by.dalviria.finance.android.ui.fragments.places.map;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.utils.WorkState;
import by.dalviria.finance.android.data.ComparablePoint;
import by.dalviria.finance.android.db.SQLiteCacheController;
import by.dalviria.finance.android.functional.IgnoreErrors;
import by.dalviria.finance.android.operations.ResultSubmitter;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseMapFragment;
import by.dalviria.finance.android.ui.fragments.MarkerFactory;
import by.dalviria.finance.android.ui.fragments.places.PlacesFragmentInterface;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.util.HelperLocator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlacesMapFragment extends BaseMapFragment {

    private static final String CLUSTER_TITLE = "cluster";
    private View mRootLayout;
    private PlacesFragmentInterface mParent;

    private PlacesMapManager mPlacesManager;
    /**
     * With only one thread, prepare jobs run one after another, so their changes to the marker and
     * cluster sets never interleave. onDestroy shuts the worker down.
     */
    private ExecutorService mWorker = Executors.newFixedThreadPool(1);
    /**
     * clear replaces both sets with new instances. The identity of mVisibleMarkers works as a
     * generation token: jobs captured under an older set stop early and their markers are dropped.
     */
    private volatile Set<Long> mVisibleMarkers;
    private volatile Set<ComparablePoint> mFilledClusters;
    private ResultSubmitter mResultSubmitter = new ResultSubmitter();

    private View mDisableMask;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Zero means no integer zoom has been taken from the camera yet, and showPlaces does nothing
     * until it has.
     */
    private int mCurrentZoom = 0;
    private double mClusterSize = 0;

    @Override
    protected boolean isControlsVisible() {
        // Map controls show only when the disable mask is hidden and the device is in portrait.
        // disable and enable refresh them after toggling the mask.
        return mDisableMask.getVisibility() != View.VISIBLE &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private final MarkerFactory<Cursor> mPlacesMarkerFactory = cursor -> {
        MarkerOptions markerOptions = new MarkerOptions();

        // The row's cluster_size comes from the grouped query: the number of distinct ids in the
        // cell. The work state marker icon is chosen with that count.
        int countInCluster = cursor.getInt(cursor.getColumnIndex("cluster_size"));

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(
                WorkState.fromInt(cursor.getInt(cursor.getColumnIndex("work_state"))).getBranchMarkerId(countInCluster));
        markerOptions.icon(icon);

        // Clusters get the shared title so the click listener can recognize them. Single places
        // get their _id as text, which is later parsed back for lookups.
        if (countInCluster > 1) {
            markerOptions.title(CLUSTER_TITLE);
        } else {
            markerOptions.title(Long.toString(cursor.getLong(cursor.getColumnIndex("_id"))));
        }

        LatLng latLng = new LatLng(cursor.getFloat(cursor.getColumnIndex("latitude")),
                cursor.getFloat(cursor.getColumnIndex("longitude")));
        markerOptions.position(latLng);

        return markerOptions;
    };

    /**
     * Null cursors, and calls made while the map is unavailable, are dropped; a dropped cursor is
     * closed.
     */
    private final Receiver<Cursor> mOnPlaces = onVisible(cursor -> {
        if (isMapAvailable()) {
            if (cursor != null) {
                showPlaces(cursor);
            }
        } else if (cursor != null) {
            cursor.close();
        }
    });

    @Override
    public void onAttach(Activity activity) {
        // The hosting activity must be an OrmLiteBaseFragmentActivity and its application a
        // FinanceTutBy, or these casts throw. The manager queries through a SQLite cache
        // controller on the activity's database helper.
        mParent = (PlacesFragmentInterface) getParentFragment();
        mDatabaseHelper = ((OrmLiteBaseFragmentActivity) activity).getHelper();

        mPlacesManager = new PlacesMapManager(
                ((FinanceTutBy) activity.getApplication()).getConfig(),
                ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
                new SQLiteCacheController(
                        ((FinanceTutBy) activity.getApplication()).getConfig(),
                        mDatabaseHelper)
        );
        super.onAttach(activity);
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_places_map;
    }

    @Override
    protected int mapResourceId() {
        return R.id.map;
    }

    @Override
    protected int getControlsId() {
        return R.id.controls;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootLayout = view;
        mDisableMask = view.findViewById(R.id.disable_mask);
        // Tapping the mask asks the parent to switch to the map, so a disabled map still responds
        // to touch.
        mDisableMask.setOnClickListener(v -> mParent.showOnMap());

        // Camera changes drive all loading. The listener is removed in onDestroyView so it does
        // not outlive the view.
        onCameraChangedSubscription().subscribe(mCameraChangedListener);
    }

    @Override
    public void onDestroyView() {
        onCameraChangedSubscription().unSubscribe(mCameraChangedListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // shutdown stops new submissions, while jobs already queued still run.
        mWorker.shutdown();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        if (isMapAvailable()) {
            // A cluster tap zooms to its cell and returns true to consume the event. Any other
            // marker goes to the base handler.
            getMap().setOnMarkerClickListener(marker -> {
                if (marker.getTitle().equals(CLUSTER_TITLE)) {
                    showCluster(marker.getPosition());
                    return true;
                }
                return onMarkerClicked(marker);
            });

            getMap().setInfoWindowAdapter(new PlaceInfoWindowAdapter(getActivity(), marker -> {
                try {
                    // Cluster titles are not numbers. They raise NumberFormatException here, which
                    // is logged and turned into null for the adapter.
                    return mDatabaseHelper.getPlaceDao().getById(Long.parseLong(marker.getTitle()));
                } catch (SQLException | NumberFormatException e) {
                    HelperLocator.getHelper(ErrorLogger.class).logException(e);
                    return null;
                }
            }));

            getMap().setOnInfoWindowClickListener(marker -> {
                try {
                    // Opening the branch screen re-reads the Place by the id stored in the tapped
                    // marker's title.
                    getNavigationController().showBranchScreen(
                            mDatabaseHelper.getPlaceDao().getById(Long.parseLong(marker.getTitle())));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void showCluster(LatLng position) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        double clusterSize = MapFilterWrapper.getClusterSize(mCurrentZoom);
        // Snaps the tapped point to the corner of its grid cell the same way the query computes
        // cells. For example, at zoom 15 the size is 0.002: longitude 27.5613 gives cell 13780, so
        // left is 27.560, and latitude 53.9023 gives 26951, so bottom is 53.902. The camera then
        // fits the 0.002-degree square in 200 ms with no padding.
        double left = ((int) (position.longitude / clusterSize)) * clusterSize;
        double bottom = ((int) (position.latitude / clusterSize)) * clusterSize;
        builder.include(new LatLng(bottom, left));
        builder.include(new LatLng(bottom + clusterSize, left + clusterSize));

        getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0), 200, null);
    }

    private Receiver<CameraPosition> mCameraChangedListener = position -> {

        // Only a change in integer zoom clears the markers and sets a new cluster size. Moves
        // within one zoom keep existing markers and rely on id de-duplication.
        if ((int) position.zoom != mCurrentZoom) {
            clear();
            Log.d("SQLiteCacheController", "Zoom = " + position.zoom);
            mCurrentZoom = (int) position.zoom;
            mClusterSize = MapFilterWrapper.getClusterSize(mCurrentZoom);
        }
        showPlaces();
    };

    public void showPlaces() {
        if (isMapAvailable() && mCurrentZoom > 0) {
            // ignoreLocation removes the location from the query filter, so the query depends only
            // on the viewport.
            mPlacesManager.getData(new MapFilterWrapper<>(
                            mParent.getFilter().ignoreLocation(), getProjection().getVisibleRegion().latLngBounds, mClusterSize),
                    mOnPlaces, new IgnoreErrors(), false);
        }
    }

    private void showPlaces(Cursor places) {
        // The set is captured before the background work starts. If clear runs meanwhile, the
        // finished batch no longer matches and is discarded instead of being drawn on the cleared
        // map.
        final Set<Long> visible = mVisibleMarkers;
        prepare(places, options -> {
            if (visible == mVisibleMarkers) {
                addMarkers(options);
            }
        });
    }

    public int getBottom() {
        return mRootLayout.getBottom();
    }

    public void disable() {
        mDisableMask.setVisibility(View.VISIBLE);
        updateControlsState();
    }

    public void enable() {
        mDisableMask.setVisibility(View.GONE);
        updateControlsState();
    }

    public void setVisibility(int mapVisibilityState) {
       mRootLayout.setVisibility(mapVisibilityState);
    }

    public void clear() {
        if (isMapAvailable()) {
            getMap().clear();
            // Replacing the sets, rather than emptying them, is what lets in-flight jobs detect
            // that they are stale.
            mVisibleMarkers = new ConcurrentSkipListSet<>();
            mFilledClusters = new ConcurrentSkipListSet<>();
        }
    }

    private void prepare(Cursor c, Receiver<List<MarkerOptions>> receiver) {
        final Set<Long> visible = mVisibleMarkers;
        mWorker.submit(() -> {
            if (c != null) {
                List<MarkerOptions> options = new ArrayList<>();
                // The loop also stops as soon as a clear replaces the set. Set.add returns false
                // for an id already shown in this generation, so repeated rows from overlapping
                // viewports are skipped.
                while (visible == mVisibleMarkers && c.moveToNext()) {
                    if (visible.add(c.getLong(c.getColumnIndex("_id")))) {
                        MarkerOptions marker = mPlacesMarkerFactory.create(c);

                        Integer x = c.getInt(c.getColumnIndex("cluster_x"));
                        Integer y = c.getInt(c.getColumnIndex("cluster_y"));
                        ComparablePoint under = showUnder(new ComparablePoint(x, y));
                        // shift markers that share a cluster cell so they do not overlap
                        double lat = c.getFloat(c.getColumnIndex("latitude")) + mClusterSize * (under.first - c.getInt(c.getColumnIndex("cluster_x"))) / 2;
                        double lgn = c.getFloat(c.getColumnIndex("longitude"));
                        marker.position(new LatLng(lat, lgn));
                        options.add(marker);
                    }
                }
                // The cursor is closed here after it is read, including when a clear stops the
                // loop early.
                c.close();
                mResultSubmitter.submit(receiver, options);
            }
        });
    }

    private ComparablePoint showUnder(ComparablePoint point) {
        // Records the cell as filled. If the cell was already taken, it tries the next cell along
        // the first coordinate, recursing until a free one is found.
        if (!mFilledClusters.add(point)) {
            return showUnder(new ComparablePoint(point.first + 1, point.second));
        }
        return point;
    }
}
