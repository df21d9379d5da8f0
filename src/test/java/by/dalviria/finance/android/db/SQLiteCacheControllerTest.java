/*
 * Fills the app's SQLite database with data fetched through RxApiServiceImpl and RemoteFacade. It
 * stores that data through SQLiteCacheController (callbacks) and RxSQLiteCacheController
 * (blocking). It then reads the data back with the queries behind the best rates, widget, banks
 * rates, converter and places screens. Each test starts from an emptied database with the
 * currencies stored again. Callback methods are turned into blocking results with
 * AppDriver.receive, and writes that land later are awaited with AppDriver.waitFor before reading.
 */
package by.dalviria.finance.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.db.SQLiteQueries;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.remote.RemoteFacade;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.core.utils.WorkState;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.places.PlaceTypeFilter;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;
import by.dalviria.shared.observable.Maybe;

/**
 * What the app stores from the stand-in server is read back by the queries its screens run.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteCacheControllerTest {

    private DatabaseHelper mHelper;
    private Config mConfig;
    private City mCity;
    /**
     * Both controllers are built on the same DatabaseHelper; the tests write through one and read
     * through the other.
     */
    private SQLiteCacheController mCache;
    private RxSQLiteCacheController mRxCache;
    private RxApiServiceImpl mApi;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void setUp() throws Exception {
        final FinanceTutBy app = (FinanceTutBy) RuntimeEnvironment.getApplication();
        mHelper = app.getDatabaseHelper();
        mConfig = app.getConfig();
        mCity = mConfig.getCity();
        mCache = new SQLiteCacheController(mConfig, mHelper);
        mRxCache = new RxSQLiteCacheController(mConfig, mHelper);
        mApi = new RxApiServiceImpl(mConfig);
        // The database is emptied before every test and the currencies are stored again at once.
        // Each test sees only its own rows plus the currency table, and currencies() can load any
        // code the server sent.
        AppDriver.emptyDatabase(mHelper);
        mHelper.updateCurrencies(app.getRemoteFacade().getCurrenciesObservable(false).blockingGet(), false);
    }

    @Test
    public void currenciesShowByTheirVisibilityMaskInTheirOrderSlot() throws Exception {
        final List<BestRates> bestRates = mApi.getBestRates(mCity).blockingGet();
        // receive blocks until done or error is called, so the best rates are stored before the
        // next step.
        AppDriver.receive("best rates stored", (done, error) -> mCache.updateBestRates(bestRates, () -> done.receive(true), error));

        // every stored currency has its best rates, the visible ones in the order the user set
        final List<Currency> all = currencies("EUR", "RUB", "USD", "PLN", "UAH", "CNY");
        // All six currencies are stored, with USD and EUR marked visible in the best rates mask
        // and order offset.
        mHelper.updateCurrencies(all, currencies("USD", "EUR"), Currency.VisibilityMasks.BEST_RATES, Currency.OrderOffset.BEST_RATES, true);
        try (Cursor cursor = AppDriver.receive("best rates", mCache::getBestRates)) {
            // The full query ignores visibility and returns all six, compared as a set.
            assertEquals(new TreeSet<>(Arrays.asList("CNY", "EUR", "PLN", "RUB", "UAH", "USD")), new TreeSet<>(column(cursor, "from_currency")));
        }
        try (Cursor visible = AppDriver.receive("visible best rates", mCache::getVisibleBestRates)) {
            // The visible query returns only the two marked currencies, compared as a list. They
            // read EUR then USD though they were passed as USD, EUR, so the argument order alone
            // does not decide the order read.
            assertEquals(Arrays.asList("EUR", "USD"), column(visible, "from_currency"));
            visible.moveToFirst();
            // Exact equality with the fetched EUR buy value shows the row carries the stored
            // number unchanged.
            assertEquals(find(bestRates, "EUR").getBuyValue(), visible.getDouble(visible.getColumnIndex("buyRate")), 0);
        }
        // The reactive read limited to USD returns only USD.
        assertEquals(Collections.singletonList("USD"), codes(mRxCache.getBestRates(mCity, currencies("USD")).blockingGet()));

        // The widget has its own mask and offset; with RUB and USD visible, its list reads RUB
        // then USD.
        mHelper.updateCurrencies(currencies("RUB", "USD", "EUR"), currencies("USD", "RUB"), Currency.VisibilityMasks.WIDGET, Currency.OrderOffset.WIDGET, true);
        final List<String> widget = new ArrayList<>();
        for (Currency currency : mRxCache.getWidgetCurrencies().blockingGet()) {
            widget.add(currency.getCode());
        }
        assertEquals(Arrays.asList("RUB", "USD"), widget);
    }

    @Test
    public void banksRatesOfACurrencyAreReadOncePerOpenBank() {
        // USD rates of every bank in the city, each carrying its bank and its open flag.
        final List<BanksRates> rates = mApi.getBanksRates(mCity, Collections.singletonList("USD"), true).blockingGet();
        final List<Bank> banks = new ArrayList<>();
        final Set<String> open = new TreeSet<>();
        for (BanksRates rate : rates) {
            // Banks are stored with the test city attached.
            banks.add(rate.getBank().withCity(mCity));
            if (isOpened(rate)) {
                // The expected rows are the open banks only, keyed by id, name, buy and sell.
                open.add(rate.getBank().id() + " " + rate.getBank().name() + " " + rate.getBuyValue() + " " + rate.getSellValue());
            }
        }
        // Guards against a vacuous match: with no open bank, the comparison below would pass on
        // two empty sets.
        assertFalse(open.isEmpty());
        // An error from refreshBanks fails the test at once.
        mCache.refreshBanks(banks, error -> {
            throw new AssertionError(error);
        });
        AppDriver.receive("banks rates stored", (done, error) -> mCache.updateBanksRates(Currency.USD, rates, () -> done.receive(true), error));
        // Waiting until the banks table holds every bank ensures the refresh has landed before the
        // query runs.
        AppDriver.waitFor("banks stored", () -> DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), "banks") == banks.size(), 20000);

        // The query gets an empty bank list and USD alone. The rows read must equal the open set,
        // so closed banks are left out.
        final Cursor cursor = AppDriver.receive("banks rates", (ok, error) -> mCache.query(
                () -> SQLiteQueries.getBanksRates(mCity, Collections.emptyList(), Collections.singletonList(Currency.USD)), ok, error));
        final Set<String> read = new TreeSet<>();
        while (cursor.moveToNext()) {
            read.add(cursor.getInt(cursor.getColumnIndex("_id")) + " " + cursor.getString(cursor.getColumnIndex("name")) + " "
                    + cursor.getDouble(cursor.getColumnIndex("buyRate")) + " " + cursor.getDouble(cursor.getColumnIndex("sellRate")));
        }
        cursor.close();
        assertEquals(open, read);

        // the converter reads the best buy and sell across the banks from the same table
        mRxCache.updateBanksRates(mCity, Collections.singletonList("USD"), rates).blockingGet();
        final List<BanksRates> best = mRxCache.getBestBanksRates(mCity, Collections.emptyList(), Collections.singletonList("USD")).blockingGet();
        // Buy starts at 0 and sell at Double.MAX_VALUE, so the first rate replaces both. The
        // expected best is the highest buy and lowest sell over every bank, open or not.
        double buy = 0;
        double sell = Double.MAX_VALUE;
        for (BanksRates rate : rates) {
            buy = Math.max(buy, rate.getBuyValue());
            sell = Math.min(sell, rate.getSellValue());
        }
        // One row for the single currency.
        assertEquals(1, best.size());
        assertEquals(buy, best.get(0).getBuyValue(), 0);
        assertEquals(sell, best.get(0).getSellValue(), 0);
        // getBestRatesBanks returns one entry per stored bank.
        assertEquals(banks.size(), mRxCache.getBestRatesBanks(mCity, Collections.singletonList("USD")).blockingGet().size());
    }

    @Test
    public void branchesOfABankAreReadWithTheirRatesSchedulesAndServices() throws Exception {
        // Bank 1, with its name and the test city, is built locally, and each fetched place is
        // tied to it.
        final Bank bank = new Bank(1, "Банк Полесье", mCity);
        final List<Place> places = new ArrayList<>();
        for (Place place : mApi.getBranches(bank, 0).blockingGet().getUpdated()) {
            places.add(place.withBank(bank));
        }
        // The bank is stored before its places.
        mRxCache.updateBanks(Collections.singletonList(bank)).blockingGet();
        AppDriver.receive("places stored", (done, error) -> mCache.updatePlaces(Collections.singletonList(bank), places,
                Collections.emptyList(), () -> done.receive(true), error));

        // The bank's place ids come back sorted: 100, 101, 102.
        final List<Long> ids = ids(AppDriver.receive("places of the bank", (ok, error) -> mCache.getPlacesId(bank, ok, error)));
        assertEquals(Arrays.asList(100L, 101L, 102L), ids);
        final RemoteFacade remote = (RemoteFacade) ((FinanceTutBy) RuntimeEnvironment.getApplication()).getRemoteFacade();
        // Rates are fetched for exactly those ids, USD against BYN, and stored for them.
        final List<ExchangeRate> rates = remote.getExchangeRates(Currency.USD, Currency.BYN, ids, true);
        AppDriver.receive("rates stored", (done, error) -> mCache.updateBranchesRates(Currency.USD, ids, rates, () -> done.receive(true), error));

        // the branches screen: the bank's places with their rates and their state by schedule
        final PlacesFilter branches = new PlacesFilter(Maybe.empty(), Maybe.of(Currency.USD), Maybe.of(Currency.BYN), mCity,
                new PlaceTypeFilter(PlaceType.BRANCH), Collections.singletonList(bank), PlacesFilter.OPT_BANK_BRANCHES);
        // Each row gives the place id with its stored buy and sell.
        final Cursor cursor = AppDriver.receive("branches with rates", (ok, error) -> mCache.query(branches, ok, error));
        final Set<String> read = new TreeSet<>();
        while (cursor.moveToNext()) {
            final long id = cursor.getLong(cursor.getColumnIndex("_id"));
            read.add(id + " " + cursor.getDouble(cursor.getColumnIndex("buyRate")) + " " + cursor.getDouble(cursor.getColumnIndex("sellRate")));
            if (id == 102) {
                // open day and night
                assertEquals(WorkState.OPENED.toInt(), cursor.getInt(cursor.getColumnIndex("work_state")));
            }
        }
        cursor.close();
        final Set<String> expected = new TreeSet<>();
        for (ExchangeRate rate : rates) {
            expected.add(rate.getPlace().getId() + " " + rate.getBuyValue() + " " + rate.getSellValue());
        }
        // Three distinct expected rows make sure every branch had a rate, so an empty read cannot
        // match.
        assertEquals(3, expected.size());
        assertEquals(expected, read);

        // the places screen filtered by a service keeps the places that offer it
        final PlacesFilter withService = new PlacesFilter(mCity, new PlaceTypeFilter(PlaceType.BRANCH))
                .withSelectedBanks(Collections.singletonList(bank)).withSelectedServices(Collections.singletonList(new Service(7)));
        assertEquals(Collections.singletonList(101L), ids(AppDriver.receive("places with a service", (ok, error) -> mCache.query(withService, ok, error))));

        // a place the server reports deleted leaves the cache
        mRxCache.updatePlaces(PlaceType.BRANCH, Collections.emptyList(), Collections.singletonList(102L)).blockingGet();
        assertEquals(Arrays.asList(100L, 101L), ids(AppDriver.receive("places left", (ok, error) -> mCache.getPlacesId(bank, ok, error))));
    }

    /**
     * Loads each currency entity by its code through the DAO, in the given order.
     */
    private List<Currency> currencies(String... codes) throws Exception {
        final List<Currency> currencies = new ArrayList<>();
        for (String code : codes) {
            currencies.add(mHelper.getCurrencyDao().queryForId(code));
        }
        return currencies;
    }

    /** The open flag the server gave a bank's rate (BanksRates has no getter for it). */
    private static boolean isOpened(BanksRates rate) {
        try {
            // Reads the private int field by reflection, where 1 means open. A renamed or missing
            // field surfaces as an AssertionError.
            final java.lang.reflect.Field field = BanksRates.class.getDeclaredField("mIsOpened");
            field.setAccessible(true);
            return field.getInt(rate) == 1;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fails the test if no entry has the code.
     */
    private static BestRates find(List<BestRates> rates, String code) {
        for (BestRates rate : rates) {
            if (rate.getFromCurrency().getCode().equals(code)) {
                return rate;
            }
        }
        throw new AssertionError("no best rates of " + code);
    }

    private static List<String> codes(List<BestRates> rates) {
        final List<String> codes = new ArrayList<>();
        for (BestRates rate : rates) {
            codes.add(rate.getFromCurrency().getCode());
        }
        return codes;
    }

    private static List<String> column(Cursor cursor, String column) {
        final List<String> values = new ArrayList<>();
        // Rewinds before reading, so the cursor can be read from any position. The cursor is left
        // open for the caller's try block.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        return values;
    }

    private static List<Long> ids(Cursor cursor) {
        // A LinkedHashSet drops repeated ids before sorting, and the cursor is closed here.
        final Set<Long> ids = new LinkedHashSet<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        final List<Long> sorted = new ArrayList<>(ids);
        Collections.sort(sorted);
        return sorted;
    }
}
