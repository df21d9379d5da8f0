/*
 * Maps lowercase region keys to the main city of each region. MINSK and MINSK_OBLAST both return
 * the same MainCities.MINSK object.
 */
package by.dalviria.finance.android.data;

import by.dalviria.finance.android.data.city.MainCities;

public enum OldStyleRegion {
    BREST("brest", MainCities.BREST),
    VITEBSK("vitebsk", MainCities.VITEBSK),
    GOMEL("gomel", MainCities.GOMEL),
    GRODNO("grodno", MainCities.GRODNO),
    MINSK("minsk", MainCities.MINSK),
    MINSK_OBLAST("minsk-oblast", MainCities.MINSK),
    MOGILEV("mogilev", MainCities.MOGILEV),
    ;

    private String mKey;
    private City mMainCity;

    private OldStyleRegion(String key, City mainCity) {
        this.mKey = key;
        this.mMainCity = mainCity;
    }

    /**
     * Linear, case-sensitive search over all constants. An unknown key returns null, and so does a
     * null argument, because key().equals(null) is false.
     */
    public static OldStyleRegion fromString(String region) {
        for (OldStyleRegion oldStyleRegion : values()) {
            if (oldStyleRegion.key().equals(region)) {
                return oldStyleRegion;
            }
        }

        return null;
    }

    protected String key() {
        return mKey;
    }

    public City mainCity() {
        return mMainCity;
    }
}
