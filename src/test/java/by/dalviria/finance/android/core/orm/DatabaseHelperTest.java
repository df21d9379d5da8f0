/*
 * Tests the app's SQLite store through the DatabaseHelper of the FinanceTutBy application that
 * Robolectric builds. It checks that every entity's table exists, and that RxSQLiteCacheController
 * stores the rates archive, reads it back and finds the days missing from it. It also checks that
 * ORMCacheController writes the dictionaries fetched from the rates server and reads them back.
 * Each test starts from an emptied database. The server is started once per class because the ORM
 * test fetches its data through RemoteFacade. Archive days are built with day() from today's day
 * start, so the asserted dates move with the clock while staying whole days apart.
 */
package by.dalviria.finance.android.core.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.util.Pair;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.entities.Sync;
import by.dalviria.finance.android.core.remote.RemoteFacade;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Region;
import by.dalviria.finance.android.data.dto.ArchiveRate;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.CurrenciesStatus;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.GeoPoint;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.PlaceService;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * One day in milliseconds as the app counts it; the archive days in these tests are day starts
     * this far apart.
     */
    private static final long DAY = TimeUtils.MILLIS_IN_DAY;

    private DatabaseHelper mHelper;
    private Config mConfig;
    /**
     * Built again for each test over the application's helper and config; its Rx results are read
     * with blockingFirst, so each write ends before the next step runs.
     */
    private RxSQLiteCacheController mRxCache;

    @BeforeClass
    public static void startServer() {
        // Started before any test so that the application's remote calls in
        // ormCacheReadsBackTheDictionariesItStored have a server to reach.
        AppDriver.server();
    }

    @Before
    public void setUp() {
        final FinanceTutBy app = (FinanceTutBy) RuntimeEnvironment.getApplication();
        mHelper = app.getDatabaseHelper();
        mConfig = app.getConfig();
        mRxCache = new RxSQLiteCacheController(mConfig, mHelper);
        // Emptied after the controller is built and before each test, so rows left by one test do
        // not change another's counts, such as the four archive rows asserted below.
        AppDriver.emptyDatabase(mHelper);
    }

    @Test
    public void createsTheTablesOfEveryEntityAndTheArchive() {
        final Set<String> tables = new HashSet<>();
        // sqlite_master lists every table in the database, including any the helper creates beyond
        // the entities; try-with-resources closes the cursor.
        try (Cursor cursor = mHelper.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        for (Class<?> entity : Arrays.asList(Region.class, City.class, Currency.class, CurrenciesStatus.class, BestRates.class,
                BestCrossRates.class, Place.class, PlaceService.class, Bank.class, ExchangeRate.class, GeoPoint.class, Service.class,
                Schedule.class, Partnership.class, BanksRates.class, BankCrossRates.class, Sync.class)) {
            // The message names the entity that failed and every table found, because tableName
            // decides which table name a class maps to.
            assertTrue(entity.getSimpleName() + " in " + tables, tables.contains(DatabaseHelper.tableName(entity)));
        }
        // The archive table is checked by its literal name, which the archive tests below also
        // count rows in directly.
        assertTrue(tables.contains("rates_archive"));
        // the day offsets of the missed-days query are built from ten digits
        assertEquals(10, DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), "integers"));
    }

    @Test
    public void archiveKeepsOneRowPerCurrencyAndDayAndReadsTheNewestBack() {
        // d0 is three days back, so the newest day used, d0 + 2 * DAY, is still before today.
        final long d0 = day(-3);
        // The first write gives USD on d0 and d0 + DAY and EUR on d0, three rows; blockingFirst
        // waits for it to finish before the second write.
        mRxCache.updateRatesArchive(Arrays.asList(archive("USD", d0, 3.20f, d0 + DAY, 3.21f), archive("EUR", d0, 3.50f))).blockingFirst();
        // the next refresh brings the same days again, one of them changed, and a new day
        mRxCache.updateRatesArchive(Collections.singletonList(archive("USD", d0, 3.20f, d0 + DAY, 3.25f, d0 + 2 * DAY, 3.30f))).blockingFirst();

        // Worked count: USD on d0, on d0 + DAY (3.21 replaced by 3.25) and on the new d0 + 2 *
        // DAY, plus EUR on d0, gives 4 rows; keeping a second row for each repeated day would give
        // 6.
        assertEquals(4, DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), "rates_archive"));
        // Reading USD over d0 to d0 + 2 * DAY must give one RatesArchive for the currency that
        // holds all three days in date order, with the changed value for the middle day.
        final List<RatesArchive> usd = mRxCache.getRatesArchive(Collections.singletonList(Currency.USD),
                new Pair<>(new Date(d0), new Date(d0 + 2 * DAY))).blockingFirst();
        assertEquals(1, usd.size());
        // Float's toString drops trailing zeros, so the rate stored as 3.20f is expected as 3.2.
        assertEquals(Arrays.asList(d0 + ":3.2", (d0 + DAY) + ":3.25", (d0 + 2 * DAY) + ":3.3"), rates(usd.get(0)));

        final Map<String, List<String>> actual = new HashMap<>();
        // getActualRate must give only each currency's newest stored day: for USD, d0 + 2 * DAY at
        // 3.3, and for EUR, its single day d0 at 3.5.
        for (RatesArchive archive : mRxCache.getActualRate(Arrays.asList(Currency.USD, Currency.EUR)).blockingFirst()) {
            actual.put(archive.getCurrency(), rates(archive));
        }
        assertEquals(Collections.singletonList((d0 + 2 * DAY) + ":3.3"), actual.get("USD"));
        assertEquals(Collections.singletonList(d0 + ":3.5"), actual.get("EUR"));
    }

    @Test
    public void missedArchiveDaysAreFoundByCurrencyCode() {
        // the server's currency ids need not be their codes, while the archive is kept by code
        final Currency usd = new Currency("145", "USD", "Доллар США", "доллар США", "доллар", "us.png", 1, 1, 4);
        final List<Currency> currencies = Arrays.asList(usd, Currency.EUR);
        // Four days back, so the requested range from d0 to d0 + 4 * DAY ends at today's day
        // start.
        final long d0 = day(-4);
        // USD is stored for d0, d0 + DAY and d0 + 3 * DAY, which leaves d0 + 2 * DAY and d0 + 4 *
        // DAY as gaps.
        mRxCache.updateRatesArchive(Collections.singletonList(archive("USD", d0, 3.2f, d0 + DAY, 3.21f, d0 + 3 * DAY, 3.22f))).blockingFirst();

        final Map<String, List<Pair<Date, Date>>> missed = mRxCache.getMissedArchiveRates(currencies,
                new Pair<>(new Date(d0), new Date(d0 + 4 * DAY))).blockingFirst();
        // Each single-day gap of USD comes back as a range from that day to itself; EUR has no
        // rows and gets the whole requested range as one pair.
        assertEquals(Arrays.asList(range(d0 + 2 * DAY, d0 + 2 * DAY), range(d0 + 4 * DAY, d0 + 4 * DAY)), missed.get("USD"));
        assertEquals(Collections.singletonList(range(d0, d0 + 4 * DAY)), missed.get("EUR"));

        // The overload that takes one day returns the codes lacking that day, in the order the
        // currencies were given: on d0 + DAY only EUR, on d0 + 2 * DAY both.
        assertEquals(Collections.singletonList("EUR"), mRxCache.getMissedArchiveRates(currencies, d0 + DAY).blockingFirst());
        assertEquals(Arrays.asList("USD", "EUR"), mRxCache.getMissedArchiveRates(currencies, d0 + 2 * DAY).blockingFirst());
    }

    @Test
    public void ormCacheReadsBackTheDictionariesItStored() {
        // The application's remote facade is cast to RemoteFacade, whose callback methods
        // AppDriver.receive calls below.
        final RemoteFacade remote = (RemoteFacade) ((FinanceTutBy) RuntimeEnvironment.getApplication()).getRemoteFacade();
        // A second controller over the same helper and config as the Rx controller from setUp.
        final ORMCacheController cache = new ORMCacheController(mConfig, mHelper);
        final List<Region> regions = AppDriver.receive("regions", remote::getRegions);
        final List<City> cities = AppDriver.receive("cities", remote::getCities);
        // true asks for every currency, not only the popular ones, so the status filter applied
        // when the cache reads them back has something to drop.
        final List<Currency> currencies = AppDriver.<List<Currency>>receive("currencies", (ok, error) -> remote.getCurrencies(true, ok, error));
        final List<Service> services = AppDriver.receive("services", remote::getServices);
        final List<Bank> banks = AppDriver.receive("banks", remote::getBanks);
        final List<Partnership> partnerships = AppDriver.receive("partnerships", remote::getPartnerships);
        final List<BestCrossRates> crossRates = new ArrayList<>();
        for (BestCrossRates rate : AppDriver.<List<BestCrossRates>>receive("best cross rates", remote::getBestCrossRates)) {
            // Each cross rate is tied to the configured city before it is stored; the stored count
            // is then compared with the size of this list.
            crossRates.add(rate.withCity(mConfig.getCity()));
        }

        cache.updateRegions(regions);
        cache.updateCities(cities);
        cache.updateCurrencies(currencies);
        cache.updateServices(services);
        cache.updateBanks(banks);
        cache.updatePartnerships(partnerships);
        cache.updateBestCrossRates(crossRates);
        // the updates report no end: wait until each table holds what was given
        AppDriver.waitFor("the stored dictionaries", () -> count(Region.class) == regions.size() && count(City.class) == cities.size()
                && count(Currency.class) == currencies.size() && count(Service.class) == services.size() && count(Bank.class) == banks.size()
                && count(Partnership.class) == partnerships.size() && count(BestCrossRates.class) == crossRates.size(), 20000);

        // The server gives six regions, the same count that RemoteFacadeTest checks.
        assertEquals(6, regions.size());
        // Names are compared as lists, so the cache must return regions and cities in the order
        // they were stored.
        assertEquals(names(regions), names(AppDriver.receive("cached regions", cache::getRegions)));
        assertEquals(names(cities), names(AppDriver.receive("cached cities", cache::getCities)));
        // only the popular currencies (status 1) are read back, with their codes
        final Set<String> popular = new TreeSet<>();
        for (Currency currency : currencies) {
            if (currency.getStatus() == 1) {
                popular.add(currency.getCode());
            }
        }
        // Checks the data itself: USD must be popular and at least one currency must not be, or
        // the status filter would go untested.
        assertTrue(popular.contains("USD") && popular.size() < currencies.size());
        assertEquals(popular, codes(AppDriver.receive("cached currencies", cache::getCurrencies)));
        // Four banks, the same four that the server lists in RemoteFacadeTest.
        assertEquals(4, AppDriver.<List<Bank>>receive("cached banks", cache::getBanks).size());
        assertEquals(partnerships.size(), AppDriver.<List<Partnership>>receive("cached partnerships", cache::getPartnerships).size());
        assertEquals(crossRates.size(), AppDriver.<List<BestCrossRates>>receive("cached best cross rates", cache::getBestCrossRates).size());

        // a branch's services come back by name, of its own type only
        final Place branch = new Place(101);
        // The three ids 1, 3 and 1001 must give exactly two names, with Вклады before Обмен валют,
        // although the server lists Обмен валют first among its services.
        final List<Service> branchServices = AppDriver.receive("services of a branch",
                (ok, error) -> cache.getServices(withServices(branch, 1, 3, 1001), PlaceType.BRANCH, ok, error));
        assertEquals(Arrays.asList("Вклады", "Обмен валют"), names(branchServices));
    }

    /**
     * Counts the rows of an entity's table through the same tableName mapping that the helper uses
     * to create it.
     */
    private long count(Class<?> entity) {
        return DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), DatabaseHelper.tableName(entity));
    }

    /**
     * Copies the place's id into a full Place of type BRANCH with bank 1, city 15800, no schedules
     * and one PlaceService per given id; each Service carries only an id, so its name has to come
     * from the cache.
     */
    private static Place withServices(Place place, long... ids) {
        final List<Schedule> schedules = Collections.emptyList();
        final List<PlaceService> services = new ArrayList<>();
        for (long id : ids) {
            services.add(new PlaceService(place, new Service(id)));
        }
        return new Place(place.getId(), new Bank(1), "", new City(15800), "", "", PlaceType.BRANCH, new GeoPoint(0, 0, place),
                null, schedules, services);
    }

    /** Midnight (GMT+3) of the day so many days from today, as the app keeps archive days. */
    private static long day(int days) {
        // For example, day(-3) is today's day start minus 3 * DAY; days * DAY is computed as a
        // long because DAY is a long.
        return TimeUtils.getDayStart(new Date()).getTime() + days * DAY;
    }

    /**
     * Builds a RatesArchive for one currency from alternating arguments, a Long day in
     * milliseconds and then a Float rate, all kept under R.id.filter_nb_rate; (d0, 3.20f, d0 +
     * DAY, 3.21f) gives two rates, while an int or double literal fails on the cast.
     */
    private static RatesArchive archive(String currency, Object... dayAndRate) {
        final RatesArchive.Builder builder = new RatesArchive.Builder().setCurrency(currency).setColor("#2E7D32");
        for (int i = 0; i < dayAndRate.length; i += 2) {
            builder.addRate(R.id.filter_nb_rate, new ArchiveRate(new Date((Long) dayAndRate[i]), (Float) dayAndRate[i + 1]));
        }
        return builder.build();
    }

    /**
     * Reads the rates kept under R.id.filter_nb_rate, the key archive() writes, as date:rate
     * strings in the order the archive returns them.
     */
    private static List<String> rates(RatesArchive archive) {
        final List<String> rates = new ArrayList<>();
        for (ArchiveRate rate : archive.getRates(R.id.filter_nb_rate)) {
            rates.add(rate.getDate() + ":" + rate.getRate());
        }
        return rates;
    }

    /**
     * Pairs are equal when both of their Dates are equal, so a range built here matches a returned
     * range with the same milliseconds.
     */
    private static Pair<Date, Date> range(long from, long to) {
        return new Pair<>(new Date(from), new Date(to));
    }

    /**
     * Takes the name of each Region or City and treats any other item as a Service, so an item of
     * another type fails on the cast.
     */
    private static List<String> names(List<?> items) {
        final List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(item instanceof Region ? ((Region) item).getName() : item instanceof City ? ((City) item).getName() : ((Service) item).getName());
        }
        return names;
    }

    /**
     * Returns the codes as a sorted set, so comparisons ignore both order and duplicates.
     */
    private static Set<String> codes(List<Currency> currencies) {
        final Set<String> codes = new TreeSet<>();
        for (Currency currency : currencies) {
            codes.add(currency.getCode());
        }
        return codes;
    }
}
