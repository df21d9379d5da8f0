/*
 * Checked exception that carries a map of fields reported as not valid, alongside the usual
 * message or cause. Each constructor stores the map as given, and getNotValidFields returns it.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

import java.util.Map;

public class SchemeParameterRequestException extends Exception {

    private final Map<String, String> mNotValidFields;

    public SchemeParameterRequestException(final Map<String, String> notValidFields) {
        mNotValidFields = notValidFields;
    }

    public SchemeParameterRequestException(Throwable cause, final Map<String, String> notValidFields) {
        super(cause);
        mNotValidFields = notValidFields;
    }

    public SchemeParameterRequestException(String message, final Map<String, String> notValidFields) {
        super(message);
        mNotValidFields = notValidFields;
    }

    public Map<String, String> getNotValidFields() {
        return mNotValidFields;
    }
}
