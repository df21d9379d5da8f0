/*
 * Serves as the ORMLite-backed cache: each list is read and written through the DatabaseHelper and
 * its DAOs, off the calling thread. Every update method hands its write to mWorker and returns a
 * new SimpleOperation at once. Write errors are only printed. Each get method runs a private query
 * helper on an executor and passes the list to the shared ResultSubmitter. On a query failure the
 * errorsHandler receives the exception first, and then the receiver gets an empty LinkedList. The
 * best cross rates, banks and sync lookups are scoped to mConfig.getCity(), which is read when the
 * work runs.
 */
package by.dalviria.finance.android.core.orm;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Region;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.operations.ResultSubmitter;
import by.dalviria.finance.android.operations.SimpleOperation;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.utils.Workers;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.util.CollectionUtils;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ORMCacheController implements CacheController {

    /**
     * Thread count of mGettingWorker.
     */
    private static final int THREAD_PULL_SIZE = 4;
    private final Config mConfig;
    private final DatabaseHelper mHelper;
    /**
     * One ResultSubmitter is shared by every get task, whichever executor thread runs it.
     */
    private final ResultSubmitter mResultSubmitter = new ResultSubmitter();
    /**
     * Executor for every write and for every read except getBanks.
     */
    private ExecutorService mWorker = Workers.CACHE_WORKER;
    /**
     * A fixed pool of four threads built at priority 10, which is Thread.MAX_PRIORITY. Only
     * getBanks submits here, so bank reads do not wait behind work queued on mWorker.
     */
    private ExecutorService mGettingWorker = Executors.newFixedThreadPool(THREAD_PULL_SIZE,
            new ThreadFactoryBuilder().setPriority(10).build());

    public ORMCacheController(Config config, DatabaseHelper helper) {
        mConfig = config;
        mHelper = helper;
    }

    @Override
    public Operation updateRegions(final List<Region> data) {
        // The write happens later on mWorker. If it throws, the stack trace is printed and nothing
        // reaches the caller.
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.updateRegions(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The SimpleOperation is built without a reference to the submitted task, so the method
        // returns before the write has run.
        return new SimpleOperation();
    }

    @Override
    public Operation getRegions(final Receiver<List<Region>> resultReceiver,
                                final Receiver<Throwable> errorsHandler) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {

                // This resolves to the private one-argument getRegions. The receiver is called
                // even on failure, with an empty list.
                mResultSubmitter.submit(resultReceiver, getRegions(errorsHandler));
            }
        });
        return new SimpleOperation();
    }

    /**
     * A failed query calls errorsHandler.receive first and then returns an empty list, so the
     * caller still has a list to submit.
     */
    private List<Region> getRegions(Receiver<Throwable> errorsHandler) {
        try {
            return mHelper.getRegionDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            errorsHandler.receive(e);
            return new LinkedList<Region>();
        }
    }

    @Override
    public Operation updateCities(final List<City> data) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.updateCities(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return new SimpleOperation();
    }

    @Override
    public Operation getCities(final Receiver<List<City>> resultReceiver,
                               final Receiver<Throwable> errorsHandler) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                mResultSubmitter.submit(resultReceiver, getCities(errorsHandler));
            }
        });
        return new SimpleOperation();
    }

    private List<City> getCities(Receiver<Throwable> errorsHandler) {
        try {
            return mHelper.getCityDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            errorsHandler.receive(e);
            return new LinkedList<City>();
        }
    }

    @Override
    public Operation updateCurrencies(final List<Currency> data) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The helper's second argument is passed as false here.
                    mHelper.updateCurrencies(data, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return new SimpleOperation();
    }

    @Override
    public Operation getCurrencies(final Receiver<List<Currency>> resultReceiver,
                               final Receiver<Throwable> errorsHandler) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                mResultSubmitter.submit(resultReceiver, getCurrencies(errorsHandler));
            }
        });
        return new SimpleOperation();
    }

    private List<Currency> getCurrencies(Receiver<Throwable> errorsHandler) {
        try {
            // Only currencies whose status column equals 1 are returned, not the whole table.
            return mHelper.getCurrencyDao().queryForEq("status", 1);
        } catch (Exception e) {
            e.printStackTrace();
            errorsHandler.receive(e);
            return new LinkedList<Currency>();
        }
    }

    @Override
    public Operation updateServices(final List<Service> data) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike the other updates, this writes straight through the service DAO
                    // rather than a DatabaseHelper method.
                    mHelper.getServiceDao().createOrUpdateAll(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return new SimpleOperation();
    }

    @Override
    public Operation getServices(final Place place, final PlaceType placeType,
                                 final Receiver<List<Service>> receiver,
                                 final Receiver<Throwable> errorsHandler) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                mResultSubmitter.submit(receiver, getServices(place, placeType, errorsHandler));
            }
        });
        return new SimpleOperation();
    }

    private List<Service> getServices(Place place, PlaceType type,
                                      Receiver<Throwable> errorsHandler) {
        try {
            // Services for the place are filtered by type and then ordered by compareTo on
            // getName(), so names "B", "A" come out "A", "B". A null name throws
            // NullPointerException inside the try, which becomes an errorsHandler call and an
            // empty list.
            return CollectionUtils.sorted(CollectionUtils.filter(mHelper.getServiceDao().getFor(place), type),
                    (service, service1)
                    -> service.getName().compareTo(service1.getName()));
        } catch (Exception e) {
            e.printStackTrace();
            errorsHandler.receive(e);
            return new LinkedList<Service>();
        }
    }

    @Override
    public Operation updateBranchRates(final Place place,
                                       final List<ExchangeRate> completed) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stored rates are updated with this place's list through the
                    // exchange-rate DAO.
                    mHelper.getExchangeRateDao().update(place, completed);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return new SimpleOperation();
    }

    @Override
    public Operation getBranchRates(final Place place,
                                    final Receiver<List<ExchangeRate>> receiver,
                                    final Receiver<Throwable> errorsHandler) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                mResultSubmitter.submit(receiver, getBranchRates(place, errorsHandler));
            }
        });
        return new SimpleOperation();
    }

    private List<ExchangeRate> getBranchRates(Place place,
                                              Receiver<Throwable> errorsHandler) {
        try {
            // The DAO takes a list of places, so the single place is wrapped in a one-element
            // list.
            return mHelper.getExchangeRateDao()
                    .getRates(Collections.<Place>singletonList(place));
        } catch (Exception e) {
            e.printStackTrace();
            errorsHandler.receive(e);
            return new LinkedList<ExchangeRate>();
        }
    }

    @Override
    public Operation getBestCrossRates(final Receiver<List<BestCrossRates>> resultReceiver,
                                       final Receiver<Throwable> errorsHandler) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                mResultSubmitter.submit(resultReceiver, getBestCrossRates(errorsHandler));
            }
        });
        return new SimpleOperation();
    }

    private List<BestCrossRates> getBestCrossRates(Receiver<Throwable> errorsHandler) {
        try {
            // The configured city is read when the task runs, not when it was submitted.
            return mHelper.getBestCrossRatesDao().queryFor(mConfig.getCity());
        } catch (Exception e) {
            e.printStackTrace();
            errorsHandler.receive(e);
            return new LinkedList<BestCrossRates>();
        }
    }

    @Override
    public Operation updateBestCrossRates(final List<BestCrossRates> rates) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The city is read at run time here too, so it matches whatever the config
                    // holds when the write executes.
                    mHelper.getBestCrossRatesDao().update(mConfig.getCity(), rates);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return new SimpleOperation();
    }

    @Override
    public Operation updateBanks(final List<Bank> data) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.updateBanks(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return new SimpleOperation();
    }

    @Override
    public Operation getBanks(final Receiver<List<Bank>> receiver,
                              final Receiver<Throwable> errorsHandler) {
        // This is the only read on mGettingWorker. The flow is the same: query, report any error,
        // then submit the list.
        mGettingWorker.submit(() -> mResultSubmitter.submit(receiver, getBanks(errorsHandler)));
        return new SimpleOperation();
    }

    private List<Bank> getBanks(Receiver<Throwable> errorsHandler) {
        try {
            // Banks are matched on city_id against the configured city.
            return mHelper.getBanksDao().queryForEq("city_id", mConfig.getCity());
        } catch (Exception e) {
            e.printStackTrace();
            errorsHandler.receive(e);
            return new LinkedList<Bank>();
        }
    }

    @Override
    public Operation updatePartnerships(final List<Partnership> data) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.updatePartnerships(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return new SimpleOperation();
    }

    @Override
    public Operation getPartnerships(final Receiver<List<Partnership>> receiver,
                                     final Receiver<Throwable> errorsHandler) {
        // The lambda form behaves like the anonymous Runnables above and still runs on mWorker.
        mWorker.submit(() -> mResultSubmitter.submit(receiver, getPartnerships(errorsHandler)));
        return new SimpleOperation();
    }

    private List<Partnership> getPartnerships(Receiver<Throwable> errorsHandler) {
        try {
            return mHelper.getPartnershipsDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            errorsHandler.receive(e);
            return new LinkedList<Partnership>();
        }
    }

    @Override
    public void updateSync(String city, String key, long data) {
        // Runs synchronously on the caller's thread with no catch, so DAO exceptions reach the
        // caller. The key combines the configured city, the given city and key.
        mHelper.getSyncsDao().updateSync(mConfig.getCity(), city, key, data);
    }

    @Override
    public long getSync(String city, String key) {
        // Synchronous lookup keyed the same way as updateSync.
        return mHelper.getSyncsDao().getByKey(mConfig.getCity(), city, key);
    }

}
