/*
 * Builds a Data value from a single JSONObject; implementations supply the parsing rules.
 */
package by.dalviria.finance.android.functional;

import org.json.JSONObject;

public interface JsonExtractor<Data> {

    Data create(JSONObject object);
}
