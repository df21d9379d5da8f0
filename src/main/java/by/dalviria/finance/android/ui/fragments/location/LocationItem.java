/*
 * Pairs a city with the region it is listed under. Equality looks only at the city, so the same
 * city under its own region and under the main-cities header counts as equal.
 */
package by.dalviria.finance.android.ui.fragments.location;

import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Region;

public class LocationItem {

    private City mCity;
    private Region mRegion;

    public LocationItem(City city, Region region) {
        mCity = city;
        mRegion = region;
    }

    public City city() {
        return mCity;
    }

    public Region region() {
        return mRegion;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LocationItem) {
            return ((LocationItem) o).city().equals(mCity);
        }
        return super.equals(o);
    }
}
