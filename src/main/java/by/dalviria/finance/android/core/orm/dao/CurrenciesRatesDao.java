/*
 * DAO contract for banks' rates that replaces a city's rows for one currency or for several
 * currency codes at once.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;

import java.sql.SQLException;
import java.util.List;

public interface CurrenciesRatesDao extends CoreDao<BanksRates, Void> {

    void updateBanksRates(City city, List<String> from, List<BanksRates> rates) throws SQLException;

    void updateBanksRates(City city, Currency from, List<BanksRates> rates) throws SQLException;

}
