/*
 * Builds a HashMap from a list of key/value pairs.
 */
package by.dalviria.shared.util;

import android.support.v4.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class Maps {

    @SafeVarargs
    public static <KeyType, ValueType> Map<KeyType, ValueType> toMap(Pair<KeyType, ValueType>... pairs) {
        Map<KeyType, ValueType> map = new HashMap<>();
        for (Pair<KeyType, ValueType> p : pairs) {
            // A repeated key overwrites the earlier value, so the last pair wins.
            map.put(p.first, p.second);
        }
        return map;
    }

}
