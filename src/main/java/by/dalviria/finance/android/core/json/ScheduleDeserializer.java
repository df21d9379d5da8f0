/*
 * Turns a JSON object with integer days, open and close fields into a Schedule, and throws
 * JsonParseException for any other JSON shape. The days value goes through MathUtils.reverse with
 * a width of 7, and its 128 bit is then added back. Close is moved forward when it does not come
 * after open.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.core.utils.MathUtils;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ScheduleDeserializer extends GsonParser<Schedule> {

    @Override
    public Schedule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) {
            throw new JsonParseException("can't parse as object: " + json);
        }

        JsonObject scheduleItems = json.getAsJsonObject();
        int days = parseInt(scheduleItems.get("days"));
        int open = parseInt(scheduleItems.get("open"));
        int close = parseInt(scheduleItems.get("close"));

        int binaryDays = MathUtils.reverse(days, 7);
        // Adds the raw 128 bit to the result of reverse. Example: days 129 gives reverse(129, 7)
        // plus 128.
        binaryDays += (days & 128);

        close = correctOpenTime(open, close);

        return new Schedule(binaryDays, open, close);
    }

    // A closing time not after the opening time means the branch closes on the next day
    private int correctOpenTime(int open, int close) {
        // Equal times also count as crossing midnight. Example: open 0 and close 0 give close
        // 86399, and open 72000 with close 3600 gives close 89999.
        if (open >= close) {
            close += 86400 - 1;
        }
        return close;
    }
}
