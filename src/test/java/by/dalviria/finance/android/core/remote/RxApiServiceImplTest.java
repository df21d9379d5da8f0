/*
 * Exercises RxApiServiceImpl against the RatesServer that AppDriver.server() starts once per
 * class. Each call is subscribed with blockingGet or blockingFirst, and its parsed objects are
 * checked field by field: places and deleted ids, bank, branch and best rates, a rates archive,
 * and currency statuses fetched through the FinanceApi helper. A second test serves one file from
 * its own JDK HttpServer on a free loopback port and reads the returned resource stream. A new
 * service is built from the application's Config before each test, so each test gets its own
 * instance.
 */
package by.dalviria.finance.android.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.service.FinanceApi;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.dto.ArchiveRate;
import by.dalviria.finance.android.data.dto.GetRatesArchiveRequest;
import by.dalviria.finance.android.data.dto.PlacesResponse;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.CurrenciesStatus;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.PlaceService;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.shared.util.HelperLocator;

/**
 * Each action the Retrofit client (and the reactive service over both clients) sends to the
 * stand-in server comes back as the app's objects.
 */
@RunWith(RobolectricTestRunner.class)
public class RxApiServiceImplTest {

    private Config mConfig;
    private RxApiServiceImpl mApi;

    @BeforeClass
    public static void startServer() {
        // The returned server is ignored here; the tests only need it running before any call is
        // made.
        AppDriver.server();
    }

    @Before
    public void setUp() {
        // Config is taken from the Robolectric application, so the service and the city used below
        // are the running app's.
        mConfig = ((FinanceTutBy) RuntimeEnvironment.getApplication()).getConfig();
        mApi = new RxApiServiceImpl(mConfig);
    }

