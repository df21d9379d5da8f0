/*
 * Drives each RemoteFacade call through AppDriver.receive against the rates server from
 * AppDriver.server() and checks the objects it builds. One test covers the dictionaries: regions,
 * cities, currencies, services, banks and partnerships. The other covers the rates: those of
 * places, the best rates, the best cross rates and the banks' cross rates. The server records the
 * requests it gets; dictionariesAreParsed clears them first, so the action names it reads back
 * come only from its own calls. The expected values are the server's own data, so these tests fix
 * both the parsing and that data.
 */
package by.dalviria.finance.android.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Region;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;
import ratesserver.RatesServer;

/**
 * Each action the Spring client sends to the stand-in server comes back as the app's objects.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFacadeTest {

    private static RatesServer sServer;
    private RemoteFacade mRemote;

    @BeforeClass
    public static void startServer() {
        sServer = AppDriver.server();
    }

    @Before
    public void setUp() {
        // Taken for each test from the application that Robolectric builds.
        mRemote = (RemoteFacade) ((FinanceTutBy) RuntimeEnvironment.getApplication()).getRemoteFacade();
    }

    @Test
    public void dictionariesAreParsed() {
        // Cleared so that the actions asserted at the end come only from this test's calls, not
        // from the app's start or from the other test.
        sServer.clearRequests();
        final List<Region> regions = AppDriver.receive("regions", mRemote::getRegions);
        assertEquals(6, regions.size());
        // The first region is id 5 with main city 15800, the same id that Minsk has below, whose
        // region id is in turn 5.
        assertEquals(5, regions.get(0).getId());
        assertTrue(regions.get(0).getName(), regions.get(0).getName().startsWith("Минская"));
        assertEquals(15800, regions.get(0).getMainCityId());

        final City minsk = AppDriver.<List<City>>receive("cities", mRemote::getCities).get(0);
        assertEquals(15800, minsk.getId());
        assertEquals("Минск", minsk.getName());
        assertEquals(5, minsk.getRegionId());
        // The latitude is a double, compared within 1e-6.
        assertEquals(53.9035, minsk.getLocation().getLatitude(), 1e-6);

        // false asks for the popular currencies only and true for all; the popular codes are then
        // asserted in the order received.
        final List<Currency> popular = AppDriver.receive("currencies", (ok, error) -> mRemote.getCurrencies(false, ok, error));
        final List<Currency> all = AppDriver.receive("all currencies", (ok, error) -> mRemote.getCurrencies(true, ok, error));
        assertEquals("[BYN, USD, EUR, RUB, PLN, UAH, CNY]", codes(popular).toString());
        assertTrue(codes(all).containsAll(Arrays.asList("CNY", "XDR")));
        // Index 3 is RUB in the order asserted just above.
        final Currency rub = popular.get(3);
        assertEquals(100, rub.getAmount());
        assertEquals("Российский рубль", rub.getName());
        assertEquals("рублей", rub.getPluralShort());
        // Only the end of the flag path is checked, so anything before ru.png may vary.
        assertTrue(rub.getFlagPath(), rub.getFlagPath().endsWith("ru.png"));

        final List<Service> services = AppDriver.receive("services", mRemote::getServices);
        assertEquals(13, services.size());
        assertEquals("Обмен валют", services.get(0).getName());

        final List<Bank> banks = AppDriver.receive("banks", mRemote::getBanks);
        final List<String> names = new ArrayList<>();
        for (Bank bank : banks) {
            names.add(bank.id() + " " + bank.name());
        }
        assertEquals(Arrays.asList("1 Банк Полесье", "2 Неман-Банк", "3 Двина Банк", "4 Сож-Инвест Банк"), names);

        final Set<String> partners = new TreeSet<>();
        for (Partnership partnership : AppDriver.<List<Partnership>>receive("partnerships", mRemote::getPartnerships)) {
            // Partners are collected as id strings in a TreeSet, so each bank id counts once
            // however many partnerships name it.
            partners.add(String.valueOf(partnership.getPartner().id()));
        }
        assertEquals(new TreeSet<>(Arrays.asList("1", "2", "3", "4")), partners);

        final Set<String> actions = new TreeSet<>();
        for (RatesServer.Request request : sServer.getRequests()) {
            actions.add(request.getAction());
        }
        // The set merges the two currency calls into one get_currencies, so seven calls give six
        // actions.
        assertEquals(new TreeSet<>(Arrays.asList("get_regions", "get_cities", "get_currencies", "get_services", "get_places", "get_partners")), actions);
    }

    @Test
    public void ratesAreParsed() {
        // Rates for two places are fetched in one call; each is recorded as place id plus currency
        // pair.
        final List<ExchangeRate> rates = AppDriver.receive("rates of places",
                (ok, error) -> mRemote.getExchangeRates(Arrays.asList(new Place(101), new Place(102)), ok, error));
        final Set<String> read = new TreeSet<>();
        for (ExchangeRate rate : rates) {
            read.add(rate.getPlace().getId() + " " + rate.getForeignCurrency().getCode() + "/" + rate.getNationalCurrency().getCode());
            // Each rate must have a buy value above zero and below its sell value.
            assertTrue(rate.toString(), rate.getBuyValue() > 0 && rate.getBuyValue() < rate.getSellValue());
            // update times are seconds on the wire: within days of now once read
            assertTrue(rate.toString(), Math.abs(System.currentTimeMillis() - rate.getUpdateTime().getTime()) < 3 * 86400000L);
        }
        // Place 101 has four pairs and place 102 has five, all against BYN; only 102 has UAH.
        assertEquals(new TreeSet<>(Arrays.asList("101 USD/BYN", "101 EUR/BYN", "101 RUB/BYN", "101 PLN/BYN",
                "102 USD/BYN", "102 EUR/BYN", "102 RUB/BYN", "102 PLN/BYN", "102 UAH/BYN")), read);

        final List<BestRates> best = AppDriver.receive("best rates", mRemote::getBestRates);
        final BestRates usd = best.get(0);
        assertEquals("USD", usd.getFromCurrency().getCode());
        assertEquals("BYN", usd.getToCurrency().getCode());
        assertTrue(usd.toString(), usd.getBuyValue() > 3 && usd.getBuyValue() < usd.getSellValue() && usd.getNbValue() > 3);
        // The NB date must fall within two days of now, while the BCSE date only has to be after
        // the epoch.
        assertTrue(usd.toString(), Math.abs(System.currentTimeMillis() - usd.getNbDate().getTime()) < 2 * 86400000L);
        assertTrue(usd.getBCSEDate().getTime() > 0);

        double bestUsdEur = 0;
        // Scans every cross rate and keeps the last USD to EUR rate found.
        for (BestCrossRates cross : AppDriver.<List<BestCrossRates>>receive("best cross rates", mRemote::getBestCrossRates)) {
            if (cross.getFromCurrency().getCode().equals("USD") && cross.getToCurrency().getCode().equals("EUR")) {
                bestUsdEur = cross.getRate();
            }
        }
        // The tolerance of 0.05 accepts any value from 0.87 to 0.97.
        assertEquals(0.92, bestUsdEur, 0.05);

        final List<BankCrossRates> banks = AppDriver.receive("banks' cross rates",
                (ok, error) -> mRemote.getBanksCrossRates(Currency.USD, Currency.EUR, ok, error));
        assertEquals(4, banks.size());
        // A delta of 0 requires an exact match, so the first bank's rate must equal the best USD
        // to EUR rate found above.
        assertEquals(bestUsdEur, banks.get(0).rate(), 0);
        assertFalse(banks.get(0).bank().name().isEmpty());
        // The first bank's rate must have been updated within the last 86400000 ms, one day.
        assertTrue(banks.get(0).updateTime().getTime() > System.currentTimeMillis() - 86400000L);
    }

    /**
     * Kept as a List, not a set, so the popular codes are compared in the order received.
     */
    private static List<String> codes(List<Currency> currencies) {
        final List<String> codes = new ArrayList<>();
        for (Currency currency : currencies) {
            codes.add(currency.getCode());
        }
        return codes;
    }
}
