/*
 * Checks the SQL distance column of the places filter against MathUtils. The test inserts one bank
 * and two branch places with geo points straight into the database, then queries with a filter
 * measured from a user location. It expects the nearer place first, with both distances matching
 * to within a metre. The server clock is set to noon before the server starts and again before
 * each test.
 */
package by.dalviria.finance.android.ui.fragments.places;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.utils.MathUtils;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.GeoPoint;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.shared.observable.Maybe;

/**
 * Robolectric instruments the ratesserver package's classes as well as the app's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ratesserver")
public class PlacesFilterDistanceTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.serverClockAtNoon();
        AppDriver.server();
    }

    @Before
    public void setClock() {
        AppDriver.serverClockAtNoon();
    }

    @Test
    public void distanceIsTheFlatDistanceAtTheMeanLatitudeAndOrdersThePlaces() throws Exception {
        final DatabaseHelper helper = ((FinanceTutBy) RuntimeEnvironment.getApplication()).getDatabaseHelper();
        final SQLiteDatabase db = helper.getWritableDatabase();
        // Bank 90 sits in city 99, the city the filter below selects; both places refer to this
        // bank and city.
        db.execSQL("INSERT INTO banks (_id, name, city_id) VALUES (?, ?, ?)", new Object[]{90, "Bank", 99});
        // Seen from the user, the place 1.11 km north is farther than the one 0.95 km east; a
        // longitude scaled by a wrong cosine swaps them.
        final GeoPoint north = new GeoPoint(52.44, 30.99, new Place(901));
        // Worked: north is 0.01° of latitude away, about 0.01 × 111.2 km = 1.11 km. East is 0.014°
        // of longitude, which at latitude 52.43° scales by a cosine of about 0.61, giving about
        // 0.95 km.
        final GeoPoint east = new GeoPoint(52.43, 31.004, new Place(902));
        for (Object[] place : new Object[][]{{901, "north"}, {902, "east"}}) {
            db.execSQL("INSERT INTO places (_id, bank, name, city_id, address, place_type) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{place[0], 90, place[1], 99, place[1], PlaceType.BRANCH.name()});
        }
        helper.getDao(GeoPoint.class).create(north);
        helper.getDao(GeoPoint.class).create(east);
        final Location user = new Location("test");
        user.setLatitude(52.43);
        user.setLongitude(30.99);

        // Only the city and the branch type narrow the query, since the Maybe fields are empty.
        // The user location attached last is the point the distance column is measured from.
        final PlacesFilter filter = new PlacesFilter(Maybe.empty(), Maybe.empty(), Maybe.empty(), new City(99),
                new PlaceTypeFilter(PlaceType.BRANCH), Collections.emptyList(), PlacesFilter.OPT_ALL_PLACES).withLocation(user);
        // Try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = db.rawQuery(filter.toSql(), null)) {
            // The column is the squared flat distance in radians: its root times the Earth radius
            // is what MathUtils gives in metres.
            cursor.moveToFirst();
            assertEquals("east", cursor.getString(cursor.getColumnIndex("address")));
            // The delta of 1 allows up to one metre of difference.
            assertEquals(MathUtils.distanceFast(user, east), Math.sqrt(cursor.getDouble(cursor.getColumnIndex("distance"))) * 6371000, 1);
            cursor.moveToNext();
            assertEquals("north", cursor.getString(cursor.getColumnIndex("address")));
            assertEquals(MathUtils.distanceFast(user, north), Math.sqrt(cursor.getDouble(cursor.getColumnIndex("distance"))) * 6371000, 1);
        }
    }
}
