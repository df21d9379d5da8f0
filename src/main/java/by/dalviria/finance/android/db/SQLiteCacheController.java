/*
 * Cache layer over the local SQLite database. Each update method queues DAO writes on
 * Workers.CACHE_WORKER; afterwards it hands onSuccess to TutApplication's onMainThread, or it
 * passes the caught exception to onError through mResultSubmitter. Each read builds a Sqlable,
 * which is turned into raw SQL inside the queued task. That SQL runs on the readable database, and
 * the resulting cursor is delivered rewound to before its first row. The city comes from mConfig
 * each time a task runs, so city-scoped rows follow whichever city is configured at that moment.
 * updateSync and getSync do not queue anything: they call the sync DAO directly on the caller's
 * thread.
 */
package by.dalviria.finance.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.core.db.SQLiteQueries;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.operations.ResultSubmitter;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;
import by.dalviria.finance.android.ui.fragments.ratesmap.RatesFilter;
import by.dalviria.finance.android.ui.utils.Workers;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Receiver;

import com.google.common.collect.Lists;

import java.util.List;

public class SQLiteCacheController implements CacheController {

    /**
     * One submitter per controller, used for every cursor sent to onSuccess and every exception
     * sent to onError from the queued tasks.
     */
    private final ResultSubmitter mResultSubmitter = new ResultSubmitter();

    /**
     * Queried for the city on every operation rather than cached, so a city change affects the
     * next task that runs.
     */
    private final Config mConfig;
    private final DatabaseHelper mHelper;

    public SQLiteCacheController(final Config config, final DatabaseHelper helper) {
        mConfig = config;
        mHelper = helper;
    }

    /**
     * Lists.transform returns a lazy view, so withCity and mConfig.getCity() run again each time
     * the DAO reads an element, and the incoming list is left as it is. Any Throwable is printed
     * and routed to onError, so onSuccess runs only after the DAO update returns.
     */
    @Override
    public void updateBestRates(final List<BestRates> bestRates, final Runnable onSuccess,
                                final Receiver<Throwable> onError) {
        Workers.CACHE_WORKER.submit(
                () -> {
                    try {
                        mHelper.getBestRatesDao().update(
                                mConfig.getCity(),
                                Lists.transform(bestRates,
                                        bestRate -> bestRate.withCity(mConfig.getCity())));

                        TutApplication.getInstance().onMainThread(onSuccess);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        mResultSubmitter.submit(onError, e);
                    }
                }
        );
    }

    /**
     * The lambda is the Sqlable, so its body, including the city lookup, runs only when the queued
     * task calls toSql, not when this method is called.
     */
    @Override
    public void getBestRates(final Receiver<Cursor> onSuccess, final Receiver<Throwable> onError) {
        query(
                () -> SQLiteQueries.getBestRates(mConfig.getCity()), onSuccess, onError
        );
    }

    @Override
    public void getVisibleBestRates(final Receiver<Cursor> onSuccess,
                                    final Receiver<Throwable> onError) {
        query(
                () -> SQLiteQueries.getVisibleBestRates(mConfig.getCity()),
                onSuccess, onError
        );
    }

    /**
     * The bank is captured now, while the city is read only when the task runs.
     */
    @Override
    public void getPlacesId(Bank bank, Receiver<Cursor> onSuccess, Receiver<Throwable> onError) {
        query(
                () -> {
                    City city = mConfig.getCity();
                    return SQLiteQueries.getPlacesId(bank, city);
                },
                onSuccess, onError
        );
    }

    /**
     * RatesFilter goes straight to query, so it is itself a Sqlable and its toSql decides the
     * statement.
     */
    @Override
    public void getRates(final RatesFilter filter,
                         final Receiver<Cursor> onSuccess,
                         final Receiver<Throwable> onError) {
        query(filter, onSuccess, onError);
    }

    /**
     * Only SQLiteException is caught and sent to onError; anything else thrown by toSql or the
     * database leaves the task without reaching either callback. The cursor given to onSuccess is
     * still open, and the receiver closes it, as BaseExtractor.extractAll does.
     */
    @Override
    public void query(final Sqlable query,
                      final Receiver<Cursor> onSuccess,
                      final Receiver<Throwable> onError) {
        Workers.CACHE_WORKER.submit(
                () -> {
                    try {
                        mResultSubmitter.submit(onSuccess, prepared(query(query)));
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                        mResultSubmitter.submit(onError, e);
                    }
                }
        );
    }

    @Override
    public void updatePlaces(List<Bank> banks, List<Place> places, List<Long> junkPlacesIds,
                             Runnable onSuccess, Receiver<Throwable> onError) {
        Workers.CACHE_WORKER.submit(
                () -> {
                    try {
                        // The places changed since the last sync are written first, then the
                        // discarded ids are removed; the other cached places stay. Service rows
                        // follow the same order. If a step throws, the steps before it are not
                        // undone here, onError gets the exception, and onSuccess does not run.
                        mHelper.getPlaceDao().createOrUpdateAll(places);
                        mHelper.getPlaceDao().delete(junkPlacesIds);

                        mHelper.getPlaceServicesDao().update(places);
                        mHelper.getPlaceServicesDao().deleteForPlaces(junkPlacesIds);

                        TutApplication.getInstance().onMainThread(onSuccess);
                    } catch (Exception e) {
                        mResultSubmitter.submit(onError, e);
                    }
                }
        );
    }

