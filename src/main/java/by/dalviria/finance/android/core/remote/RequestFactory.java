/*
 * Builds a JsonRequest for each remote action. Every request starts in createJsonRequest, which
 * sets the action name, auth key, URL from Config and a ResponseFactory handler. It then fills a
 * JSONObject with the shared fields, including the configured city's id. Action-specific builders
 * add or remove keys on that same object afterwards. A JSONException is only logged or printed,
 * and the request is still returned with the keys added before the failure.
 */
package by.dalviria.finance.android.core.remote;

import android.support.v4.util.Pair;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.remote.protocol.JsonRequest;
import by.dalviria.finance.android.core.remote.protocol.JsonResponseHandler;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Region;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {

    public static JsonRequest<ArrayList<Service>> createServicesRequest(Config config) {
        return createJsonRequest(config, "get_services", ResponseFactory.createServicesResponse());
    }

	/**
	 * With isAll set, source "all" is added; otherwise the request carries only the shared fields.
	 */
	public static JsonRequest<ArrayList<Currency>> createCurrenciesRequest(Config config, boolean isAll ) {
		JsonRequest<ArrayList<Currency>> request = createJsonRequest(config, "get_currencies", ResponseFactory.createCurrenciesResponse());
		if (isAll) {
			try {
				request.getJsonObject().put("source", "all");
			} catch (JSONException e) {
				Logger.e("RequestFactory.exchangeRatesRequest() jsonException problem: "+e.toString());
			}
		}
		return request;
	}

	public static JsonRequest<ArrayList<Partnership>> createPartnershipsRequest(Config config) {
		return createJsonRequest(config, "get_partners", ResponseFactory.createPartnerhipsResponse());
	}
	
	public static JsonRequest<ArrayList<Place>> createPlacesRequest(Config config, Bank bank, String placetype) {
		JsonRequest<ArrayList<Place>> request = createJsonRequest(config, "get_places", ResponseFactory.createPlacesResponse());
		try {
			// placeType is always sent; a null bank leaves bank_id out.
			request.getJsonObject().put("placeType", placetype);
			if (bank != null) {
				request.getJsonObject().put("bank_id", bank.id());
			}
		} catch (JSONException e) {
			Logger.e("RequestFactory.createPlacesRequest() jsonException problem: "+e.toString());
		}

		return request;
	}

	public static JsonRequest<ArrayList<ResponseFactory.ExchangeRateResponseEntity>> createExchangeRatesRequest(Config config, List<Place> places, boolean showClosed) {
		// Only the ids are taken from the places, through a lazy Guava view, and both currencies
		// are null, so neither currency key is sent. For example, places with ids 5 and 9 produce
		// "places":[5,9].
		return createExchangeRatesRequest(config, null, null, Lists.transform(places, Place::getId), showClosed);
	}

	public static JsonRequest<ArrayList<ResponseFactory.ExchangeRateResponseEntity>> createExchangeRatesRequest(Config config, Currency fromCurrency, Currency toCurrency, List<Long> placesIds, boolean showClosed) {
		return exchangeRatesRequest(config, fromCurrency, toCurrency, placesIds, showClosed);
	}

	/**
	 * A null placesIds, fromCurrency or toCurrency leaves out its key, while source "any" and
	 * showClosed are always set. new JSONArray copies the ids at this point, so later changes to
	 * the list do not reach the request.
	 */
	public static JsonRequest<ArrayList<ResponseFactory.ExchangeRateResponseEntity>> exchangeRatesRequest(Config config, Currency fromCurrency, Currency toCurrency, List<Long> placesIds, boolean showClosed) {
		JsonRequest<ArrayList<ResponseFactory.ExchangeRateResponseEntity>> request = createJsonRequest(config, "get_currency_rates", ResponseFactory.createExchangeRatesResponse());
		try {
			if (placesIds != null) {
				request.getJsonObject().put("places", new JSONArray(placesIds));
			}
			if (fromCurrency != null ) {
				request.getJsonObject().put("fromCurrency", fromCurrency.getCode());
			}
			if (toCurrency != null) {
				request.getJsonObject().put("toCurrency", toCurrency.getCode());
			}
			request.getJsonObject().put("source", "any");
			request.getJsonObject().put("showClosed", showClosed);
		} catch (JSONException e) {
			Logger.e("RequestFactory.exchangeRatesRequest() jsonException problem: "+e.toString());
		}
		return request;
	}

	public static <T> JsonRequest<T> createJsonRequest(Config config, String method, JsonResponseHandler<T> handler) {
		return createJsonRequest(config, method, new LinkedList<Pair<String, Object>>(), handler);
	}

	/**
	 * Shared fields are put first, then the params in list order. A param whose key already exists
	 * replaces it; for example, a city_id pair would override the configured city.
	 */
	public static <T> JsonRequest<T> createJsonRequest(Config config, String method, List<Pair<String, Object>> params,
													   JsonResponseHandler<T> handler) {
		JsonRequest<T> jsonRequest = new JsonRequest<T>();

		jsonRequest.setAction(method);
		jsonRequest.setAuthKey("YOUR_AUTH_KEY");
		jsonRequest.setUrl(config.getRequestsUrl());
		jsonRequest.setResponseHandler(handler);

		JSONObject jsonObject = jsonRequest.getJsonObject();
		try {
			jsonObject.put("api-version", 4);
			jsonObject.put("test_data", 0);
			jsonObject.put("ts","0");
			// config.getCity() must return a city here, since its id is read directly.
			jsonObject.put("city_id", config.getCity().getId());
			for (Pair<String, Object> param: params) {
				jsonObject.put(param.first, param.second);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		jsonRequest.setParams(jsonObject);

		return jsonRequest;
	}

	public static JsonRequest<ArrayList<Region>> createRegionsRequest(Config config) {
		return createJsonRequest(config, "get_regions", ResponseFactory.createRegionsResponse());
	}

	public static JsonRequest<ArrayList<City>> createCitiesRequest(Config config) {
		return createJsonRequest(config, "get_cities", ResponseFactory.createCitiesResponse());
	}

	public static JsonRequest<ArrayList<BestRates>> createBestRatesRequest(Config config) {
		return createJsonRequest(config, "get_best_rates", ResponseFactory.createBestRatesResponse());
	}

	public static JsonRequest<ArrayList<BestCrossRates>> createBestCrossRatesRequest(Config config) {
		return createJsonRequest(config, "get_best_cross_rates", ResponseFactory.createBestCrossRatesResponse());
	}

	public static JsonRequest<ArrayList<BankCrossRates>> createBanksCrossRatesRequest(Config config, Currency fromCurrency, Currency toCurrency) {
		// The codes travel as extra params, and getCode is called on both currencies, so neither
		// may be null.
		return createJsonRequest(config, "get_banks_cross_rates",
				Arrays.asList(
						new Pair<String, Object>("fromCurrency", fromCurrency.getCode()),
						new Pair<String, Object>("toCurrency", toCurrency.getCode())
				),
				ResponseFactory.createBanksCrossRatesResponse());
	}

	public static JsonRequest<ArrayList<Place>> createBanksRequest(Config config) {
		JsonRequest<ArrayList<Place>> request = createPlacesRequest(config, null, "bank");
		try {
			// Putting null with org.json removes the key, so the banks request goes out without
			// the city_id set in createJsonRequest.
			request.getJsonObject().put("city_id", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return request;
	}

}
