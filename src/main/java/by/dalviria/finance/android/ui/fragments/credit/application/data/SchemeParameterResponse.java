/*
 * Holder pairing a list of scheme parameters with a map of fields reported as not valid. Both
 * references are stored as given and returned directly by the getters, and toString prints both
 * through Guava's MoreObjects helper.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Map;

public class SchemeParameterResponse {
    private final List<SchemeParameter> mParameters;

    private final Map<String, String> mNotValidFieldsMap;

    public SchemeParameterResponse(List<SchemeParameter> parameters, final Map<String, String> notValidFieldsMap) {
        mParameters = parameters;
        mNotValidFieldsMap = notValidFieldsMap;
    }

    public List<SchemeParameter> getParameters() {
        return mParameters;
    }

    public Map<String, String> getNotValidFieldsMap() {
        return mNotValidFieldsMap;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mParameters", mParameters)
                .add("mNotValidFieldsMap", mNotValidFieldsMap)
                .toString();
    }


}
