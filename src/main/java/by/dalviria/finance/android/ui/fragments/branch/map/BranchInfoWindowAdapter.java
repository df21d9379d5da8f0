/*
 * Supplies the map's info window for a branch marker. It looks up the place behind the marker
 * through the MapDataProvider and fills a custom layout with the bank name, the place name and the
 * address.
 */
package by.dalviria.finance.android.ui.fragments.branch.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.ratesmap.MapDataProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class BranchInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Context mContext;
    private final MapDataProvider<Place> mPlaceProvider;

    public BranchInfoWindowAdapter(Context context, MapDataProvider<Place> placeProvider) {
        mContext = context;
        mPlaceProvider = placeProvider;
    }

    /**
     * A new view is inflated on each call. The provider must return a place for this marker, since
     * its fields are read without a null check.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.info_window_branch, null);

        final Place place = mPlaceProvider.getDataItem(marker);
        ((TextView) view.findViewById(R.id.parent)).setText(place.getBank().name());
        ((TextView) view.findViewById(R.id.title)).setText(place.getName());
        ((TextView) view.findViewById(R.id.address)).setText(place.getAddress());
        return view;
    }

    /**
     * getInfoWindow never returns null, so the map uses that view for the whole window and does
     * not need these contents.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