    @Test
    public void placesRatesArchiveAndStatusesAreParsed() {
        // every branch and head office of the city, with schedules and services, and the places deleted since
        final PlacesResponse all = mApi.getBranches(0).blockingGet();
        // A since value of 0 returns every place. ids() sorts, so only the set of ids is pinned,
        // not the order the server sends them in.
        assertEquals("[100, 101, 102, 200, 201, 300, 301, 402]", ids(all.getUpdated()).toString());
        assertEquals(Collections.singletonList(105L), all.getDeleted());
        // The answer's timestamp is in seconds. It must lie within 600 s (ten minutes) of the
        // clock in milliseconds divided by 1000, so a millisecond value would fail by far.
        assertTrue(all.getTimestamp() + " is seconds", Math.abs(System.currentTimeMillis() / 1000 - all.getTimestamp()) < 600);
        // Index 1 is taken in the server's order, not in the sorted id order used above.
        final Place branch = all.getUpdated().get(1);
        assertEquals(1, branch.getBank().id());
        assertEquals("ул. Немига, 5", branch.getAddress());
        assertEquals(PlaceType.BRANCH, branch.getPlaceType());
        assertEquals(53.905, branch.getGeoPoint().getLatitude(), 1e-6);
        final List<String> schedules = new ArrayList<>();
        for (Schedule schedule : branch.getSchedules()) {
            // Each schedule is rendered as open-close in seconds after midnight, so 32400-68400 is
            // 9:00 to 19:00 and 36000-57600 is 10:00 to 16:00. The list comparison also pins the
            // schedules' order.
            schedules.add(schedule.getOpenTime() + "-" + schedule.getCloseTime());
        }
        assertEquals(Arrays.asList("32400-68400", "36000-57600"), schedules);
        final List<Long> services = new ArrayList<>();
        for (PlaceService service : branch.getServices()) {
            services.add(service.getId());
        }
        // Service ids are compared as a list, so their order in the answer counts too.
        assertEquals(Arrays.asList(1L, 2L, 3L, 5L, 7L), services);

        // nothing changed since the answer's time; one bank's branches; the ATMs
        final PlacesResponse since = mApi.getBranches(all.getTimestamp()).blockingGet();
        assertEquals(0, since.getUpdated().size() + since.getDeleted().size());
        assertEquals("[200, 201]", ids(mApi.getBranches(new Bank(2), 0).blockingGet().getUpdated()).toString());
        assertEquals("[151, 251, 351]", ids(mApi.getAtms(0).blockingGet().getUpdated()).toString());

        final Set<String> banksRates = new TreeSet<>();
        for (BanksRates rate : mApi.getBanksRates(mConfig.getCity(), Arrays.asList("USD", "EUR"), true).blockingGet()) {
            banksRates.add(rate.getBank().id() + " " + rate.getFromCurrency().getCode() + "/" + rate.getToCurrency().getCode());
            // Each rate must exceed 3 and have buy below sell; a failing rate is named by its own
            // toString in the message.
            assertTrue(rate.toString(), rate.getBuyValue() > 3 && rate.getBuyValue() < rate.getSellValue());
        }
        // Four banks times two currencies, each quoted against BYN, gives the eight keys. The
        // TreeSet makes the comparison ignore response order.
        assertEquals(new TreeSet<>(Arrays.asList("1 EUR/BYN", "1 USD/BYN", "2 EUR/BYN", "2 USD/BYN", "3 EUR/BYN", "3 USD/BYN",
                "4 EUR/BYN", "4 USD/BYN")), banksRates);

        final Set<String> rates = new TreeSet<>();
        // Only the two requested places come back, each with its USD rate.
        for (ExchangeRate rate : mApi.getExchangeRates(Currency.USD, Arrays.asList(101L, 102L), true).blockingGet()) {
            rates.add(rate.getPlace().getId() + " " + rate.getForeignCurrency().getCode());
        }
        assertEquals(new TreeSet<>(Arrays.asList("101 USD", "102 USD")), rates);

        // The first best rates entry must be USD, with both getBuyValue and getNbValue above 3.
        final BestRates usd = mApi.getBestRates(mConfig.getCity()).blockingGet().get(0);
        assertEquals("USD", usd.getFromCurrency().getCode());
        assertTrue(usd.toString(), usd.getBuyValue() > 3 && usd.getNbValue() > 3);

        // the archive of the last three days, one rate a day at the day's start
        final long today = TimeUtils.getDayStart(new Date()).getTime();
        // One request for USD with a single range from two days before today's start up to today's
        // start. blockingFirst takes only the first emission.
        final List<RatesArchive> archive = mApi.getRatesArchive(Collections.singletonList(new GetRatesArchiveRequest(Currency.USD,
                Collections.singletonList(new Pair<>(new Date(today - 2 * TimeUtils.MILLIS_IN_DAY), new Date(today)))))).blockingFirst();
        assertEquals(1, archive.size());
        assertEquals("USD", archive.get(0).getCurrency());
        assertEquals("#2E7D32", archive.get(0).getColor());
        final List<Long> days = new ArrayList<>();
        // getRates picks the series by a filter's view id. Each rate's date is a day start in
        // milliseconds, and its value must be within 0.1 of 3.27.
        for (ArchiveRate rate : archive.get(0).getRates(R.id.filter_nb_rate)) {
            days.add(rate.getDate());
            assertEquals(3.27, rate.getRate(), 0.1);
        }
        // The range is inclusive at both ends: today minus two days, minus one day and today give
        // three dates in ascending order.
        assertEquals(Arrays.asList(today - 2 * TimeUtils.MILLIS_IN_DAY, today - TimeUtils.MILLIS_IN_DAY, today), days);

        final List<String> statuses = new ArrayList<>();
        // The statuses are fetched through the FinanceApi helper directly, with a key and the
        // action name as arguments, not through RxApiServiceImpl.
        for (CurrenciesStatus status : HelperLocator.getHelper(FinanceApi.class).getCurrenciesStatuses("key", "get_currencies_statuses")
                .blockingFirst().getCurrenciesStatuses()) {
            statuses.add(status.getId() + " " + status.getName());
        }
        // Ids and names are compared in order.
        assertEquals(Arrays.asList("1 Популярные валюты", "2 Официальные курсы НБ", "3 Неофициальные курсы"), statuses);
    }

    @Test
    public void resourceStreamIsLeftOpenForTheCaller() throws Exception {
        // A fixed body lets the test compare the bytes exactly.
        final byte[] css = "body { color: black; }".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port on loopback, and backlog 0 takes the default.
        final HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/css/site.css", exchange -> {
            // The exact length is sent so the client sees a fixed-length body. The handler's try
            // block closes the body, which finishes the exchange.
            exchange.sendResponseHeaders(200, css.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(css);
            }
        });
        site.start();
        // getResource returns the stream still open. Reading it to the end here shows it was not
        // closed before returning, and the try block closes it afterwards.
        try (InputStream in = mApi.getResource("http://127.0.0.1:" + site.getAddress().getPort() + "/css/site.css")) {
            final ByteArrayOutputStream read = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                read.write(buffer, 0, n);
            }
            assertEquals(new String(css, StandardCharsets.UTF_8), read.toString("UTF-8"));
        } finally {
            // Stopping with delay 0 frees the port at once, even when an assertion failed.
            site.stop(0);
        }
    }

    /**
     * Collects the place ids and sorts them, so assertions compare id sets without depending on
     * the order the server sends.
     */
    private static List<Long> ids(List<Place> places) {
        final List<Long> ids = new ArrayList<>();
        for (Place place : places) {
            ids.add(place.getId());
        }
        Collections.sort(ids);
        return ids;
    }
}
