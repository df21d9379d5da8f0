/*
 * Cursor-based cache contract, extending SyncController, for rates, banks, places and best rates
 * held in the local database. Reads hand an android.database.Cursor to a result receiver, and
 * writes take a Runnable for completion, with any failure sent to a Throwable receiver. Every
 * method returns void, so results and errors arrive only through those callbacks. A RatesFilter
 * selects which rates getRates returns.
 */
package by.dalviria.finance.android.core.db;

import android.database.Cursor;

import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;
import by.dalviria.finance.android.ui.fragments.ratesmap.RatesFilter;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public interface CacheController extends SyncController {

    /**
     * Extract rates for type of calculation rates
     *
     * @param filter           of exchange rates
     * @param resultReceiver   receiver with cursor
     * @param errorReceiver    error receiver
     */
    void getRates(RatesFilter filter, Receiver<Cursor> resultReceiver, Receiver<Throwable> errorReceiver);

    void updateBanksRates(Currency currency, List<BanksRates> bankBaseRates, Runnable onComplete, Receiver<Throwable> errorReceiver);

    /**
     * There are two updateBranchesRates overloads: this one stores rates for a from/to currency
     * pair, the other for a single currency; both take the branch ids and the ExchangeRate list to
     * store.
     */
    void updateBranchesRates(Currency from, Currency to, List<Long> ids, List<ExchangeRate> exchangeRates, Runnable onComplete, Receiver<Throwable> errorReceiver);

    void updateBanksCrossRates(Currency from, Currency to, List<BankCrossRates> bankCrossRates, Runnable onComplete, Receiver<Throwable> errorReceiver);

    void updateBranchesRates(Currency currency, List<Long> ids, List<ExchangeRate> exchangeRates, Runnable onComplete, Receiver<Throwable> errorReceiver);

    /**
     * Banks and their place addresses are written together in one call, with the list of ids
     * passed alongside them.
     */
    void updatePlaces(List<Bank> banks, List<Place> addresses, List<Long> ids, Runnable onComplete, Receiver<Throwable> errorReceiver);

    void getPlacesId(Bank bank, Receiver<Cursor> resultReceiver, Receiver<Throwable> errorReceiver);

    void updateBestRates(List<BestRates> bestRates, Runnable onComplete, Receiver<Throwable> errorReceiver);

    /**
     * Runs whatever query the Sqlable describes and hands the raw Cursor to the result receiver.
     */
    void query(Sqlable requestQueries, Receiver<Cursor> resultReceiver, Receiver<Throwable> errorReceiver);

    void getVisibleBestRates(Receiver<Cursor> resultReceiver, Receiver<Throwable> errorReceiver);

    void getBestRates(Receiver<Cursor> resultReceiver, Receiver<Throwable> errorReceiver);

    /**
     * refreshBanks is the only write here without a completion Runnable; the caller hears back
     * only on failure.
     */
    void refreshBanks(List<Bank> banks, Receiver<Throwable> errorReceiver);
}
