/*
 * Checks that the manager loading editable currencies asks the server for currencies only when its
 * cached copy is older than the filter allows, and that it leaves out the filter's listed codes.
 * Each call builds an observable from the manager and blocks on its first list. A helper counts
 * the server's recorded get_currencies requests to tell a fetch from a cache hit. The three calls
 * must run in order: the second relies on the cache the first filled, and the third on a maximum
 * age of zero.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.orm.entities.Currency;
import ratesserver.RatesServer;

@RunWith(RobolectricTestRunner.class)
public class EditCurrenciesManagerTest {
    /**
     * Set once before any test runs and read by the request counter.
     */
    private static RatesServer mServer;

    @BeforeClass
    public static void startServer() {
        mServer = AppDriver.server();
    }

    /** Each test starts from, and leaves, the currencies and rates the server gives. */
    @Before
    @After
    public void forgetCurrencies() {
        AppDriver.forgetCurrencies();
    }

    @Test
    public void filterLeavesOutIgnoredCurrenciesAndRefetchesOnlyWhenOutdated() {
        final FinanceTutBy app = (FinanceTutBy) RuntimeEnvironment.getApplication();
        // The manager gets the application's remote facade and database helper, plus a new API
        // service and cache controller built on the same config and database, so what the first
        // call stores is what the second call reads.
        final EditCurrenciesManager manager = new EditCurrenciesManager(app.getRemoteFacade(), app.getDatabaseHelper(),
                new RxApiServiceImpl(app.getConfig()), new RxSQLiteCacheController(app.getConfig(), app.getDatabaseHelper()));
        // The fifth argument is seven days in milliseconds (7 × 86 400 000 = 604 800 000). The
        // last list holds the codes expected to be missing from the result.
        final EditCurrenciesFilter weekly = new EditCurrenciesFilter(true, 2, 8, 0, TimeUnit.DAYS.toMillis(7), "test_update_time",
                Arrays.asList("BYN", "BYR"));

        // never loaded: all the server's currencies, the ones shown on the charts (bit 2) first
        mServer.clearRequests();
        // The request log was cleared just above, so a count of exactly one here proves a single
        // fetch.
        final List<Currency> first = manager.getData(weekly).blockingFirst();
        assertEquals(1, currenciesRequests());
        assertEquals("USD", first.get(0).getCode());
        assertEquals(11, first.size());
        assertFalse(first.contains(new Currency("BYN")));

        // loaded within the week: from the cache alone
        assertEquals(first, manager.getData(weekly).blockingFirst());
        assertEquals(1, currenciesRequests());

        // outdated: loaded again
        manager.getData(new EditCurrenciesFilter(true, 2, 8, 0, 0, "test_update_time", Arrays.asList("BYN", "BYR"))).blockingFirst();
        assertEquals(2, currenciesRequests());
    }

    /**
     * Counts only get_currencies requests made since the log was last cleared; requests for other
     * actions don't affect the assertions.
     */
    private static long currenciesRequests() {
        return mServer.getRequests().stream().filter(r -> "get_currencies".equals(r.getAction())).count();
    }
}
