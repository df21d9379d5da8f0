/*
 * Joins a place to one of its services in the place_services table. The place may be absent at
 * first; withPlace attaches it by returning a new object.
 */
package by.dalviria.finance.android.orm.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "place_services")
public class PlaceService implements Serializable{
	@DatabaseField(generatedId = true, columnName = "_id")
	private long mId;
	
	@DatabaseField(foreign = true, columnName = "place")
	private Place mPlace;
	
	@DatabaseField(foreign = true, columnName = "service")
	private Service mService;
	
	public PlaceService(){
	}
	
	public PlaceService(Service service){
		mService = service;
	}
	
	public PlaceService(Place place, Service service){
		mPlace = place;
		mService = service;
	}
	
	public PlaceService withPlace(Place place){
		return new PlaceService(place, mService);
	}
	
	public Service service(){
		return mService;
	}
	
	/**
	 * Returns the service's id, not this row's own id, and throws if no service is set.
	 */
	public Long getId(){
	  return mService.getId();	  
	}
}
