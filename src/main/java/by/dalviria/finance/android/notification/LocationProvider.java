/*
 * Gives the current location wrapped in a Maybe, so callers must handle the absent case.
 */
package by.dalviria.finance.android.notification;

import android.location.Location;

import by.dalviria.shared.observable.Maybe;

public interface LocationProvider {

    Maybe<Location> getCurrentLocation();

}
