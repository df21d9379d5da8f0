/*
 * Holds the JSON field names shared by the converters in this package, in one package-private
 * place, so the converters agree on spelling.
 */
package by.dalviria.finance.android.core.json;

final class Keys {

    static final String TYPE = "type";

    static final String KEY = "key";
    static final String TITLE = "title";
    static final String SHORT_TITLE = "short_title";
    static final String FULL_TITLE = "full_title";
    static final String IS_REQUIRED = "is_required";
    static final String PARENT_KEY = "parent_key";
    static final String ADDITIONAL_KEY = "key_add";
    static final String INPUT_TYPE = "input_type";
    static final String VALUES = "values";

    /**
     * These names are read from credit-application replies and from their result entries.
     */
    static final String TOTAL_STATUS = "total_status";
    static final String BANK_TITLE = "bank_title";
    static final String DESCRIPTION = "description";
    static final String IS_SUCCESS = "is_success";
    static final String RESULT = "result";
    static final String HINT = "hint";

    /**
     * When this key is present, CreditApplicationResponseDeserializer switches to its field-map
     * branch.
     */
    static final String NOT_VALID_FIELDS = "not_valid";

    static final String DETAIL = "detail";
}
