/*
 * Runs the places filter's SQL through the cache controller against four ATMs stored from parsed
 * server JSON, checking the bank, partner, service and schedule filters. Each test gets a new
 * database helper holding three banks, one partnership and the ATMs, and closes it afterwards.
 * Results are compared as sorted id lists, so the tests check which rows match, not their order.
 */
package by.dalviria.finance.android.ui.fragments.places;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;

/**
 * The SQL of the places filter against ATMs stored as the app stores the server's places.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesFilterTest {
    /**
     * City id 15800 matches the city_id written into every ATM's JSON.
     */
    private static final City MINSK = new City(15800);
    /** The server's day bit of today: 64 is Monday ... 1 is Sunday. */
    private static final int TODAY = 1 << (7 - LocalDate.now().getDayOfWeek().getValue());

    private DatabaseHelper mHelper;
    private RxSQLiteCacheController mCache;

    @Before
    public void storeAtms() throws Exception {
        final FinanceTutBy app = (FinanceTutBy) RuntimeEnvironment.getApplication();
        // Each test gets a new helper, closed in close(); the cache controller writes and queries
        // through it.
        mHelper = new DatabaseHelper(app);
        mCache = new RxSQLiteCacheController(app.getConfig(), mHelper);
        // Each update blocks so its rows exist before the next step and before any test queries.
        mCache.updateBanks(Arrays.asList(new Bank(1, "A"), new Bank(2, "B"), new Bank(3, "C"))).blockingGet();
        // Bank 3 is bank 1's partner.
        mCache.updatePartnerships(Collections.singletonList(new Partnership(new Bank(1), new Bank(3)))).blockingGet();
        // ATM 1 is open on all seven days (127) from 0 to 86400, a whole day. ATM 2 opens at 1 and
        // closes at 86399. ATM 3 has today's bit cleared from 127. ATM 4 has 255, which is the
        // seven day bits plus 128. Only ATM 1 has both services 1002 and 1004.
        mCache.updatePlaces(PlaceType.ATM, Arrays.asList(
                atm(1, 1, 127, 0, 86400, "1020, 1002, 1004"),
                atm(2, 2, 127, 1, 86399, "1020"),
                atm(3, 3, 127 & ~TODAY, 0, 86400, "1020, 1002"),
                atm(4, 1, 255, 0, 86400, "1020")), Collections.emptyList()).blockingGet();
    }

    @After
    public void close() {
        mHelper.close();
    }

    @Test
    public void filtersByBankAndPartnerAtms() {
        final PlacesFilter atms = new PlacesFilter(MINSK, new PlaceTypeFilter(PlaceType.ATM));
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(atms));
        // Bank 1 owns ATMs 1 and 4. Adding partners brings in ATM 3 of bank 3, bank 1's partner,
        // but not ATM 2 of bank 2.
        assertEquals(Arrays.asList(1L, 4L), ids(atms.withSelectedBanks(Collections.singletonList(new Bank(1)))));
        assertEquals(Arrays.asList(1L, 3L, 4L), ids(atms.withSelectedBanks(Collections.singletonList(new Bank(1))).withPartners(true)));
    }

    @Test
    public void servicesKeepPlacesWithEverySelectedService() {
        final PlacesFilter atms = new PlacesFilter(MINSK, new PlaceTypeFilter(PlaceType.ATM));
        // Service 1002 belongs to ATMs 1 and 3; requiring 1004 as well leaves only ATM 1.
        assertEquals(Arrays.asList(1L, 3L), ids(atms.withSelectedServices(Collections.singletonList(new Service(1002L)))));
        assertEquals(Collections.singletonList(1L), ids(atms.withSelectedServices(Arrays.asList(new Service(1002L), new Service(1004L)))));
    }

    @Test
    public void workingNowAndRoundTheClockFollowTodaysSchedule() {
        final PlacesFilter atms = new PlacesFilter(MINSK, new PlaceTypeFilter(PlaceType.ATM));
        // ATM 3 has a day off today and ATM 4 keeps its building's hours.
        assertEquals(Arrays.asList(1L, 2L), ids(atms.withIsWorking(true)));
        assertEquals(Collections.singletonList(1L), ids(atms.withIsRoundDays(true)));
    }

    /** An ATM as the server sends it: one schedule (days, open, close) and its services' ids. */
    private static Place atm(long id, int bank, int days, int open, int close, String services) throws Exception {
        return new Place().fromJson(new JSONObject("{\"branche_id\": " + id + ", \"bank_id\": " + bank
                + ", \"name\": \"ATM\", \"city_id\": 15800, \"address\": \"Street " + id + "\", \"phone\": \"\", \"placeType\": \"atm\""
                + ", \"lat\": 53.9" + id + ", \"lon\": 27.5" + id + ", \"branche_type\": \"\""
                + ", \"schedule\": [{\"days\": " + days + ", \"open\": " + open + ", \"close\": " + close + "}]"
                + ", \"services\": [" + services + "]}"));
    }

    /**
     * Reads the _id of every row, starting from before the first row, then closes the cursor and
     * sorts the ids in ascending order.
     */
    private List<Long> ids(PlacesFilter filter) {
        final List<Long> ids = new ArrayList<>();
        final Cursor cursor = mCache.query(filter).blockingGet();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        Collections.sort(ids);
        return ids;
    }
}