    /**
     * The cross-rates DAO receives the configured city, both currencies and the new list in one
     * call.
     */
    @Override
    public void updateBanksCrossRates(Currency base, Currency crossTo,
                                      List<BankCrossRates> crossRates,
                                      Runnable onSuccess, Receiver<Throwable> onError) {
        Workers.CACHE_WORKER.submit(
                () -> {
                    try {
                        mHelper.getCrossRatesDao().update(
                                mConfig.getCity(), base, crossTo, crossRates
                        );

                        TutApplication.getInstance().onMainThread(onSuccess);
                    } catch (Exception e) {
                        mResultSubmitter.submit(onError, e);
                    }
                }
        );
    }

    /**
     * Same pattern as the cross rates, but keyed only by city and base currency through the
     * currencies-rates DAO.
     */
    @Override
    public void updateBanksRates(Currency baseCurrency, List<BanksRates> rates,
                                 Runnable onSuccess, Receiver<Throwable> onError) {
        Workers.CACHE_WORKER.submit(
                () -> {
                    try {
                        mHelper.getCurrenciesRatesDao().updateBanksRates(
                                mConfig.getCity(), baseCurrency, rates
                        );

                        TutApplication.getInstance().onMainThread(onSuccess);
                    } catch (Exception e) {
                        mResultSubmitter.submit(onError, e);
                    }
                }
        );

    }

    /**
     * This write is not city-scoped: the exchange-rate DAO gets only the base currency, the place
     * ids and the rates.
     */
    @Override
    public void updateBranchesRates(Currency baseCurrency, List<Long> placeIds,
                                    List<ExchangeRate> rates, Runnable onSuccess,
                                    Receiver<Throwable> onError) {
        Workers.CACHE_WORKER.submit(
                () -> {
                    try {
                        mHelper.getExchangeRateDao().update(
                                baseCurrency, placeIds, rates
                        );

                        TutApplication.getInstance().onMainThread(onSuccess);
                    } catch (Exception e) {
                        mResultSubmitter.submit(onError, e);
                    }
                }
        );
    }

    /**
     * Overload that also passes the cross-to currency to the exchange-rate DAO.
     */
    @Override
    public void updateBranchesRates(Currency baseCurrency, Currency crossToCurrency,
                                    List<Long> placeIds, List<ExchangeRate> rates,
                                    Runnable onSuccess, Receiver<Throwable> onError) {
        Workers.CACHE_WORKER.submit(
                () -> {
                    try {
                        mHelper.getExchangeRateDao().update(
                                baseCurrency, crossToCurrency, placeIds, rates
                        );

                        TutApplication.getInstance().onMainThread(onSuccess);
                    } catch (Exception e) {
                        mResultSubmitter.submit(onError, e);
                    }
                }
        );
    }

    /**
     * There is no success callback, so nothing signals that the create-or-update has finished;
     * only a failure reaches the caller, through onError.
     */
    @Override
    public void refreshBanks(List<Bank> banks, Receiver<Throwable> onError) {
        Workers.CACHE_WORKER.submit(
                () -> {
                    try {
                        mHelper.getBanksDao().createOrUpdateAll(banks);
                    } catch (Exception e) {
                        mResultSubmitter.submit(onError, e);
                    }
                }
        );
    }

    /**
     * Runs synchronously on the caller's thread, so any DAO exception propagates to the caller.
     * The record is keyed by the configured city, the entity and the action.
     */
    @Override
    public void updateSync(String entity, String action, long time) {
        mHelper.getSyncsDao().updateSync(mConfig.getCity(), entity, action, time);
    }

    /**
     * Also synchronous; it reads by the same city, entity and action key that updateSync writes.
     */
    @Override
    public long getSync(String entity, String action) {
        return mHelper.getSyncsDao().getByKey(mConfig.getCity(), entity, action);
    }

    /**
     * moveToPosition(-1) puts the cursor before its first row, so a reader looping with moveToNext
     * sees every row. A null cursor passes through unchanged.
     */
    private Cursor prepared(final Cursor cursor) throws SQLiteException {
        if (cursor != null) {
            cursor.moveToPosition(-1);
        }

        return cursor;
    }

    /**
     * The SQL is complete as built, so the selection-argument array is empty. The finally block
     * logs the elapsed time even when rawQuery throws; for example, a start at 1000 ms and an end
     * at 1042 ms logs "executed in: 42".
     */
    private Cursor query(final Sqlable query) throws SQLiteException {
        final String sql = query.toSql();
        Log.d(getClass().getSimpleName(), sql);

        final long start = System.currentTimeMillis();
        try {
            return mHelper.getReadableDatabase().rawQuery(sql, new String[]{});
        } finally {
            Log.d(getClass().getSimpleName(), "executed in: " + (System.currentTimeMillis() - start));
        }
    }
}
