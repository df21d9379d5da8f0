/*
 * Supplies the response handlers that turn a response body into typed lists. Each method returns a
 * JsonArrayResponseHandler built from an element class and a name string. The handlers for best
 * rates, best cross rates and bank cross rates all use the name exchangeRates. Exchange rates come
 * back grouped per branch, so their handler yields ExchangeRateResponseEntity items, which
 * RemoteFacade later flattens into one list.
 */
package by.dalviria.finance.android.core.remote;

import android.util.Log;

import by.dalviria.finance.android.core.remote.protocol.JsonArrayResponseHandler;
import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.core.remote.protocol.JsonResponseHandler;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Region;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseFactory {

	static final String TAG = "ResponseFactory";

	public static JsonArrayResponseHandler<Currency> createCurrenciesResponse() {
		return new JsonArrayResponseHandler<Currency>(Currency.class, "currencies");
	}

	public static JsonArrayResponseHandler<Partnership> createPartnerhipsResponse() {
		return new JsonArrayResponseHandler<Partnership>(Partnership.class, "partners");
	}

	public static  JsonArrayResponseHandler<Place> createPlacesResponse() {
	  	return new JsonArrayResponseHandler<Place>(Place.class, "places");
	}

	public static JsonArrayResponseHandler<Service> createServicesResponse() {
		return new JsonArrayResponseHandler<Service>(Service.class, "services");
	}

	public static JsonArrayResponseHandler<ExchangeRateResponseEntity> createExchangeRatesResponse() {
		// Uses the name places with the entity class, because each element is a branch entry that
		// holds its own exchangeRates array.
		return new JsonArrayResponseHandler<ExchangeRateResponseEntity>(ExchangeRateResponseEntity.class, "places");
	}

	public static JsonArrayResponseHandler<Region> createRegionsResponse() {
		return new JsonArrayResponseHandler<Region>(Region.class, "regions");
	}

	public static JsonArrayResponseHandler<City> createCitiesResponse() {
		return new JsonArrayResponseHandler<City>(City.class, "cities");
	}

	public static JsonArrayResponseHandler<BestRates> createBestRatesResponse() {
		return new JsonArrayResponseHandler<BestRates>(BestRates.class, "exchangeRates");
	}

	public static JsonResponseHandler<ArrayList<BestCrossRates>> createBestCrossRatesResponse() {
		return new JsonArrayResponseHandler<BestCrossRates>(BestCrossRates.class, "exchangeRates");
	}

	public static JsonResponseHandler<ArrayList<BankCrossRates>> createBanksCrossRatesResponse() {
		return new JsonArrayResponseHandler<BankCrossRates>(BankCrossRates.class, "exchangeRates");
	}

	/**
	 * Parsed form of one branch entry: the branch id and the open flag sit on the entry and are
	 * copied onto each of its rates.
	 */
	public static class ExchangeRateResponseEntity implements JsonParsable<ExchangeRateResponseEntity> {
		private ArrayList<ExchangeRate> mRates;

		@Override
		public ExchangeRateResponseEntity fromJson(JSONObject object) throws JSONException {
			Log.i(TAG, "JSONObject: " + object.toString());
			final long brancheId = object.getLong("branche_id");
			final int isOpened = object.getInt("isOpened");
			// Each call starts a new list, so parsing twice into the same instance keeps only the
			// last entry's rates.
			mRates = new ArrayList<ExchangeRate>();
			JSONArray exchangeRateArray = object.getJSONArray("exchangeRates");
			for (int j = 0, exchangeRateLength = exchangeRateArray.length(); j < exchangeRateLength; ++j) {
				JSONObject exchangeRateObject = exchangeRateArray.getJSONObject(j);
				ExchangeRate exchangeRate = new ExchangeRate().fromJson(exchangeRateObject);
				exchangeRate.setPlace(new Place(brancheId));
				exchangeRate.setIsOpened(isOpened);
				mRates.add(exchangeRate);
			}

			return this;
		}

		/**
		 * Returns null until fromJson has run, and afterwards the internal list itself, not a
		 * copy.
		 */
		public ArrayList<ExchangeRate> getRates() {
			return mRates;
		}
	}

}
