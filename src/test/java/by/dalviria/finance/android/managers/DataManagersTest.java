/*
 * Runs CitiesManager, BestRatesManager and RxBanksManager against the RatesServer, counting
 * requests by action to tell a cache read from a fetch. The first test shows cities are fetched
 * once, then read from the cache until a call is forced or the sync time is older than 30 minutes.
 * The second test fills the cache and then points Config at a closed port and at a host that
 * cannot resolve. It expects the same data back and checks which failures reach the internet
 * exception handlers. Errors passed to the managers' error callback are collected in mErrors,
 * which must stay empty.
 */
package by.dalviria.finance.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.core.remote.RemoteFacade;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.db.SQLiteCacheController;
import by.dalviria.finance.android.managers.rx.RxBanksManager;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesManager;
import ratesserver.RatesServer;

/**
 * The managers serve the cache, refresh it from the server when it is stale or a refresh is
 * forced, and fall back to it when the server fails.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagersTest {

    /**
     * Kept for the whole class to read the server's URL and the requests it received.
     */
    private static RatesServer sServer;
    private Config mConfig;
    private DatabaseHelper mHelper;
    private RemoteFacade mRemote;
    private ORMCacheController mOrmCache;
    /**
     * Each manager's error callback adds to this list; each test ends by asserting it is empty.
     */
    private final List<Throwable> mErrors = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        sServer = AppDriver.server();
    }

    @Before
    public void setUp() {
        final FinanceTutBy app = (FinanceTutBy) RuntimeEnvironment.getApplication();
        mConfig = app.getConfig();
        mHelper = app.getDatabaseHelper();
        mRemote = (RemoteFacade) app.getRemoteFacade();
        mOrmCache = new ORMCacheController(mConfig, mHelper);
        // Every test starts from an empty database, so the first read must go to the server.
        AppDriver.emptyDatabase(mHelper);
    }

    @Test
    public void goesRemoteWhenStaleOrForcedAndOtherwiseReadsTheCache() {
        final CitiesManager manager = new CitiesManager(mConfig, mRemote, mOrmCache, mErrors::add);
        // Clears earlier requests so the counts below start from this test.
        sServer.clearRequests();
        final List<String> fetched = names(AppDriver.<List<City>>receive("cities", (ok, error) -> manager.getData(ok, false)));
        assertEquals(6, fetched.size());
        // One get_cities request for the first read.
        assertEquals(1, requests("get_cities"));
        // The cities reach the table only after the callback; waiting for six rows ensures the
        // next read finds them.
        AppDriver.waitFor("cities stored", () -> DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), "cities") == 6, 20000);

        // Same names, and the count stays at 1, so this read came from the cache.
        assertEquals(fetched, names(AppDriver.<List<City>>receive("cached cities", (ok, error) -> manager.getData(ok, false))));
        assertEquals(1, requests("get_cities"));

        // true forces a fetch even though the cache is fresh.
        AppDriver.<List<City>>receive("forced cities", (ok, error) -> manager.getData(ok, true));
        assertEquals(2, requests("get_cities"));

        // synced longer ago than the relevance period (30 minutes)
        mOrmCache.updateSync("cities_update_time", "", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31));
        AppDriver.<List<City>>receive("stale cities", (ok, error) -> manager.getData(ok, false));
        assertEquals(3, requests("get_cities"));
        assertEquals(Collections.emptyList(), mErrors);
    }

    @Test
    public void fallsBackToTheCacheWhenTheServerFails() throws Exception {
        final CitiesManager cities = new CitiesManager(mConfig, mRemote, mOrmCache, mErrors::add);
        final RxApiServiceImpl api = new RxApiServiceImpl(mConfig);
        final RxSQLiteCacheController rxCache = new RxSQLiteCacheController(mConfig, mHelper);
        // CurrenciesManager gets the RxApiServiceImpl and the reactive cache alongside the ORM
        // cache.
        final BestRatesManager bestRates = new BestRatesManager(mConfig, mRemote, new SQLiteCacheController(mConfig, mHelper),
                new CurrenciesManager(mConfig, mRemote, mOrmCache, mErrors::add, api, rxCache));
        final RxBanksManager banks = new RxBanksManager(mConfig, api, rxCache);
        final List<Exception> unknownHosts = new ArrayList<>();
        // Only the cities and best rates managers get the handler; the banks manager has none.
        cities.setInternetExceptionHandler(unknownHosts::add);
        bestRates.setInternetExceptionHandler(unknownHosts::add);

        // Forced reads fill the cache from the running server first.
        final List<String> fetchedCities = names(AppDriver.<List<City>>receive("cities", (ok, error) -> cities.getData(ok, true)));
        final Set<String> fetchedRates = column(AppDriver.receive("best rates", (ok, error) -> bestRates.getData(ok, error, true)), "from_currency");
        final Set<String> fetchedBanks = column(banks.getData().blockingGet(), "name");
        assertTrue(fetchedRates.toString(), fetchedRates.containsAll(Arrays.asList("USD", "EUR", "RUB")));
        assertEquals(4, fetchedBanks.size());
        AppDriver.waitFor("cities stored", () -> DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), "cities") == 6, 20000);

        // the server stopped, then its host unknown
        for (String server : Arrays.asList("http://127.0.0.1:" + closedPort(), "http://rates.invalid")) {
            System.setProperty(Config.SERVER_PROPERTY, server);
            // A new session is started after the server property changes and before the managers
            // are called.
            mConfig.startNewSession();
            try {
                // The forced reads now fail at the server, yet each must return the earlier data
                // from the cache.
                assertEquals(fetchedCities, names(AppDriver.<List<City>>receive("cached cities", (ok, error) -> cities.getData(ok, true))));
                assertEquals(fetchedRates, column(AppDriver.receive("cached best rates", (ok, error) -> bestRates.getData(ok, error, true)), "from_currency"));
                assertEquals(fetchedBanks, column(banks.getData().blockingGet(), "name"));
            } finally {
                // Restores the running server even when an assertion fails, so later tests reach
                // it.
                System.setProperty(Config.SERVER_PROPERTY, sServer.getUrl());
            }
        }
        // only the unknown host is told to the screens, once by each manager
        assertEquals(2, unknownHosts.size());
        for (Exception e : unknownHosts) {
            // Each entry must be an UnknownHostException.
            assertTrue(String.valueOf(e), e instanceof UnknownHostException);
        }
        assertEquals(Collections.emptyList(), mErrors);
    }

    private static int closedPort() throws Exception {
        // Binding port 0 takes a free port, and closing the socket on return leaves nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Counts the requests RatesServer recorded since the last clearRequests whose action matches.
     */
    private static int requests(String action) {
        int count = 0;
        for (RatesServer.Request request : sServer.getRequests()) {
            if (action.equals(request.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static List<String> names(List<City> cities) {
        final List<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.getName());
        }
        return names;
    }

    /**
     * Collects a column into a sorted set and closes the cursor, so comparisons ignore row order
     * and repeats.
     */
    private static Set<String> column(Cursor cursor, String column) {
        final Set<String> values = new TreeSet<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return values;
    }
}
