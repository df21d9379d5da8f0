/*
 * Defines the two kinds of branch, each with a string resource for its tab title, and maps stored
 * text keys back to a constant.
 */
package by.dalviria.finance.android.ui.fragments.places;

import android.text.TextUtils;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;

import java.io.Serializable;

public enum BranchType implements Serializable {
    /**
     * This is the only constant that overrides toString, so its key is "exchanger". DEPARTMENT
     * keeps its enum name "DEPARTMENT" as its key.
     */
    EXCHANGER(R.string.tab_title_exchangers) {
        @Override
        public String toString() {
            return "exchanger";
        }
    },
    DEPARTMENT(R.string.tab_title_banks);

    private final int mTitleId;

    BranchType(int titleId) {
        mTitleId = titleId;
    }

    public String key() {
        return toString();
    }

    public String title() {
        return FinanceTutBy.getInstance().getString(mTitleId);
    }

    /**
     * An exact key match wins. Any other non-empty text, such as "bank", falls back to DEPARTMENT.
     * Null or "" returns null.
     */
    public static BranchType fromString(final String key) {
        for (BranchType branchType : values()) {
            if (branchType.key().equals(key))
                return branchType;
        }
        if(!TextUtils.isEmpty(key)) {
            return DEPARTMENT;
        }
        return null;
    }
}
