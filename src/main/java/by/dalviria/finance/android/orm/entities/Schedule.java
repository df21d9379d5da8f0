/*
 * Holds one opening-hours rule of a place: a bit mask of weekdays plus open and close times
 * counted in seconds from midnight. createFromJson turns a server record into this form. now()
 * builds a schedule for the current weekday and second in the same form.
 */
package by.dalviria.finance.android.orm.entities;

import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.core.utils.MathUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "schedules")
public class Schedule implements JsonParsable<Schedule>, Serializable, Comparable<Schedule> {
  /**
   * DAY_TIME is the number of seconds in a day (86400); ALL_DAYS is 0x7F, the low seven day bits;
   * PLACE_TIME_MASK is the eighth bit and is kept apart from the day bits.
   */
  public static final int DAY_TIME = 60 * 60 * 24;
  public static final int ALL_DAYS = 0xFF >> 1;
  public static final int PLACE_TIME_MASK = 0x80;

  @DatabaseField(columnName = "_id", generatedId = true)
  private Long mId;

  @DatabaseField(columnName = "days")
  private Integer mDaysMask;

  @DatabaseField(columnName = "open")
  private Integer mOpenTime;

  @DatabaseField(columnName = "close")
  private Integer mCloseTime;

  @DatabaseField(columnName = "place", index = true, foreign = true)
  private Place mPlace;

  @Override
  public Schedule fromJson(JSONObject json) throws JSONException {
    return createFromJson(json);
  }

  public static Schedule createFromJson(JSONObject json) throws JSONException {
    try {
      final int days = json.getInt("days");
      final int open = json.getInt("open");
      // The day bits go through MathUtils.reverse, and the 0x80 bit of the input is then added
      // back unchanged.
      return new Schedule(MathUtils.reverse(days, 7) + (days & PLACE_TIME_MASK),
          open,
          correctOpenTime(open, json.getInt("close")));
    } catch (JSONException e) {
      Logger.e(Schedule.class, "fromJson");
      Logger.e(e.toString());
      Logger.e(json.toString());
      throw e;
    }
  }

  /**
   * A close time at or before the open time is taken to fall on the next day. Open 72000 (20:00)
   * with close 7200 (02:00) gives 7200 + 86400 - 1 = 93599; open equal to close, such as 0 and 0,
   * gives 86399, the whole day.
   */
  private static int correctOpenTime(int open, int close) {
    if (open >= close) {
      return close + DAY_TIME - 1;
    } else return close;
  }

  public Schedule() {

  }

  public Schedule(int days, int open, int close) {
    this(days, open, close, null);
  }

  public Schedule(int days, int open, int close, @SuppressWarnings("ParameterHidesMemberVariable") Place place) {
    mDaysMask = days;
    mOpenTime = open;
    mCloseTime = close;
    mPlace = place;
  }

  public Long getId() {
    return mId;
  }

  public Integer getDaysMask() {
    return mDaysMask;
  }

  public Integer getOpenTime() {
    return mOpenTime;
  }

  public Integer getCloseTime() {
    return mCloseTime;
  }

  @Override
  public String toString() {
    return getDaysMask() + ", " + getOpenTime() + ":" + getCloseTime();
  }

  /**
   * Orders by open time only and unboxes both values, so both must be set.
   */
  @Override
  public int compareTo(Schedule another) {
    if (getOpenTime() > another.getOpenTime()) {
      return 1;
    } else if (getOpenTime() < another.getOpenTime()) {
      return -1;
    }
    return 0;
  }

  @SuppressWarnings("MagicNumber")
  public static Schedule now() {
    final Calendar calendar = Calendar.getInstance();
    final int now = calendar.get(Calendar.HOUR_OF_DAY) * 3600
        + calendar.get(Calendar.MINUTE) * 60
        + calendar.get(Calendar.SECOND);
    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and % binds tighter than <<, so Monday
    // maps to bit 0 and Sunday to bit 6; open and close are both the current second.
    return new Schedule(1 << (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7, now, now);

  }

  public Schedule withPlace(@SuppressWarnings("ParameterHidesMemberVariable") Place place) {
    return new Schedule(mDaysMask, mOpenTime, mCloseTime, place);
  }
}
