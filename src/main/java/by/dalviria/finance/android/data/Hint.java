/*
 * Lists two hints, each pairing a message string resource with a layout resource and a string key.
 * Both use the same layout.
 */
package by.dalviria.finance.android.data;

import by.dalviria.finance.android.R;

public enum Hint {
    BEST_RATES_ONLY_OPEN_BANKS(
            R.string.hint_bank_best_rates,
            R.layout.view_hint,
            "hint_bank_best_rates"
    ),
    BEST_RATES_ONLY_OPEN_BRANCH(
            R.string.hint_branch_best_rates,
            R.layout.view_hint,
            "hint_branch_best_rates"
    );

    private final int mHintMessageResource;
    private final int mLayoutResource;
    /**
     * Each key has the same text as the name of its message string resource.
     */
    private final String mKey;

    private Hint(int hintMessageResource, int layoutResource, String key) {
        this.mHintMessageResource = hintMessageResource;
        this.mLayoutResource = layoutResource;
        this.mKey = key;
    }

    public int getHintMessageResource() {
        return mHintMessageResource;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Returns the layout resource even though it has the field's name rather than a getter name.
     */
    public int mLayoutResource() {
        return mLayoutResource;
    }
}
