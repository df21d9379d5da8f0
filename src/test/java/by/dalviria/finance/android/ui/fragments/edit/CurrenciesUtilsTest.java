package by.dalviria.finance.android.ui.fragments.edit;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.orm.entities.Currency;

@RunWith(RobolectricTestRunner.class)
public class CurrenciesUtilsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /** Each test starts from, and leaves, the currencies and rates the server gives. */
    @Before
    @After
    public void forgetCurrencies() {
        AppDriver.forgetCurrencies();
    }

    @Test
    public void eachListKeepsItsOwnVisibilityBitAndOrderSlot() throws Exception {
        final DatabaseHelper helper = ((FinanceTutBy) RuntimeEnvironment.getApplication()).getDatabaseHelper();
        final List<Currency> currencies = new ArrayList<>();
        for (String code : Arrays.asList("USD", "EUR", "RUB", "PLN")) {
            currencies.add(new Currency(code, code, code, code, code, code, 1, 1, 4));
        }
        helper.updateCurrencies(currencies, true);

        // the best-rates converter's list (bit 16, order slot at bit 32): PLN, EUR, USD shown in that order, RUB hidden
        final List<Currency> converter = helper.getCurrencyDao().queryForAll();
        CurrenciesUtils.updateCurrencies(helper, Arrays.asList(byCode(converter, "PLN"), byCode(converter, "RUB"), byCode(converter, "EUR"), byCode(converter, "USD")),
                Arrays.asList(byCode(converter, "PLN"), byCode(converter, "EUR"), byCode(converter, "USD")), "test", 16, 32, true);
        // the widget's list (bit 8, order slot at bit 24): RUB then EUR
        CurrenciesUtils.updateCurrencies(helper, Arrays.asList(byCode(converter, "RUB"), byCode(converter, "EUR"), byCode(converter, "USD"), byCode(converter, "PLN")),
                Arrays.asList(byCode(converter, "RUB"), byCode(converter, "EUR")), "test", 8, 24, true);
        // the charts' list (bit 2) keeps no order: PLN only
        CurrenciesUtils.updateCurrencies(helper, helper.getCurrencyDao().queryForAll(), Arrays.asList(byCode(converter, "PLN")), "test", 2, 8, false);

        assertEquals(Arrays.asList("PLN", "EUR", "USD"), codes(helper.getCurrencyDao().queryCurrenciesByMasks(16, 32)));
        assertEquals(Arrays.asList("RUB", "EUR"), codes(helper.getCurrencyDao().queryCurrenciesByMasks(8, 24)));
        assertEquals(Arrays.asList("PLN"), codes(helper.getCurrencyDao().queryCurrenciesByMasks(2, 8)));
        // the NB converter's defaults (bit 1, slot at bit 0) are left as they were
        assertEquals(Arrays.asList("USD", "EUR", "RUB"), codes(helper.getCurrencyDao().queryCurrenciesByMasks(1, 0)));
    }

    private static Currency byCode(List<Currency> currencies, String code) {
        return currencies.get(currencies.indexOf(new Currency(code)));
    }

    private static List<String> codes(List<Currency> currencies) {
        final List<String> codes = new ArrayList<>();
        for (Currency currency : currencies) {
            codes.add(currency.getCode());
        }
        return codes;
    }
}
