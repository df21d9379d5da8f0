/*
 * Holds one rates map query: a city, a buy or sell mode and a source currency. The with methods
 * build a new instance with one field replaced, leaving the original unchanged. toSql turns the
 * three into a SQLite query that joins places with their bank, exchange rate, today's schedule and
 * coordinates, giving each row its rate, an opening state code and a freshness flag. cacheKey
 * depends on the currency alone, so filters that differ only in city or mode share a key.
 */
package by.dalviria.finance.android.ui.fragments.ratesmap;

import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.utils.WorkState;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.GeoPoint;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Schedule;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class RatesFilter implements Sqlable, Cachable, Serializable {
  private final City mCity;
  private final RateFilter mRateFilter;
  private final Currency mCurrencyFilter;

  public RatesFilter(City city, RateFilter rateFilter, Currency currencyFilter) {
    mCity = city;
    mRateFilter = rateFilter;
    mCurrencyFilter = currencyFilter;
  }

  public RateFilter rateFilter() {
    return mRateFilter;
  }

  public City getCity() {
    return mCity;
  }

  public Currency getCurrency() {
    return mCurrencyFilter;
  }

  /**
   * Each with method copies the other two fields as they are.
   */
  public RatesFilter withRateFilter(RateFilter filter) {
    return new RatesFilter(mCity, filter, mCurrencyFilter);
  }

  public RatesFilter withCurrency(Currency currency) {
    return new RatesFilter(mCity, mRateFilter, currency);
  }

  public RatesFilter withCity(City city) {
    return new RatesFilter(city, mRateFilter, mCurrencyFilter);
  }

  @Override
  public String toString() {
    // Mode name and currency text are joined with no separator, and the city is left out.
    return mRateFilter.toString() + mCurrencyFilter.toString();
  }

  @Override
  public String cacheKey() {
    return mCurrencyFilter.toString();
  }

  /**
   * These values match the actual_state column that toSql computes.
   */
  @SuppressWarnings("unused")
  public static class UpdateStatus {
    public static final int ACTUAL = 1;
    public static final int OUTDATED = 0;
  }

  /**
   * Rows are limited to the filter's city and the quoted currency id, and rates equal to 0 or
   * 9999999999 are dropped. Sorting runs by actual_state, then work_state, both ascending, then
   * rate, ascending for BUY_RATE and descending for SELL_RATE, with latitude and longitude
   * breaking ties.
   */
  @Override
  public String toSql() {
    // Taken once, so the close time and the day mask in the query come from the same moment.
    final Schedule now = Schedule.now();
    final String placeTable = DatabaseHelper.tableName(Place.class);
    final String geoPointTable = DatabaseHelper.tableName(GeoPoint.class);
    final String exchangeRateTable = DatabaseHelper.tableName(ExchangeRate.class);
    final String scheduleTable = DatabaseHelper.tableName(Schedule.class);
    final String bankTable = DatabaseHelper.tableName(Bank.class);
    // The rate column is buyRate for BUY_RATE and sellRate otherwise. work_state is OPENED when
    // days has bit 128 clear and now.getCloseTime() lies strictly between open and close,
    // PLACE_TIME when bit 128 is set, and CLOSED otherwise. It is DAY_OFF when days is not
    // positive or is NULL because the LEFT JOIN found no schedule sharing a bit with today's mask
    // plus 128. actual_state is 1 when the current epoch seconds minus update_time shifted back
    // three hours is under 1800: an update ten minutes old gives 600, so 1.
    return new StringBuilder()
        .append("SELECT ")
        .append(placeTable).append("._id AS _id, ")
        .append(geoPointTable).append(".latitude AS latitude, ")
        .append(geoPointTable).append(".longitude AS longitude, ")
        .append(exchangeRateTable).append(".")
        .append(mRateFilter == RateFilter.BUY_RATE ? "buyRate" : "sellRate").append(" AS rate, ")
        .append(exchangeRateTable).append(".is_opened AS is_opened, ")
        // work state of the place according to its current schedule
        .append(" CASE WHEN ").append(scheduleTable).append(".days > 0 THEN CASE WHEN ")
        .append(scheduleTable).append(".days & 128 = 0 AND ")
        .append(now.getCloseTime()).append(" > ").append(scheduleTable).append(".open AND ")
        .append(now.getCloseTime()).append(" < ").append(scheduleTable).append(".close THEN ")
        .append(WorkState.OPENED.toInt())
        .append(" ELSE CASE WHEN (").append(scheduleTable).append(".days & 128 > 0) THEN ")
        .append(WorkState.PLACE_TIME.toInt())
        .append(" ELSE ").append(WorkState.CLOSED.toInt())
        .append(" END END ELSE ").append(WorkState.DAY_OFF.toInt())
        .append(" END AS work_state, ")
        // rates updated within the last 1800 seconds are actual
        .append("CASE WHEN ").append(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))
        .append(" - strftime('%s', update_time, '-003 hours') < ").append(1800L)
        .append(" THEN ").append(1).append(" ELSE ").append(0).append(" END AS actual_state")
        .append(" FROM ").append(placeTable)
        .append(" INNER JOIN ").append(bankTable).append(" ON ")
        .append(placeTable).append(".bank = ").append(bankTable).append("._id")
        .append(" INNER JOIN ").append(exchangeRateTable).append(" ON ")
        .append(placeTable).append("._id = ").append(exchangeRateTable).append(".place")
        .append(" LEFT JOIN ").append(scheduleTable).append(" ON ")
        .append(placeTable).append("._id = ").append(scheduleTable).append(".place AND (")
        .append(scheduleTable).append(".days & ").append(now.getDaysMask().intValue() + 128).append(") > 0")
        .append(" INNER JOIN ").append(geoPointTable).append(" ON ")
        .append(geoPointTable).append(".place = ").append(placeTable).append("._id")
        .append(" WHERE (").append(placeTable).append(".city_id = ").append(mCity.getId())
        .append(" AND ").append(exchangeRateTable).append(".from_currency = '").append(mCurrencyFilter.getId())
        .append("' AND rate != 0 AND rate != ").append(9999999999L).append(")")
        .append(" ORDER BY actual_state ASC, work_state ASC, rate")
        .append(mRateFilter == RateFilter.BUY_RATE ? " ASC" : " DESC")
        .append(", latitude, longitude")
        .toString();
  }
}
