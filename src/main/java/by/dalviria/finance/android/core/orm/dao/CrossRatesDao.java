/*
 * DAO contract for per-bank cross rates keyed by city plus a from and to currency. The entity has
 * no id type (Void).
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;

import java.sql.SQLException;
import java.util.List;

public interface CrossRatesDao extends CoreDao<BankCrossRates, Void> {

    void update(City city, Currency from, Currency to, List<BankCrossRates> result) throws SQLException;

    List<BankCrossRates> getRates(City city, Currency from, Currency to) throws SQLException;

}
