/*
 * Checks that a PlaceManager for bank 1 in the configured city gets its places from the shared
 * rates server and caches them. It also checks that a second, forced fetch asks the server only
 * for changes since the first answer. The test makes two getData calls and then reads the server's
 * recorded get_places requests. It expects a timestamp of 0 in the first request and the first
 * answer's time, in seconds, in the second. setUp empties the database before each test, so every
 * test starts with no stored places and no earlier sync.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.db.SQLiteCacheController;
import by.dalviria.finance.android.orm.entities.Bank;
import ratesserver.RatesServer;

@RunWith(RobolectricTestRunner.class)
public class PlaceManagerTest {

    /**
     * Started once for the class and shared by every test, so the requests it records pile up
     * across tests until cleared.
     */
    private static RatesServer sServer;
    private PlaceManager mManager;

    @BeforeClass
    public static void startServer() {
        sServer = AppDriver.server();
    }

    @Before
    public void setUp() {
        final FinanceTutBy app = (FinanceTutBy) RuntimeEnvironment.getApplication();
        final Config config = app.getConfig();
        // Emptying the database first matters because the assertion below expects the first
        // request to carry a timestamp of 0, which needs no earlier sync to be stored.
        AppDriver.emptyDatabase(app.getDatabaseHelper());
        // The manager and the cache controller share the app's database helper, so the places
        // stored by getData are the ones getPlaceIdList reads back.
        mManager = new PlaceManager(new Bank(1, "Банк Полесье", config.getCity()), config, new RxApiServiceImpl(config),
                new SQLiteCacheController(config, app.getDatabaseHelper()));
    }

    @Test
    public void asksForTheBanksBranchUpdatesSinceTheLastSyncInSeconds() {
        // Clearing first limits the loop below to this test's requests, and it expects each of
        // them to be get_places.
        sServer.clearRequests();
        // the bank's places in the city are stored and their ids read back from the cache
        AppDriver.<Cursor>receive("the bank's places", (ok, error) -> mManager.getData(ok, error, false));
        // The ids are sorted because the test does not rely on the order the cache returns them
        // in.
        assertEquals(Arrays.asList(100L, 101L, 102L), sorted(mManager.getPlaceIdList()));
        // The value is in milliseconds: it is compared with currentTimeMillis below and converted
        // with toSeconds for the request.
        final long synced = mManager.timestamp();

        // the next sync asks for what changed since the server's time of the first answer
        AppDriver.<Cursor>receive("the bank's places again", (ok, error) -> mManager.getData(ok, error, true));
        assertEquals(Arrays.asList(100L, 101L, 102L), sorted(mManager.getPlaceIdList()));
        final List<Long> since = new ArrayList<>();
        // Exactly two requests are expected, because the list built here must equal a two-element
        // list, so a third fetch would fail the test.
        for (RatesServer.Request request : sServer.getRequests()) {
            assertEquals("get_places", request.getAction());
            since.add(new JsonParser().parse(request.getParams()).getAsJsonObject().get("timestamp").getAsLong());
        }
        // toSeconds truncates the value, so a sync time of 1234567 ms must appear as timestamp
        // 1234 in the second request.
        assertEquals(Arrays.asList(0L, TimeUnit.MILLISECONDS.toSeconds(synced)), since);
        // Being within ten minutes of the wall clock shows that the stored time is a real time in
        // milliseconds, not 0 or a value in seconds.
        assertTrue(synced + " is the time of the first answer", Math.abs(System.currentTimeMillis() - synced) < TimeUnit.MINUTES.toMillis(10));
    }

    private static List<Long> sorted(List<Long> ids) {
        // The copy is sorted so the manager's own list is not reordered; sort(null) uses the
        // natural ascending order of Long.
        final List<Long> sorted = new ArrayList<>(ids);
        sorted.sort(null);
        return sorted;
    }
}
