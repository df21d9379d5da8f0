/*
 * Maps one row of the partnerships table, which links a bank to a partner bank, and builds such a
 * link from a JSON record that holds the two bank ids.
 */
package by.dalviria.finance.android.orm.entities;

import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.remote.protocol.JsonParsable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "partnerships")
public class Partnership implements JsonParsable<Partnership>, Serializable {
  /**
   * The database generates this on insert, so it stays 0 in objects built by fromJson until they
   * are stored.
   */
  @DatabaseField(columnName = "_id", generatedId = true)
  private long mId;

  @DatabaseField(columnName = "bank", foreign = true, index = true)
  private Bank mBank;

  @DatabaseField(columnName = "partner", foreign = true)
  private Bank mPartner;

  public Partnership() {
  }

  public Partnership(Bank mBank, Bank mPartner) {
    this.mBank = mBank;
    this.mPartner = mPartner;
  }

  public Bank getPartner() {
    return mPartner;
  }

  @Override
  public Partnership fromJson(JSONObject json) throws JSONException {
    try {
      // Returns a new object and does not fill this one, so any instance can act as the parser;
      // both banks carry only their ids.
      return new Partnership( new Bank(json.getInt("id_bank")), new Bank(json.getInt("id_partnes")));
    } catch (JSONException e) {
      Logger.e(getClass(), "fromJson");
      Logger.e(e.toString());
      Logger.e(json.toString());
      throw e;
    }
  }
}
