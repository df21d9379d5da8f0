/*
 * Shows one branch, taken from the parent fragment's "place" argument, as a single marker on a
 * map. The parent fragment must implement BranchFragmentInterface. A mask view covers the map and,
 * when tapped, asks the parent to show the place on a map with "direct". disable and enable toggle
 * that mask and then call the base class's updateControlsState, and isControlsVisible reports
 * controls as visible only while the mask is gone and the screen is in portrait. The fragment is
 * also its own MapDataProvider and answers every marker with the same place.
 */
package by.dalviria.finance.android.ui.fragments.branch.map;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.utils.PlaceUtils;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.BaseMapFragment;
import by.dalviria.finance.android.ui.fragments.MarkerFactory;
import by.dalviria.finance.android.ui.fragments.branch.BranchFragmentInterface;
import by.dalviria.finance.android.ui.fragments.ratesmap.MapDataProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class BranchMapFragment extends BaseMapFragment implements MapDataProvider<Place> {

    private BranchFragmentInterface mParent;
    private Place mPlace;
    private View mDisableMask;
    private View mRootLayout;

    /**
     * Places the marker at the place's geo point, titled with its display name, with its address
     * as the snippet and an icon chosen by its current work state. The geo point must be non-null,
     * which onMapReady checks before using this factory.
     */
    private MarkerFactory<Place> mMarkerFactory = place -> {
        final MarkerOptions options = new MarkerOptions();

        options.position(new LatLng(place.getGeoPoint().getLatitude(), place.getGeoPoint().getLongitude()));
        options.title(place.getDisplayName());
        options.icon(BitmapDescriptorFactory.fromResource(PlaceUtils.currentWorkState(place).getBranchMarkerId(1)));
        options.snippet(place.getAddress());
        return options;
    };

    @Override
    public void onAttach(Activity activity) {
        // Both come from the parent fragment and are read before super.onAttach. A parent that
        // does not implement BranchFragmentInterface throws ClassCastException here.
        mPlace = (Place) getParentFragment().getArguments().getSerializable("place");
        mParent = (BranchFragmentInterface) getParentFragment();
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root is kept for setVisibility and getBottom.
        mRootLayout = view;
        mDisableMask = view.findViewById(R.id.disable_mask);
        mDisableMask.setOnClickListener(v -> mParent.showOnMap("direct"));
    }

    @Override
    protected int getControlsId() {
        return R.id.controls;
    }

    @Override
    protected boolean storesState() {
        return false;
    }

    /**
     * Example: mask gone and portrait gives true, while a visible mask or landscape gives false.
     */
    @Override
    protected boolean isControlsVisible() {
        return !(mDisableMask.getVisibility() == View.VISIBLE) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Listeners and UI settings are applied only when the base class reports the map available. A
     * place without a geo point gets no marker and no camera move.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        if (isMapAvailable()) {
            getMap().setOnMarkerClickListener(marker -> onMarkerClicked(marker));
            getMap().setInfoWindowAdapter(new BranchInfoWindowAdapter(getActivity(), this));
            getMap().getUiSettings().setMyLocationButtonEnabled(false);
            getMap().getUiSettings().setZoomControlsEnabled(false);

            if (mPlace.getGeoPoint() != null) {
                addMarkers(mPlace, mMarkerFactory);

                focusOn(mPlace.getGeoPoint().toLatLng(), false);
            }

        }
    }

    /**
     * Passes true where the first focus in onMapReady passes false, and does nothing without a geo
     * point or an available map.
     */
    public void focusOn() {
        if (mPlace.getGeoPoint() == null || !isMapAvailable()) return;

        focusOn(mPlace.getGeoPoint().toLatLng(), true);
    }

    /**
     * disable and enable need onViewCreated to have run, since mDisableMask is set there.
     */
    public void disable() {
        mDisableMask.setVisibility(View.VISIBLE);
        updateControlsState();
    }

    public void enable() {
        mDisableMask.setVisibility(View.GONE);
        updateControlsState();
    }

    public void setVisibility(int visibility) {
        mRootLayout.setVisibility(visibility);
    }

    /**
     * Only one marker is ever added, so the marker argument is not needed to find the place.
     */
    @Override
    public Place getDataItem(Marker marker) {
        return mPlace;
    }

    public int getBottom() {
        return mRootLayout.getBottom();
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_branch_map;
    }

    @Override
    protected int mapResourceId() {
        return R.id.map;
    }

}
