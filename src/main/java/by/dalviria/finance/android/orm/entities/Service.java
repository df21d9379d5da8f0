/*
 * A service offered at places, keyed by the server's id and shown by name in the map menu.
 * Equality and hashing go by id, while sorting goes by name.
 */
package by.dalviria.finance.android.orm.entities;

import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.ui.fragments.ratesmap.MenuItem;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "services")
public class Service implements JsonParsable<Service>, MenuItem, Serializable , Comparable<Service>{
  @DatabaseField(columnName = "_id", id = true)
  private long mId;
  
  @DatabaseField(columnName = "name")
  private String mName;
  
  public Service() {

  }

  public Service(long id) {
    mId = id;
  }

  public Service(long id, String name) {
    mId = id;
    mName = name;
  }

  public long getId() {
    return mId;
  }

  public String getName() {
    return mName;
  }

  @Override
  public String toString() {
    return getName() + ", id = " + mId;
  }

  @Override
  public Service fromJson(JSONObject json) throws JSONException {
    try {
      // Returns a new object and leaves this one unchanged; a record without an id or a name is
      // logged and the exception is rethrown.
      return new Service(json.getLong("id"), json.getString("name"));
    } catch (JSONException e) {
      Logger.e(getClass(), "fromJson");
      Logger.e(e.toString());
      Logger.e(json.toString());
      throw e;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Service) {
      return mId == ((Service) o).mId;
    }
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    // Uses the id narrowed to int, which agrees with equals, since equal ids give equal hashes.
    return id();
  }

  @Override
  public int id() {
    return (int)mId;
  }

  @Override
  public String title() {    
    return mName;
  }

  @Override
  public int compareTo(Service another) {
    if(this.mName!=null){
      if(another.getName() != null)
        return this.mName.compareTo(another.getName());
      return -1;
    }
    if (another.getName() != null)
      return 1;
    return 0;
  }
}
