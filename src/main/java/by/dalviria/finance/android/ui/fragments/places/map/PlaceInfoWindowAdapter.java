package by.dalviria.finance.android.ui.fragments.places.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.utils.PlaceUtils;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.ratesmap.MapDataProvider;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.HelperLocator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Builds a custom map info window for a place marker by asking the map data provider for the Place
 * behind the marker. It fills in the bank name, place type label, address and current schedule.
 * When no place is found, it logs an error and still returns the inflated but unfilled layout.
 */
public class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context mContext;
    private final MapDataProvider<Place> mRatesProvider;

    public PlaceInfoWindowAdapter(Context context,
            MapDataProvider<Place> ratesProvider) {
        mContext = context;
        mRatesProvider = ratesProvider;
    }

    @Override
    public View getInfoContents (Marker marker) {
        // getInfoWindow always returns a view, so the map library never falls back to this method.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = LayoutInflater.from(mContext).inflate(R.layout.info_window_place, null);

        // The provider resolves the marker to a Place. In the places map, that means parsing the
        // marker title as a database id, and a failed lookup comes back as null.
        Place place = mRatesProvider.getDataItem(marker);
        if (place != null) {
            ((TextView) infoWindow.findViewById(R.id.parent)).setText(place.getBank().name());
            ((TextView) infoWindow.findViewById(R.id.title)).setText(place.getPlaceType().displayName(place));
            ((TextView) infoWindow.findViewById(R.id.address)).setText(place.getAddress());
            ((TextView) infoWindow.findViewById(R.id.schedule)).setText(PlaceUtils.currentScheduleString(place));
        } else {
            // The error is logged rather than thrown, so the map still shows an empty window
            // instead of crashing.
            HelperLocator.getHelper(ErrorLogger.class).logException(new IllegalStateException("cant find place for " + marker.getTitle()));
        }

        return infoWindow;
    }
}
