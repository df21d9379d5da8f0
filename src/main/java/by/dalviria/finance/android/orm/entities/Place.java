/*
 * Represents a bank branch or other point from the places table, with its bank, city, address,
 * phones, type, map location, opening schedules and services. fromJson builds a whole object from
 * one server record and turns the nested schedule and service arrays into child objects whose link
 * back to the place is left empty. Equality and hashing go by id alone, so copies made by withBank
 * or the copy constructor match their source. The class also acts as a map menu item that reports
 * its bank's id and its own name, with no rates.
 */
package by.dalviria.finance.android.orm.entities;

import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.core.utils.StringUtils;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Sortable;
import by.dalviria.finance.android.ui.fragments.places.BranchType;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.ratesmap.MenuItem;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.HelperLocator;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "places")
public class Place implements JsonParsable<Place> , Sortable, MenuItem, Serializable {
	
	/**
	 * Both the bank and city columns use this indexName, so ORMLite builds one composite index
	 * over the pair.
	 */
	private static final String INDEX_CITY_BANK = "city_bank_index";

	@DatabaseField(columnName = "_id", id = true)
	private long mId;

	@DatabaseField(columnName = "bank", indexName = INDEX_CITY_BANK, foreign = true, foreignAutoRefresh = true)
	private Bank mBank;

	@DatabaseField(columnName = "name")
	private String mName;
	
	@DatabaseField(columnName = "city_id", indexName = INDEX_CITY_BANK, foreign = true)
	private City mCity;

	@DatabaseField(columnName = "address")
	private String mAddress;

	@DatabaseField(columnName = "phones")
	private String mPhone;

	@DatabaseField(columnName = "place_type")
	private PlaceType mPlaceType;

	@DatabaseField(columnName = "location", foreign = true, foreignAutoRefresh = true)
	private GeoPoint mGeoPoint;
	
	@DatabaseField(columnName = "place_sub_type")
	private BranchType mSubType;
	
	@ForeignCollectionField(columnName = "schedules", eager = true)
	private Collection<Schedule> mSchedules;	
	
	@ForeignCollectionField(columnName = "services", eager = true)
	private Collection<PlaceService> mServices;

	public Place() {
	}

	/**
	 * The bank id is used as the place id too, and the bank gets an empty name.
	 */
	public Place(String name, int bankId) {
		mName = name;
		mId = bankId;
		mBank = new Bank(bankId, "");
	}

	public Place(long id) {
		mId = id;
	}

	/**
	 * The new object shares the bank, the geo point and both collections with the source instead
	 * of copying them, so a change to a collection shows in both objects.
	 */
	public Place(Place place) {
		mId = place.mId;
		mName = place.mName;
		mAddress = place.mAddress;
		mPlaceType = place.mPlaceType;
		mBank = place.mBank;
		mPhone = place.mPhone;
		mSubType = place.mSubType;
		mGeoPoint = place.mGeoPoint;
		mSchedules = place.mSchedules;		
		mServices = place.mServices;
	}

