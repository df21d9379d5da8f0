/*
 * Fetches reference data and exchange rates from the remote service and hands results back either
 * through receivers or, for currencies, as an RxJava Single. Each receiver-style method submits a
 * task to a shared three-thread pool and returns without waiting. The task calls a private helper,
 * which asks RequestFactory for a request built from mConfig and sends it through sendJsonRequest.
 * The task then passes the value to the result receiver, or any Throwable to the error receiver,
 * through one shared ResultSubmitter. Every request ends in RemoteUtils.sendJsonRequest, which is
 * static synchronized, so at most one network call runs at a time even when three pool tasks are
 * active.
 */
package by.dalviria.finance.android.core.remote;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.remote.protocol.JsonRequest;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.BestRates;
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
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;
import by.dalviria.shared.observable.Receiver;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteFacade implements ApiService {

    /**
     * One submitter is shared by every task, so results and errors from all three pool threads
     * pass through the same instance.
     */
    private final ResultSubmitter mResultSubmitter = new ResultSubmitter();

    /**
     * Its values, such as the city and the national currency, are read each time a request is
     * built, not when the facade is created.
     */
    private Config mConfig;

    private static final int THREAD_PULL_SIZE = 3;
    /**
     * Three threads serve all receiver-style calls; further tasks wait in the fixed pool's
     * unbounded queue until a thread is free.
     */
    private ExecutorService mWorker = Executors.newFixedThreadPool(THREAD_PULL_SIZE);

    public RemoteFacade(Config config) {
        mConfig = config;
    }

    //just helper
    private List<Region> getRegions() throws IOException, RemoteUtils.CancelException {
        // The request's handler parses the body into an ArrayList of Region, returned here as a
        // List.
        return sendJsonRequest(RequestFactory.createRegionsRequest(mConfig));
    }

    @Override
    public Operation getRegions(final Receiver<List<Region>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        // The work is submitted, not run inline, so the caller's thread never blocks on network
        // I/O; getRegions() inside resolves to the private no-argument helper, not to this method.
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mResultSubmitter.submit(resultReceiver, getRegions());
                } catch (Throwable e) {
                    // Catching Throwable also catches the RuntimeExceptions that RemoteUtils
                    // throws for empty bodies and parse failures, so every failure reaches
                    // errorsReceiver instead of being held in the discarded Future.
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        // The returned Operation is created with no reference to the submitted task, and the
        // Future returned by submit is not kept.
        return new SimpleOperation();
    }

    //just helper
    private List<City> getCities() throws IOException, RemoteUtils.CancelException {
        return sendJsonRequest(RequestFactory.createCitiesRequest(mConfig));
    }

    @Override
    public Operation getCities(final Receiver<List<City>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mResultSubmitter.submit(resultReceiver, getCities());
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }

    @Override
    public Operation getCurrencies(final boolean isAll, final Receiver<List<Currency>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mResultSubmitter.submit(resultReceiver, getCurrencies(isAll));
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }

    /**
     * Nothing is sent until something subscribes; each subscription sends its own request on the
     * subscribing thread unless the caller applies a scheduler.
     */
    @Override
    public Single<List<Currency>> getCurrenciesObservable(final boolean isAll) {
        // Unlike the callback methods, this does not submit to mWorker. The request runs inside
        // the lambda passed to Single.create, and its failure goes to the emitter instead of being thrown.
        return Single.create((SingleOnSubscribe<List<Currency>>) emitter -> {
            try {
                emitter.onSuccess(getCurrencies(isAll));
            } catch (Throwable e) {
                emitter.onError(e);
            }
        });
    }

    //just helper
    private List<Currency> getCurrencies(final boolean isAll) throws IOException, RemoteUtils.CancelException {
        // With isAll true the request carries source "all"; with false no source field is sent.
        return sendJsonRequest(RequestFactory.createCurrenciesRequest(mConfig, isAll));
    }

    //just helper
	private List<BestRates> getBestRates() throws IOException, RemoteUtils.CancelException {
        return sendJsonRequest(RequestFactory.createBestRatesRequest(mConfig));
    }

    @Override
    public Operation getPartnerships(final Receiver<List<Partnership>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    // Resolves to the public no-argument getPartnerships below, which runs the
                    // request synchronously on this pool thread.
                    mResultSubmitter.submit(resultReceiver, getPartnerships());
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }

    /**
     * Public, unlike the other helpers, so it can be called directly; a direct call blocks the
     * caller for the whole request.
     */
    public ArrayList<Partnership> getPartnerships() throws IOException, RemoteUtils.CancelException {
        return sendJsonRequest(RequestFactory.createPartnershipsRequest(mConfig));
    }

    @Override
    public Operation getBestRates(final Receiver<List<BestRates>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mResultSubmitter.submit(resultReceiver, getBestRates());
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }
	
	//just helper
    private List<BestCrossRates> getBestCrossRates() throws IOException, RemoteUtils.CancelException {
        return sendJsonRequest(RequestFactory.createBestCrossRatesRequest(mConfig));
    }

    @Override
    public Operation getBestCrossRates(final Receiver<List<BestCrossRates>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mResultSubmitter.submit(resultReceiver, getBestCrossRates());
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }

    @Override
    public Operation getBanksCrossRates(final Currency fromCurrency, final Currency toCurrency, final Receiver<List<BankCrossRates>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mResultSubmitter.submit(resultReceiver, getBanksCrossRates(fromCurrency, toCurrency));
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }

    //just helper
    private List<BankCrossRates> getBanksCrossRates(final Currency fromCurrency, final Currency toCurrency) throws IOException, RemoteUtils.CancelException {
        // Both currencies must be non-null, because RequestFactory reads each one's code while
        // building the request.
        return sendJsonRequest(RequestFactory.createBanksCrossRatesRequest(mConfig, fromCurrency, toCurrency));
    }

    @Override
    public Operation getBanks(final Receiver<List<Bank>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mResultSubmitter.submit(resultReceiver, getBanks());
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }

    //just helper
    private List<Bank> getBanks() throws IOException, RemoteUtils.CancelException {
        // The banks request removes city_id, so the place list is not filtered by the configured
        // city.
        List<Place> places = sendJsonRequest(RequestFactory.createBanksRequest(mConfig));

        // The city is read once, before the transform, so every Bank in the result refers to the
        // City configured at request time.
        final City city = mConfig.getCity();
        // Lists.transform returns a lazy view: a new Bank is built each time an element is read,
        // so reading the same index twice yields two distinct Bank objects.
        return Lists.transform(places, new Function<Place, Bank>() {
            @Override
            public Bank apply(Place input) {
                return new Bank(input.id(), input.getName(), city);
            }
        });
    }

    @Override
    public Operation getExchangeRates(final Currency fromCurrency, final Currency toCurrency, List<Long> placesIds, final Receiver<List<ExchangeRate>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // This callback always passes showClosed as false for the given currency pair
                    // and place ids.
                    mResultSubmitter.submit(resultReceiver, getExchangeRates(fromCurrency, toCurrency, placesIds, false));
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }

    //just helper
    public List<ExchangeRate> getExchangeRates(final Currency fromCurrency, final Currency toCurrency, final List<Long> placesIds, boolean showClosed)
            throws IOException, RemoteUtils.CancelException {
        // Parses one entity per place, then flattens all of their rates into a single list through
        // toExchangeRateAll.
        return toExchangeRateAll(sendJsonRequest(RequestFactory.createExchangeRatesRequest(mConfig, fromCurrency, toCurrency, placesIds, showClosed)));
    }

    @Override
    public Operation getExchangeRates(final Currency currency, List<Long> placesIds, final Receiver<List<ExchangeRate>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mResultSubmitter.submit(resultReceiver, getExchangeRates(currency, placesIds));
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }

    public List<ExchangeRate> getExchangeRates(Currency currency, List<Long> placesIds) throws IOException, RemoteUtils.CancelException {
        // The target currency is always mConfig's national currency. For example, a call with
        // currency X asks for rates from X to the national currency, with showClosed false.
        return toExchangeRateAll(sendJsonRequest(RequestFactory.exchangeRatesRequest(mConfig, currency, mConfig.getNationalCurrency(), placesIds, false)));
    }

    @Override
    public Operation getExchangeRates(final List<Place> places, final Receiver<List<ExchangeRate>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike the id-based callbacks, this one passes showClosed as true.
                    mResultSubmitter.submit(resultReceiver, getExchangeRates(places, true));
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }

    @Override
    public Operation getServices(final Receiver<List<Service>> resultReceiver, final Receiver<Throwable> errorsReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mResultSubmitter.submit(resultReceiver, getServices());
                } catch (Throwable e) {
                    mResultSubmitter.submit(errorsReceiver, e);
                }
            }
        });
        return new SimpleOperation();
    }

    //just helper
    private List<Service> getServices() throws IOException, RemoteUtils.CancelException {
        return sendJsonRequest(RequestFactory.createServicesRequest(mConfig));
    }

    public List<ExchangeRate> getExchangeRates(List<Place> places, boolean showClosed) throws IOException, RemoteUtils.CancelException {
        // Only place ids are sent; both currencies are passed as null, so neither currency field
        // appears in the request.
        return toExchangeRateAll(sendJsonRequest(RequestFactory.createExchangeRatesRequest(mConfig, places, showClosed)));
    }

    /**
     * Concatenates the rates of each entity in entity order, keeping each entity's own rate order.
     * For example, entities holding 3 and 2 rates give one list of 5, and an empty entity list
     * gives an empty result.
     */
    private ArrayList<ExchangeRate> toExchangeRateAll(ArrayList<ResponseFactory.ExchangeRateResponseEntity> entities) {
        ArrayList<ExchangeRate> rates = new ArrayList<ExchangeRate>();

        for (ResponseFactory.ExchangeRateResponseEntity entity : entities) {
            rates.addAll(entity.getRates());
        }

        return rates;
    }

    /**
     * Every helper sends through this protected method, so a subclass can override it to change
     * transport. RemoteUtils.sendJsonRequest declares no checked exceptions, so its failures
     * arrive as unchecked exceptions.
     */
    protected <T> T sendJsonRequest(JsonRequest<T> request) throws IOException, RemoteUtils.CancelException {
        return RemoteUtils.sendJsonRequest(request);
    }
}
