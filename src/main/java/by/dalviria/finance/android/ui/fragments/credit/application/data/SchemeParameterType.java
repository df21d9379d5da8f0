/*
 * Maps each kind of scheme parameter to a string code and a numeric id, and resolves either one
 * back to its constant by scanning values() in declaration order.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

public enum SchemeParameterType {

    INPUT("input", 1),
    SELECT("select", 2),
    CHECKBOX("checkbox", 3),
    INPUT_AND_SELECT("input_and_select", 4),
    RADIO_BUTTON("radio_button", 5);

    private final String mCode;
    private final int mId;

    SchemeParameterType(String code, int id) {
        mCode = code;
        mId = id;
    }

    public String getCode() {
        return mCode;
    }

    public int getId() {
        return mId;
    }

    /**
     * The match uses equals on each constant's code, so a null code matches nothing; null, or any
     * string outside the five codes such as "text", ends in IllegalArgumentException.
     */
    public static SchemeParameterType byCode(String code) {
        for (SchemeParameterType spt : values()) {
            if (spt.getCode().equals(code)) {
                return spt;
            }
        }
        throw new IllegalArgumentException("unknown argument [" + code + "]");
    }

    public static SchemeParameterType byId(int id) {
        for (SchemeParameterType spt : values()) {
            if (id == spt.getId()) {
                return spt;
            }
        }
        throw new IllegalArgumentException("unknown argument [" + id + "]");
    }
}
