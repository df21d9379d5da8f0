/*
 * Holds six fixed City constants with ids, names, region ids 1 to 6 and coordinates;
 * OldStyleRegion refers to these exact objects.
 */
package by.dalviria.finance.android.data.city;

import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.GeoPoint;

public final class MainCities {
    /**
     * Each constant is one shared instance, and City exposes no setters, so every user sees the
     * same values.
     */
    public static final City BREST = new City(2202, "Брест", 2, new GeoPoint(52.09360122680664, 23.732200622558594));
    public static final City VITEBSK = new City(8746, "Витебск", 3, new GeoPoint(55.187599182128906, 30.19729995727539));
    public static final City GOMEL = new City(11390, "Гомель", 4, new GeoPoint(52.432498931884766, 30.999500274658203));
    public static final City GRODNO = new City(15797, "Гродно", 1, new GeoPoint(53.68000030517578, 23.83799934387207));
    public static final City MINSK = new City(15800, "Минск", 5, new GeoPoint(53.903499603271484, 27.56170082092285));
    public static final City MOGILEV = new City(24248, "Могилев", 6, new GeoPoint(53.88520050048828, 30.337799072265625));
}
