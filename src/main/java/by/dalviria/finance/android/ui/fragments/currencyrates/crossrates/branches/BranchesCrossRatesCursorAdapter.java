/*
 * Binds each row of a branch cursor to a list item showing branch name, address, optional
 * distance, cross buy rate and last update time. Column indexes are looked up once in the
 * constructor from the first cursor, so any cursor bound later must have the same columns. The
 * location provider is asked again on every bind, so the distance prefix appears or disappears
 * with the current fix, without rebuilding the adapter.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.branches;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.utils.MathUtils;
import by.dalviria.finance.android.orm.entities.GeoPoint;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.shared.observable.InstanceProvider;
import by.dalviria.shared.observable.Maybe;

import java.util.Date;

public class BranchesCrossRatesCursorAdapter extends CursorAdapter {
    /**
     * Queried on each bind rather than once, so a location that becomes available after
     * construction is used for rows bound later.
     */
    private final InstanceProvider<Maybe<Location>> mLocationProvider;
    private final int mLatitudeIndex;
    private final int mLongitudeIndex;
    private final int mPlaceNameIndex;
    private final int mAddressIndex;
    private final int mRateIndex;
    private final int mUpdatedIndex;

    public BranchesCrossRatesCursorAdapter(Context context,
                                           Cursor c,
                                           InstanceProvider<Maybe<Location>> locationProvider) {
        super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        mLocationProvider = locationProvider;

        // Android returns -1 for a column the cursor lacks, so each of these names must be in the
        // query's result set.
        mPlaceNameIndex = c.getColumnIndex("name");
        mUpdatedIndex = c.getColumnIndex("update_time");
        mRateIndex = c.getColumnIndex("buyRate");

        mAddressIndex = c.getColumnIndex("address");
        mLatitudeIndex = c.getColumnIndex("latitude");
        mLongitudeIndex = c.getColumnIndex("longitude");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.list_item_branches_cross_rate, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The text is "distance • address" when a location is known and just the address
        // otherwise, e.g. a formatted 1.2 km plus a separator, then the street.
        StringBuilder locationSb = new StringBuilder();
        if (mLocationProvider.getInstance().isPresent()) {
            GeoPoint placePoint = new GeoPoint(cursor.getDouble(mLatitudeIndex), cursor.getDouble(mLongitudeIndex));
            double distance = MathUtils.distanceFast(mLocationProvider.getInstance().get(), placePoint);
            locationSb.append(FormatUtils.formatDistance(distance)).append(" • ");
        }
        locationSb.append(cursor.getString(mAddressIndex));
        ((TextView) view.findViewById(R.id.locationTextView)).setText(locationSb.toString());


        ((TextView) view.findViewById(R.id.placeNameTextView)).setText(cursor.getString(mPlaceNameIndex));
        ((TextView) view.findViewById(R.id.updatedTextView)).setText(FormatUtils.formatActualTime(context, new Date(cursor.getLong(mUpdatedIndex))));

        ((TextView) view.findViewById(R.id.rateTextView)).setText(FormatUtils.formatCrossRate(cursor.getDouble(mRateIndex)));
    }
}
