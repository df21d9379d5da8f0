/*
 * Checks the lenient reads of GsonParser through a small Item type. PARSER is registered with GSON
 * as the adapter for Item, so every fromJson call below runs its deserialize, which fills each
 * field with one of the base class's parse helpers. The tests pin down what those helpers give for
 * text, for values of the wrong shape and for missing keys, and how parseArray turns an array or a
 * single object into a list.
 */
package by.dalviria.shared.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GsonParserTest {

    /** Reads {"id", "name", "rate", "open", "items"} with the base class's typed reads. */
    private static class Item {
        int id;
        String name;
        double rate;
        boolean open;
        List<Item> items;
    }

    private static final GsonParser<Item> PARSER = new GsonParser<Item>() {
        @Override
        public Item deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            final JsonObject object = json.getAsJsonObject();
            final Item item = new Item();
            item.id = parseInt(object.get("id"));
            item.name = parseLocalizedString(object.get("name"));
            item.rate = parseDouble(object.get("rate"));
            item.open = parseBoolean(object.get("open"));
            // The context is passed on so each element can be deserialized by the Gson that called
            // this adapter; as GSON registers PARSER for Item, nested items come back through this
            // same method.
            item.items = parseArray(context, object.get("items"), Item.class);
            return item;
        }
    };

    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Item.class, PARSER).create();

    @Test
    public void readsNumbersAndFlagsGivenAsTextAndDefaultsWhatIsMissingOrOfAnotherShape() {
        // Text forms are expected to convert: "15800" to 15800, "3.25" to 3.25 and "true" to true.
        // The localized name yields its "rus" entry, and the absent items key gives null.
        final Item item = GSON.fromJson("{\"id\":\"15800\",\"name\":{\"rus\":\"Минск\",\"eng\":\"Minsk\"},\"rate\":\"3.25\",\"open\":\"true\"}", Item.class);
        assertEquals(15800, item.id);
        assertEquals("Минск", item.name);
        assertEquals(3.25, item.rate, 0);
        assertTrue(item.open);
        assertNull(item.items);

        // Wrong shapes fall back to defaults instead of throwing: an object for id gives 0, JSON
        // null for rate gives 0 and an array for open gives false.
        final Item other = GSON.fromJson("{\"id\":{\"v\":1},\"name\":\"Брест\",\"rate\":null,\"open\":[true],\"items\":null}", Item.class);
        assertEquals(0, other.id);
        assertEquals("Брест", other.name);
        assertEquals(0, other.rate, 0);
        assertFalse(other.open);
        assertNull(other.items);
        // A localized object without a "rus" entry gives null, even though another language is
        // present.
        assertNull(GSON.fromJson("{\"name\":{\"eng\":\"Minsk\"}}", Item.class).name);
        // Empty text and text that is not a number both read as 0.
        final Item blank = GSON.fromJson("{\"id\":\"\",\"rate\":\"n/a\"}", Item.class);
        assertEquals(0, blank.id);
        assertEquals(0, blank.rate, 0);

        assertNull(PARSER.parseString(JsonNull.INSTANCE));
        // A JSON number is read back as its text.
        assertEquals("7", PARSER.parseString(new JsonParser().parse("7")));
    }

    @Test
    public void readsAListFromAnArrayOrASingleObjectAndRejectsAPlainValue() {
        assertEquals(Arrays.asList(1, 2), ids(GSON.fromJson("{\"items\":[{\"id\":1},{\"id\":2}]}", Item.class).items));
        // A single object is taken as a list of one.
        assertEquals(Arrays.asList(3), ids(GSON.fromJson("{\"items\":{\"id\":3}}", Item.class).items));
        try {
            GSON.fromJson("{\"items\":\"none\"}", Item.class);
            fail("a plain value is not a list");
        } catch (JsonSyntaxException expected) {
            // Gson's fromJson wraps an IllegalStateException thrown while reading in a
            // JsonSyntaxException, so the cause shows that the adapter failed on the plain string.
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }
    }

    /**
     * Maps items to their ids in list order, so comparing with Arrays.asList checks the order as
     * well as the values.
     */
    private static List<Integer> ids(List<Item> items) {
        final Integer[] ids = new Integer[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).id;
        }
        return Arrays.asList(ids);
    }
}
