/*
 * Owns the app's SQLite database: it creates and upgrades the schema, hands out cached ORMLite
 * DAOs, and runs raw SQL for the rates archive. On first install, onCreate builds the ORM tables
 * from entity classes and then the raw-SQL tables rates_archive and integers. onUpgrade applies
 * version-gated drops, column additions and visibility bit updates, and then calls onCreate again
 * so every dropped or absent table is recreated with the current schema. Archive methods write
 * rows with SqlUtils.upsertAll and read them back through extractArchiveRates, which groups cursor
 * rows into one RatesArchive per requested currency code.
 */
package by.dalviria.finance.android.core.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;
import android.util.Log;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.db.CurrenciesDefaults;
import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.orm.dao.BestCrossRatesDao;
import by.dalviria.finance.android.core.orm.dao.BestCrossRatesDaoImpl;
import by.dalviria.finance.android.core.orm.dao.BestRatesDao;
import by.dalviria.finance.android.core.orm.dao.BestRatesDaoImpl;
import by.dalviria.finance.android.core.orm.dao.CityDao;
import by.dalviria.finance.android.core.orm.dao.CityDaoImpl;
import by.dalviria.finance.android.core.orm.dao.CoreDao;
import by.dalviria.finance.android.core.orm.dao.CoreDaoImpl;
import by.dalviria.finance.android.core.orm.dao.CrossRatesDao;
import by.dalviria.finance.android.core.orm.dao.CrossRatesDaoImpl;
import by.dalviria.finance.android.core.orm.dao.CurrenciesRatesDao;
import by.dalviria.finance.android.core.orm.dao.CurrenciesRatesDaoImpl;
import by.dalviria.finance.android.core.orm.dao.CurrencyDao;
import by.dalviria.finance.android.core.orm.dao.CurrencyDaoImpl;
import by.dalviria.finance.android.core.orm.dao.ExchangeRateDao;
import by.dalviria.finance.android.core.orm.dao.ExchangeRateDaoImpl;
import by.dalviria.finance.android.core.orm.dao.PlaceDao;
import by.dalviria.finance.android.core.orm.dao.PlaceDaoImpl;
import by.dalviria.finance.android.core.orm.dao.PlaceServiceDao;
import by.dalviria.finance.android.core.orm.dao.PlaceServiceDaoImpl;
import by.dalviria.finance.android.core.orm.dao.RegionDao;
import by.dalviria.finance.android.core.orm.dao.RegionDaoImpl;
import by.dalviria.finance.android.core.orm.dao.ServicesDao;
import by.dalviria.finance.android.core.orm.dao.ServicesDaoImpl;
import by.dalviria.finance.android.core.orm.dao.SyncDao;
import by.dalviria.finance.android.core.orm.dao.SyncDaoImplementation;
import by.dalviria.finance.android.core.orm.entities.Sync;
import by.dalviria.finance.android.core.utils.DbUtils;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Region;
import by.dalviria.finance.android.data.dto.ArchiveRate;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.CurrenciesStatus;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.GeoPoint;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.PlaceService;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.SqlUtils;
import by.dalviria.shared.util.HelperLocator;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "FinanceTutByDB.sqlite";

	/**
	 * Schema version stored by SQLite; when it is higher than the stored value, the open helper
	 * calls onUpgrade with the old value.
	 */
	private static final int DATABASE_VERSION = 14;

	/**
	 * The DATABASE_VERSION_x constants are thresholds compared against oldVersion in onUpgrade;
	 * each upgrade step runs only for databases created at or below its threshold.
	 */
	private static final int DATABASE_VERSION_2_1_0 = 3;

	private static final int DATABASE_VERSION_2_1_1 = 4;

	private static final int DATABASE_VERSION_2_4_0 = 6;

	private static final int DATABASE_VERSION_2_5_0 = 7;

	private static final int DATABASE_VERSION_2_6_0 = 8;

	private static final int DATABASE_VERSION_2_6_1 = 9;

	private static final int DATABASE_VERSION_2_7_2 = 10;

	private static final int DATABASE_VERSION_2_8_0 = 11;

	private static final int DATABASE_VERSION_2_9_0 = 12;

	/**
	 * DAOs are created on first request by the synchronized getters and cached for the lifetime of
	 * this helper.
	 */
	private CurrenciesRatesDao mCurrenciesRatesDao;

	private RegionDao mRegionDao;

	private BestRatesDao mBestRatesDao;

	private CityDao mCityDao;

	private CurrencyDao mCurrencyDao;

	private CrossRatesDao mCrossRatesDao;

	private PlaceDao mPlaceDao;

	private CoreDao<CurrenciesStatus, Integer> mCurrenciesStatusesDao;

	private ExchangeRateDao mExchangeRateDao;

	private ServicesDao mServiceDao;

	private CoreDao<Bank, Integer> mBanksDao;

	private BestCrossRatesDao mBestCrossRatesDao;

	private CoreDao<Partnership, Long> mPartnershipsDao;

	private PlaceServiceDao mPlaceServiceDao;

	private SyncDao mSyncsDao;

	public DatabaseHelper(Context context) {
		// The null cursor factory makes SQLite use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// createTableIfNotExists is used for each class, so this list is also safe to rerun at the
		// end of onUpgrade.
		createTables(connectionSource, Region.class, City.class, Currency.class, CurrenciesStatus.class, BestRates.class, BestCrossRates.class, Place.class,
				PlaceService.class, Bank.class, ExchangeRate.class, GeoPoint.class, Service.class, Schedule.class, Partnership.class, BanksRates.class,
				BankCrossRates.class, Sync.class);
		// rates_archive and integers are built from raw SQL rather than entity classes, because
		// this class queries them only with hand-written SQL.
		createTables(database, RatesArchive.DB_CREATOR);
		createTables(database, DbUtils.INTEGERS_CREATOR);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource, int oldVersion, int newVersion) {

		Logger.d("DatabaseHelper", "new version = " + DATABASE_VERSION + " old version = " + oldVersion);

		// Steps are independent ifs, not else-ifs, so a very old database passes through every
		// later step too; for example oldVersion 10 skips the blocks through 2_6_1, adds the scale
		// column, adds is_opened to both tables, sets bit 16 and finally runs onCreate.
		if (oldVersion < DATABASE_VERSION_2_1_1) {

			// Only databases at version 3 (at least 2_1_0 but below 2_1_1) drop this first group
			// of tables.
			if (oldVersion >= DATABASE_VERSION_2_1_0) {
				logErrors(() -> dropTables(connectionSource, Bank.class, BestCrossRates.class, BankCrossRates.class));
			}

			logErrors(() -> {
				dropTables(connectionSource, ExchangeRate.class, GeoPoint.class, Service.class, Schedule.class, Partnership.class);
			});
		}

		if (oldVersion <= DATABASE_VERSION_2_4_0) {
			logErrors(() -> dropTables(connectionSource, BestRates.class, BanksRates.class));
		}

		if (oldVersion <= DATABASE_VERSION_2_1_1) {
			logErrors(() -> dropTables(connectionSource, Place.class, PlaceService.class));
		}

		if (oldVersion <= DATABASE_VERSION_2_5_0) {
			logErrors(() -> dropTables(connectionSource, Currency.class));
		}

		if (oldVersion <= DATABASE_VERSION_2_6_0) {
			logErrors(() -> {
				CurrencyDao currencyDao = getCurrencyDao();
				UpdateBuilder<Currency, String> updateBuilder = currencyDao.updateBuilder();
				// Each update ORs a bit into visibility, leaving other bits unchanged: bit 4 for
				// ids from getBestRates() and bit 8 for ids from getWidget().
				updateBuilder.updateColumnExpression("visibility", "visibility | 4");
				updateBuilder.where().in("_id", CurrenciesDefaults.VisibleItems.getBestRates());
				updateBuilder.update();
				updateBuilder.updateColumnExpression("visibility", "visibility | 8");
				updateBuilder.where().in("_id", CurrenciesDefaults.VisibleItems.getWidget());
				updateBuilder.update();
			});
		}

		if (oldVersion <= DATABASE_VERSION_2_6_1) {
			// addColumn does nothing when the table is missing; such a table is then created by
			// the onCreate call at the end of this method.
			logErrors(() -> addColumn(database, Currency.class, "status", "INT", String.valueOf(1)));
		}

		if (oldVersion <= DATABASE_VERSION_2_7_2) {
			logErrors(() -> addColumn(database, Currency.class, "scale", "INT", String.valueOf(4)));
		}

		if (oldVersion <= DATABASE_VERSION_2_8_0) {
			// Each column addition is wrapped separately, so a failure on ExchangeRate does not
			// stop the BanksRates column from being added.
			logErrors(() -> addColumn(database, ExchangeRate.class, "is_opened", "INT", String.valueOf(1)));
			logErrors(() -> addColumn(database, BanksRates.class, "is_opened", "INT", String.valueOf(1)));
		}

		if (oldVersion <= DATABASE_VERSION_2_9_0) {
			logErrors(() -> {
				CurrencyDao currencyDao = getCurrencyDao();
				UpdateBuilder<Currency, String> updateBuilder = currencyDao.updateBuilder();
				// Sets bit 16 on the visibility of the currencies whose ids come from
				// getConverter().
				updateBuilder.updateColumnExpression("visibility", "visibility | 16");
				updateBuilder.where().in("_id", CurrenciesDefaults.VisibleItems.getConverter());
				updateBuilder.update();
			});
		}

		// recreate any tables that are missing after the upgrade steps
		onCreate(database, connectionSource);

	}

	/**
	 * A failure on one class is logged and the loop moves on, so the remaining tables are still
	 * created.
	 */
	private void createTables(final ConnectionSource connectionSource, final Class<?>... classes) {
		for (Class<?> clazz : classes) {
			try {
				TableUtils.createTableIfNotExists(connectionSource, clazz);
			} catch (SQLException e) {
				Logger.e(this.getClass(), "createTables()");
				Logger.e(e.toString());
				Logger.e("DATABASE_VERSION = " + DATABASE_VERSION);
			}
		}
	}

	/**
	 * Each vararg is a list of SQL statements run in order; a failing statement is reported to
	 * ErrorLogger and the rest still run.
	 */
	private void createTables(final SQLiteDatabase database, String[]... instructions) {
		for (String[] instruction : instructions) {
			for (String sql : instruction) {
				try {
					Log.d(getClass().getSimpleName(), sql);
					database.execSQL(sql);
				} catch (android.database.SQLException e) {
					HelperLocator.getHelper(ErrorLogger.class).logException(e);
				}
			}
		}
	}

	/**
	 * Passing true tells ORMLite to ignore errors while dropping, which covers tables that do not
	 * exist at the given old version.
	 */
	private void dropTables(final ConnectionSource connectionSource, final Class<?>... classes) throws SQLException {
		for (Class<?> clazz : classes) {
			TableUtils.dropTable(connectionSource, clazz, true);
		}
	}

	/**
	 * The statement has the form ALTER TABLE 'name' ADD COLUMN scale INT default 4, so existing
	 * rows get the default value.
	 */
	private void addColumn(SQLiteDatabase database, Class<?> entity, String columnName, String type, String defaultValue) {
		if (isTableExist(database, entity)) {
			StringBuilder sql = new StringBuilder();
			sql.append("ALTER TABLE '").append(tableName(entity)).append("' ADD COLUMN ");
			sql.append(columnName).append(" ");
			sql.append(type).append(" default ").append(defaultValue);
			database.execSQL(sql.toString());
		}
	}

	/**
	 * Wraps one upgrade step so that a checked or runtime SQL exception is logged and the next
	 * step in onUpgrade still runs.
	 */
	private void logErrors(final SqlAction action) {
		try {
			action.doIt();
		} catch (SQLException | android.database.SQLException e) {
			HelperLocator.getHelper(ErrorLogger.class).logException(e);
		}
	}

	private void clearTable(Class<?> table) throws SQLException {
		// Deletes all rows but keeps the table and its schema.
		TableUtils.clearTable(getConnectionSource(), table);
	}

	public static String tableName(Class<?> clazz) {
		// The entity must carry @DatabaseTable; otherwise annotation is null and this throws a
		// NullPointerException.
		DatabaseTable annotation = clazz.getAnnotation(DatabaseTable.class);
		return annotation.tableName();
	}

	public static boolean isTableExist(SQLiteDatabase database, Class<?> clazz) {
		// Looks the name up in sqlite_master, which lists every table in the database file.
		String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName(clazz) + "'";
		Cursor mCursor = database.rawQuery(sql, null);
		boolean isTableExist = mCursor.getCount() > 0;
		mCursor.close();
		return isTableExist;
	}

	/**
	 * synchronized keeps two threads from building two instances of the same DAO.
	 */
	public synchronized CurrenciesRatesDao getCurrenciesRatesDao() throws SQLException {
		if (mCurrenciesRatesDao == null) {
			mCurrenciesRatesDao = new CurrenciesRatesDaoImpl(getConnectionSource());
		}
		return mCurrenciesRatesDao;
	}

	public synchronized RegionDao getRegionDao() throws SQLException {
		if (mRegionDao == null) {
			mRegionDao = new RegionDaoImpl(getConnectionSource());
		}
		return mRegionDao;
	}

	public synchronized BestRatesDao getBestRatesDao() throws SQLException {
		if (mBestRatesDao == null) {
			mBestRatesDao = new BestRatesDaoImpl(getConnectionSource());
		}
		return mBestRatesDao;
	}

	public synchronized CityDao getCityDao() throws SQLException {
		if (mCityDao == null) {
			mCityDao = new CityDaoImpl(getConnectionSource());
		}
		return mCityDao;
	}

	public synchronized CurrencyDao getCurrencyDao() throws SQLException {
		if (mCurrencyDao == null) {
			mCurrencyDao = new CurrencyDaoImpl(getConnectionSource());
		}
		return mCurrencyDao;
	}

	public synchronized CoreDao<CurrenciesStatus, Integer> getCurrenciesStatusesDao() throws SQLException {
		if (mCurrenciesStatusesDao == null) {
			mCurrenciesStatusesDao = new CoreDaoImpl<>(getConnectionSource(), CurrenciesStatus.class);
		}
		return mCurrenciesStatusesDao;
	}

	public synchronized PlaceDao getPlaceDao() throws SQLException {
		if (mPlaceDao == null) {
			mPlaceDao = new PlaceDaoImpl(getConnectionSource());
		}
		return mPlaceDao;
	}

	public synchronized ExchangeRateDao getExchangeRateDao() throws SQLException {
		if (mExchangeRateDao == null) {
			mExchangeRateDao = new ExchangeRateDaoImpl(getConnectionSource());
		}
		return mExchangeRateDao;
	}

	public synchronized ServicesDao getServiceDao() throws SQLException {
		if (mServiceDao == null) {
			mServiceDao = new ServicesDaoImpl(getConnectionSource());
		}
		return mServiceDao;
	}

	public synchronized BestCrossRatesDao getBestCrossRatesDao() throws SQLException {
		if (mBestCrossRatesDao == null) {
			mBestCrossRatesDao = new BestCrossRatesDaoImpl(getConnectionSource());
		}
		return mBestCrossRatesDao;
	}

	public synchronized CrossRatesDao getCrossRatesDao() throws SQLException {
		if (mCrossRatesDao == null) {
			mCrossRatesDao = new CrossRatesDaoImpl(getConnectionSource());
		}
		return mCrossRatesDao;
	}

	public synchronized CoreDao<Bank, Integer> getBanksDao() throws SQLException {
		if (mBanksDao == null) {
			mBanksDao = new CoreDaoImpl<>(getConnectionSource(), Bank.class);
		}
		return mBanksDao;
	}

	public synchronized CoreDao<Partnership, Long> getPartnershipsDao() throws SQLException {
		if (mPartnershipsDao == null) {
			mPartnershipsDao = new CoreDaoImpl<>(getConnectionSource(), Partnership.class);
		}
		return mPartnershipsDao;
	}

	public synchronized PlaceServiceDao getPlaceServicesDao() throws SQLException {
		if (mPlaceServiceDao == null) {
			mPlaceServiceDao = new PlaceServiceDaoImpl(getConnectionSource());
		}
		return mPlaceServiceDao;
	}

	public void updateBanks(List<Bank> banks) throws SQLException {
		// Replaces the whole table: rows are cleared first and then the list is inserted, so an
		// empty list leaves the table empty.
		clearTable(Bank.class);
		getBanksDao().createAll(banks);
	}

	public void updateRegions(List<Region> regions) throws SQLException {
		clearTable(Region.class);
		getRegionDao().createAll(regions);
	}

	public void updateCities(List<City> cities) throws SQLException {
		clearTable(City.class);
		getCityDao().createAll(cities);
	}

	public void updateCurrencies(List<Currency> currencies, boolean active) throws SQLException {
		// Unlike the replace-all methods above, currencies are updated in place through
		// CurrencyDao rather than cleared and reinserted.
		getCurrencyDao().update(currencies, active);
	}

	public void updateCurrencies(List<Currency> active, List<Currency> nonActive, int oldVisibility, int newVisibility, boolean status) throws SQLException {
		getCurrencyDao().updateSettings(active, nonActive, oldVisibility, newVisibility, status);
	}

	public void updatePartnerships(List<Partnership> partnerships) throws SQLException {
		clearTable(Partnership.class);
		getPartnershipsDao().createAll(partnerships);
	}

	public void createOrUpdateArchiveRates(List<RatesArchive> items) {

		// Each RatesArchive contributes only the rates it stores under the R.id.filter_nb_rate
		// key.
		final SQLiteDatabase db = getWritableDatabase();
		for (final RatesArchive item : items) {
			// The first lambda maps a rate to column values; the second gives the condition
			// currency = <escaped code> AND date = <millis> that upsertAll receives for that rate.
			SqlUtils.upsertAll(db, "rates_archive", item.getRates(R.id.filter_nb_rate), rate -> toContentValues(item.getCurrency(), item.getColor(), rate),
					rate -> "currency = " + DatabaseUtils.sqlEscapeString(item.getCurrency()) + " AND date = " + rate.getDate());
		}

	}

	public List<RatesArchive> getActualRate(List<Currency> data) {
		// In SQLite, bare columns next to MAX(date) come from the row holding the maximum, so each
		// currency yields its latest color and rate; there is one ? per currency, bound in list
		// order by currencyCodes.
		String sql = "SELECT currency, color, MAX(date) AS date, rate FROM rates_archive " + "WHERE currency IN (" + SqlUtils.join(data, currency -> "?")
				+ ") GROUP BY currency ORDER BY currency";
		Log.d("FinanceTutByDB.sqlite", sql);
		Cursor cursor = getReadableDatabase().rawQuery(sql, currencyCodes(data));
		return extractArchiveRates(data, cursor);
	}

	public List<RatesArchive> getArchiveRates(List<Currency> data, Pair<Date, Date> timeInterval) {
		// BETWEEN includes both ends, and ordering by currency then date makes each archive
		// receive its rates in ascending date order.
		String sql = "SELECT * FROM rates_archive " + "WHERE currency IN (" + SqlUtils.join(data, currency -> "?") + ") AND date BETWEEN "
				+ timeInterval.first.getTime() + " AND " + timeInterval.second.getTime() + " ORDER BY currency, date";
		Log.d("FinanceTutByDB.sqlite", sql);
		Cursor cursor = getReadableDatabase().rawQuery(sql, currencyCodes(data));
		return extractArchiveRates(data, cursor);
	}

	private static String[] currencyCodes(List<Currency> data) {
		// Codes keep the order of the list, matching the ? placeholders built from the same list.
		String[] codes = new String[data.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = data.get(i).getCode();
		}
		return codes;
	}

	private List<RatesArchive> extractArchiveRates(List<Currency> data, Cursor cursor) {
		// A builder is made for every requested code up front, so rows for any other currency can
		// be detected and reported.
		Map<String, RatesArchive.Builder> archiveRatesBuilderMap = new HashMap<>();

		for (Currency currency : data) {
			archiveRatesBuilderMap.put(currency.getCode(), new RatesArchive.Builder());
		}

		if (cursor != null) {
			int currencyIdx = cursor.getColumnIndex("currency");
			int colorIdx = cursor.getColumnIndex("color");
			int dateIdx = cursor.getColumnIndex("date");
			int rateIdx = cursor.getColumnIndex("rate");
			if (cursor.moveToFirst()) {
				do {
					String currencyName = cursor.getString(currencyIdx);
					RatesArchive.Builder builder = archiveRatesBuilderMap.get(currencyName);
					if (builder != null) {
						// The currency and color are set again on every row, so the last row read
						// decides the color.
						builder.setCurrency(currencyName).setColor(cursor.getString(colorIdx)).addRate(R.id.filter_nb_rate, new ArchiveRate(new Date(cursor.getLong(dateIdx)), cursor.getFloat(rateIdx)));
					} else {
						HelperLocator.getHelper(ErrorLogger.class).logException(new IllegalStateException("something wrong: extracting not requested currency: " + currencyName));
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// Currencies without rows keep a builder whose currency was never set, and the filter
		// drops those; the result follows HashMap iteration order, not the input list or the SQL
		// ORDER BY.
		return CollectionUtils.filter(CollectionUtils.mapAll(archiveRatesBuilderMap.values(), RatesArchive.Builder::build), archive -> archive.getCurrency() != null);
	}

	public Map<String, List<Pair<Date, Date>>> getMissedRates(List<Currency> data, Pair<Date, Date> timeInterval) {
		Map<String, List<Pair<Date, Date>>> missedRates = new HashMap<>();
		for (Currency currency : data) {
			// The subquery treats the four copies of integers as decimal digits to form a day
			// offset n, giving candidate days first + n * MILLIS_IN_DAY up to second; the LEFT
			// JOIN keeps only candidate days with no rate for this currency, and a stored rate
			// counts only if its date equals a candidate exactly.
			String sql = "SELECT dates.days AS days "
					+
					"FROM (SELECT "
					+
					timeInterval.first.getTime() + " + ((thousands.digit * 1000) + (hundreds.digit * 100) + (tens.digit * 10) + units.digit) * " + TimeUtils.MILLIS_IN_DAY + " AS days "
					+
					"FROM integers AS units " +
					"CROSS JOIN integers AS tens " +
					"CROSS JOIN integers AS hundreds " +
					"CROSS JOIN integers AS thousands " +
					"WHERE days <= " + timeInterval.second.getTime() + ") AS dates " +
					"LEFT JOIN rates_archive ON dates.days = rates_archive.date AND rates_archive.currency = ? " +
					"WHERE rates_archive.rate IS NULL " +
					" ORDER BY days";
			Log.d("FinanceTutByDB.sqlite", sql);
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { currency.getCode() });
			if (cursor != null) {
				int daysIdx = cursor.getColumnIndex("days");
				if (cursor.moveToFirst()) {
					do {
						// Reuses the currency's list if it already has one, otherwise starts a new
						// list; the list is put back into the map after every row.
						List<Pair<Date, Date>> missedDates = Maybe.ofNullable(missedRates.get(currency.getCode())).orElse(new ArrayList<>());
						Date date = new Date(cursor.getLong(daysIdx));
						Pair<Date, Date> updated = null;
						for (int i = 0; i < missedDates.size(); i++) {
							Pair<Date, Date> pair = missedDates.get(i);
							// A missing day exactly one day after the end of an existing range
							// extends that range; rows arrive in ascending order, so missing days
							// D, D+1 and D+3 become the ranges (D, D+1) and (D+3, D+3).
							if (date.getTime() - pair.second.getTime() == TimeUtils.MILLIS_IN_DAY) {
								updated = missedDates.set(i, new Pair<>(pair.first, date));
								break;
							}
						}
						if (updated == null) {
							missedDates.add(new Pair<>(date, date));
						}
						missedRates.put(currency.getCode(), missedDates);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		// Currencies with no missing days have no key in the map.
		return missedRates;
	}

	public List<String> getMissedRates(List<Currency> data, long date) {
		List<String> missedCurrencies = new LinkedList<>();
		for (Currency currency : data) {
			// Checks for a row at exactly this millisecond value; currencies with no match are
			// returned in input order.
			String sql = "SELECT count(*) FROM rates_archive WHERE date = " + date + " AND currency = ?";
			Log.d("FinanceTutByDB.sqlite", sql);
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { currency.getCode() });
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getInt(0) < 1) {
					missedCurrencies.add(currency.getCode());
				}
				cursor.close();
			}
		}
		return missedCurrencies;
	}

	/**
	 * Keys match the rates_archive columns read back in extractArchiveRates.
	 */
	private ContentValues toContentValues(String currency, String color, ArchiveRate archiveRate) {
		ContentValues cv = new ContentValues();
		cv.put("currency", currency);
		cv.put("color", color);
		cv.put("date", archiveRate.getDate());
		cv.put("rate", archiveRate.getRate());
		return cv;
	}

	/**
	 * Returns the DAO for {@link Sync} entries.
	 */
	public SyncDao getSyncsDao() {
		// Any failure while building the DAO, including a checked SQLException, is rethrown
		// unchanged through rethrow, although this method declares no exceptions.
		try {
			if (mSyncsDao == null) {
				mSyncsDao = new SyncDaoImplementation(getConnectionSource());
			}
			return mSyncsDao;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as-is; the
		// RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}

}
