/*
 * Binds one branch row of a rates cursor: an optional distance from the user followed by the
 * address, the branch name, the update time, and sell and buy rates formatted with the national
 * currency code from Config. Distance depends on a location provider that is asked on every bind,
 * so rows bound after a location fix appears start showing distance without rebuilding the
 * adapter. Column indexes are resolved once from the constructor's cursor and hold only for
 * cursors with the same columns.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.branches;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.utils.MathUtils;
import by.dalviria.finance.android.orm.entities.GeoPoint;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.shared.observable.InstanceProvider;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.PriceFormatter;

import java.util.Date;

class BranchesRatesCursorAdapter extends CursorAdapter {

    private final int mPlaceNameIndex;
    private final int mUpdatedIndex;
    private final int mSellRateIndex;
    private final int mBuyRateIndex;
    private final int mAddressIndex;
    private final int mLatitudeIndex;
    private final int mLongitudeIndex;
    /**
     * Supplies the current location, or empty, at the moment a row is bound.
     */
    private final InstanceProvider<Maybe<Location>> mLocationProvider;

    BranchesRatesCursorAdapter(Context context, Cursor cursor,
                               InstanceProvider<Maybe<Location>> locationProvider) {
        super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);

        mLocationProvider = locationProvider;

        mPlaceNameIndex = cursor.getColumnIndex("name");
        mUpdatedIndex = cursor.getColumnIndex("update_time");
        mSellRateIndex = cursor.getColumnIndex("sellRate");
        mBuyRateIndex = cursor.getColumnIndex("buyRate");
        mAddressIndex = cursor.getColumnIndex("address");
        mLatitudeIndex = cursor.getColumnIndex("latitude");
        mLongitudeIndex = cursor.getColumnIndex("longitude");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.list_item_branch_rate, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        StringBuilder builder = new StringBuilder();

        // With a location the text reads "<distance> • <address>"; without one it is just the
        // address, so no stray separator appears.
        if (mLocationProvider.getInstance().isPresent()) {
            GeoPoint point = new GeoPoint(cursor.getDouble(mLatitudeIndex), cursor.getDouble(mLongitudeIndex));
            builder.append(FormatUtils.formatDistance(
                    MathUtils.distanceFast(mLocationProvider.getInstance().get(), point)));
            builder.append(" • ");
        }

        builder.append(cursor.getString(mAddressIndex));

        TextView locationTextView = (TextView) view.findViewById(R.id.locationTextView);
        locationTextView.setText(builder.toString());

        TextView placeNameTextView = (TextView) view.findViewById(R.id.placeNameTextView);
        placeNameTextView.setText(cursor.getString(mPlaceNameIndex));

        TextView updatedTextView = (TextView) view.findViewById(R.id.updatedTextView);
        updatedTextView.setText(FormatUtils.formatActualTime(context, new Date(cursor.getLong(mUpdatedIndex))));

        TextView sellRateTextView = (TextView) view.findViewById(R.id.sellRateTextView);
        sellRateTextView.setText(
                PriceFormatter.format(cursor.getDouble(mSellRateIndex),
                        HelperLocator.getHelper(Config.class).getNationalCurrency().getCode()));

        TextView buyRateTextView = (TextView) view.findViewById(R.id.buyRateTextView);
        buyRateTextView.setText(
                PriceFormatter.format(cursor.getDouble(mBuyRateIndex),
                        HelperLocator.getHelper(Config.class).getNationalCurrency().getCode()));
    }
}