	@Override
	public String toString() {
		return StringUtils.print(mId, mName, mBank);
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public PlaceType getPlaceType() {
		return mPlaceType;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setBank(Bank bank) {
		mBank = bank;
	}
	
	public Bank getBank() {
		return mBank;
	}
	
	public void setParent(Bank bank) {
		mBank = bank;
	}
	
	public GeoPoint getGeoPoint() {
		return mGeoPoint;
	}
	
	public Collection<Schedule> getSchedules() {
		return mSchedules;
	}
	
	public Collection<PlaceService> getServices() {
		return mServices;
	}
	
	/**
	 * The place type picks the label; this throws if the type is null, as it is for places built
	 * by the short constructors.
	 */
	public String getDisplayName(){
	  return mPlaceType.displayName(this);	  
	}
	
	public Place(long id, Bank bank, String name, City city, String address,
			String phone, PlaceType placeType, GeoPoint geoPoint,
			BranchType subType, Collection<Schedule> schedules, Collection<PlaceService> services) {
		super();
		mId = id;
		mBank = bank;
		mName = name;
		mCity = city;
		mAddress = address;
		mPhone = phone;
		mPlaceType = placeType;
		mGeoPoint = geoPoint;
		mSubType = subType;
		mSchedules = schedules;
		mServices = services;
	}

	@Override
	public Place fromJson(JSONObject json) throws JSONException {
		try {			
			// The location gets its own stub Place that holds only the branch id, read a second
			// time from the same key. A missing lat or lon becomes 0.0, and a missing branche_type
			// is parsed from an empty string.
			return new Place(
					json.getLong("branche_id"), 
					new Bank(json.getInt("bank_id"), ""),
					json.getString("name"),
					new City(json.getInt("city_id")),
					json.getString("address"),
					json.getString("phone"),
					PlaceType.fromString(json.getString("placeType")),
					new GeoPoint(json.optDouble("lat", .0), json.optDouble("lon", .0), new Place(json.getLong("branche_id"))),
					BranchType.fromString(json.optString("branche_type", "")),
					this.parseSchedules(json),
					this.parseServices(json)					
			);
		} catch (JSONException e) {
			// The failing record is logged before the rethrow, so the caller still sees the
			// original exception.
			Logger.e(getClass(), "fromJson");
			Logger.e(e.toString());
			Logger.e(json.toString());
			throw e;
		}
	}
	
	private ArrayList<Schedule> parseSchedules(JSONObject json) throws JSONException{
		final ArrayList<Schedule> res = new ArrayList<Schedule>();
		// A record without a schedule key yields an empty list and never null, so the place always
		// gets a collection.
		if(!json.has("schedule")){ 
			return res;
		}
		final JSONArray array = json.getJSONArray("schedule");		
		
		for(int i = 0, size = array.length(); i != size; ++i){
			final JSONObject jsonSchedule = array.getJSONObject(i);
			final Schedule schedule = Schedule.createFromJson(jsonSchedule);
			res.add(schedule);
		}
		return res;
	}
	
	private ArrayList<PlaceService> parseServices(JSONObject json) throws JSONException{
		final ArrayList<PlaceService> res = new ArrayList<PlaceService>();
		if(!json.has("services")){ 
			return res;
		}
		final JSONArray array = json.getJSONArray("services");		
		
		for(int i = 0, size = array.length(); i != size; ++i){
			// Each array entry is a bare service id, so the Service has no name and the
			// PlaceService has no place; PlaceService.withPlace can attach one later.
			final Service service = new Service(array.getLong(i));
			final PlaceService placeService = new PlaceService(service);
			res.add(placeService);
		}
		return res;
	}

	@Override
	public int hashCode() {
		// Hashes the decimal text of the id, so equal ids land in the same bucket as equals
		// requires; for example, id 42 hashes as the string "42".
		return Long.toString(mId).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Place) {
			return mId == ((Place) o).mId;
		}
		return super.equals(o);
	}
	
	/**
	 * Builds a copy that differs only in its bank; like the copy constructor, it shares the geo
	 * point and both collections.
	 */
	public Place withBank(Bank bank) {
		Place result = new Place();
		result.mId = this.mId;
		result.mName = this.mName;
		result.mAddress = this.mAddress;
		result.mCity = this.mCity;
		result.mPlaceType = this.mPlaceType;
		result.mBank = bank;
		result.mPhone = this.mPhone;
		result.mSubType = this.mSubType;
		result.mGeoPoint = this.mGeoPoint;
		result.mSchedules = this.mSchedules;		
		result.mServices = this.mServices;		
		return result;
	}
	
	public LatLng getPosition() {
		if (mGeoPoint != null) {
			return mGeoPoint.toLatLng();
		} else {
			// A missing geo point is sent to the error logger and mapped to (0, 0), so callers
			// always get a position.
			HelperLocator.getHelper(ErrorLogger.class).logException(new IllegalStateException("for some reason geopoint is null"));
			return new LatLng(0, 0);
		}
	}
	
	@Override
	public int id() {
		// Reports the bank's id and not the place id, so all places of one bank share it; this
		// throws if mBank is null.
		return mBank.id();
	}

	@Override
	public String title() {
		return getName();
	}

	@Override
	public double getBuyValue() {
		// Places carry no rates, so both menu values are zero.
		return 0;
	}

	@Override
	public double getSellValue() {
		return 0;
	}
}
