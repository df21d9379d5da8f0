/*
 * Implements the remote API as RxJava streams. Each method builds a request, sends it, and
 * reshapes the reply into app data. There are two ways of sending. JsonRequest objects from
 * RequestFactory run synchronously through RemoteUtils inside Single.create or Observable.create.
 * The others are FinanceApi calls that take a key, a command name and a JSON string that Gson
 * makes from a parameter Map. Config supplies the national currency and, for most city-scoped
 * calls, the city, read when each call is made. The create-based methods send nothing until they
 * are subscribed, and getResource is the only method that blocks its caller.
 */
package by.dalviria.finance.android.core.remote;

import android.support.v4.util.Pair;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.json.Parsers;
import by.dalviria.finance.android.core.remote.protocol.JsonRequest;
import by.dalviria.finance.android.core.service.FinanceApi;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.dto.BanksRatesResponse;
import by.dalviria.finance.android.data.dto.BestRatesResponse;
import by.dalviria.finance.android.data.dto.GetRatesArchiveRequest;
import by.dalviria.finance.android.data.dto.GetRatesArchiveResponse;
import by.dalviria.finance.android.data.dto.PlacesResponse;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.Maps;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class RxApiServiceImpl implements RxApiService {

  private final Config mConfig;
  /**
   * Serializes each parameter map into the JSON string argument passed to every FinanceApi call in
   * this class.
   */
  private final Gson mGson = Parsers.createDefaultParser();
  /**
   * Looked up once, when this object is constructed, rather than on every call.
   */
  private final FinanceApi mApi = HelperLocator.getHelper(FinanceApi.class);

  public RxApiServiceImpl(Config config) {
    mConfig = config;
  }

  @Override
  public Single<List<ExchangeRate>> getExchangeRates(
      Currency currency,
      List<Long> banksIds,
      boolean showClosed
  ) {
    // The request yields a collection of entities that each hold rates; flattening twice gives one
    // list of all rates, so entities with 3 and 2 rates produce 5 items.
    return sendJsonRequestInObservable(
        RequestFactory.exchangeRatesRequest(
            mConfig,
            currency,
            mConfig.getNationalCurrency(),
            banksIds,
            showClosed
        )
    ).flatMap(Observable::fromIterable)
        .flatMap(entity -> Observable.fromIterable(entity.getRates()))
        .toList();
  }

  @Override
  public Single<List<Partnership>> getPartnerships() {
    // The cast in flatMap only changes the static type to List<Partnership>; the list the request
    // produced is passed through as is.
    return sendJsonRequestInSingle(
        RequestFactory.createPartnershipsRequest(mConfig)
    ).flatMap((Function<ArrayList, SingleSource<? extends List<Partnership>>>) Single::just);
  }

  @Override
  public Single<List<Bank>> getBanks() {
    // Each returned place becomes a Bank with its id and name, tagged with the city configured at
    // the moment of mapping.
    return sendJsonRequestInObservable(
        RequestFactory.createBanksRequest(mConfig)
    ).flatMap(Observable::fromIterable)
        .map(place -> new Bank(place.id(), place.getName(), mConfig.getCity()))
        .toList();
  }

  @Override
  public Single<PlacesResponse> getBranches(Bank bank, long timestamp) {

    // Sends ts fixed at 0, together with the caller's timestamp, and asks for branch places only.
    Map params = Maps.toMap(
        new Pair<>("api-version", 4),
        new Pair<>("city_id", mConfig.getCity().getId()),
        new Pair<>("ts", 0),
        new Pair<>("timestamp", timestamp),
        new Pair<>("placeType", PlaceType.BRANCH.toString())
    );

    // A null bank leaves out the bank_id filter, so branches of every bank in the city are
    // requested.
    if (bank != null) {
      params.put("bank_id", bank.id());
    }

    return mApi.getPlaces(
        "API_KEY_PLACEHOLDER",
        "get_places",
        mGson.toJson(params)
    );
  }

  @Override
  public Single<PlacesResponse> getBranches(long timestamp) {

    // Same parameters as the bank-filtered overload, without any bank_id.
    return mApi.getPlaces(
        "API_KEY_PLACEHOLDER",
        "get_places",
        mGson.toJson(
            Maps.toMap(
                new Pair<>("api-version", 4),
                new Pair<>("city_id", mConfig.getCity().getId()),
                new Pair<>("ts", 0),
                new Pair<>("timestamp", timestamp),
                new Pair<>("placeType", PlaceType.BRANCH.toString())
            )
        )
    );
  }

  @Override
  public Single<PlacesResponse> getAtms(long timestamp) {

    // Differs from getBranches(long) only in asking for ATM places.
    return mApi.getPlaces(
        "API_KEY_PLACEHOLDER",
        "get_places",
        mGson.toJson(
            Maps.toMap(
                new Pair<>("api-version", 4),
                new Pair<>("city_id", mConfig.getCity().getId()),
                new Pair<>("ts", 0),
                new Pair<>("timestamp", timestamp),
                new Pair<>("placeType", PlaceType.ATM.toString())
            )
        )
    );
  }

  @Override
  public Observable<List<RatesArchive>> getRatesArchive(List<GetRatesArchiveRequest> requests) {
    // The whole request list goes under the single key "ranges", with no api-version or city; the
    // reply is reduced to its rates list.
    return mApi.getRatesArchive(
        "API_KEY_PLACEHOLDER",
        "get_rates_archive",
        mGson.toJson(
            Maps.toMap(
                new Pair<>("ranges", requests)
            )
        )
    ).map(GetRatesArchiveResponse::getRates);
  }

  @Override
  public Single<List<BestRates>> getBestRates(City city) {
    // Uses the city passed in rather than the configured one.
    return mApi.getBestRates(
        "API_KEY_PLACEHOLDER",
        "get_best_rates",
        mGson.toJson(
            Maps.toMap(
                new Pair<>("api-version", 4),
                new Pair<>("city_id", city.getId())
            )
        )
    ).map(BestRatesResponse::getBestRates);
  }

  @Override
  public Single<List<BanksRates>> getBanksRates(City city, List<String> currencies, boolean showClosed) {
    // Turns each bank's block into one BanksRates row per rate, copying the bank, its open flag
    // and the city onto every row. Two banks with 4 rates each give 8 rows.
    return mApi.getBanksRates(
        "API_KEY_PLACEHOLDER",
        "get_banks_rates",
        mGson.toJson(
            Maps.toMap(
                new Pair<>("api-version", 4),
                new Pair<>("city_id", city.getId()),
                new Pair<>("currenciesCodes", currencies),
                new Pair<>("showClosed", showClosed)
            )
        )
    ).map(BanksRatesResponse::getBanksRates)
        .flatMapObservable(Observable::fromIterable)
        .flatMap(
            bankRatesDTO ->
                Observable.fromIterable(bankRatesDTO.getRates()).map(
                    rateDTO ->
                        new BanksRates(
                            rateDTO.getFromCurrency(),
                            rateDTO.getToCurrency(),
                            bankRatesDTO.getBank(),
                            rateDTO.getBuy(),
                            rateDTO.getSell(),
                            rateDTO.getUpdateTime(),
                            bankRatesDTO.isOpened(),
                            city
                        )
                )
        ).toList();
  }

  @Override
  public InputStream getResource(String resourcePath) throws IOException {
    // execute() blocks the calling thread until the response arrives; a missing body makes this
    // method return null. The caller reads the stream and closes it, which closes the body.
    ResponseBody body = mApi.getResource(resourcePath).execute().body();
    if (body != null) {
      return body.byteStream();
    }
    return null;
  }

  /**
   * Runs the blocking request on the subscribing thread at subscription time. Any Throwable,
   * including runtime exceptions, is delivered as onError instead of being thrown.
   */
  private <T> Single<T> sendJsonRequestInSingle(
      JsonRequest<T> request
  ) {
    return Single.create(
        emitter -> {
          try {
            emitter.onSuccess(
                RemoteUtils.sendJsonRequest(request)
            );
          } catch (Throwable e) {
            emitter.onError(e);
          }
        }
    );
  }

  /**
   * Emits the single response and then completes. Without onComplete, the toList calls in
   * getExchangeRates and getBanks would never emit.
   */
  private <T> Observable<T> sendJsonRequestInObservable(
      JsonRequest<T> request
  ) {
    return Observable.create(
        emitter -> {
          try {
            emitter.onNext(
                RemoteUtils.sendJsonRequest(request)
            );

            emitter.onComplete();
          } catch (Throwable e) {
            emitter.onError(e);
          }
        }
    );
  }
}
