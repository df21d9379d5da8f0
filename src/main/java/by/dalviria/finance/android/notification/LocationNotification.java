/*
 * Supplies a user-facing location message: the detecting message when geo data is enabled,
 * otherwise the disabled-message resource chosen by the caller. Whether geo data is enabled is
 * read once in the constructor, so a later settings change does not affect the same instance.
 */
package by.dalviria.finance.android.notification;

import android.content.Context;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.utils.LocationUtils;
import by.dalviria.shared.ui.message.MessageIdProvider;

public class LocationNotification implements MessageIdProvider {

    private static final int DETECTING_NOTIFICATION = R.string.error_location_detecting;

    private final Context mContext;
    /**
     * A string resource id, resolved through the context only when messageId is called.
     */
    private final int mDisabledMessage;
    private final boolean mIsGeoDataEnabled;

    public LocationNotification(Context context, int disabledMessage) {
        this.mContext = context;
        this.mDisabledMessage = disabledMessage;
        this.mIsGeoDataEnabled = LocationUtils.isGeoDataEnabled(context);
    }

    @Override
    public String messageId() {
        if (mIsGeoDataEnabled) {
            return mContext.getString(DETECTING_NOTIFICATION);
        } else {
            return mContext.getString(mDisabledMessage);
        }
    }

}
