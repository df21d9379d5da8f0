/*
 * Two outcomes of a credit application, each tied to a wire code, a string resource for its title
 * and a drawable icon. byCode maps a code to a constant and treats any unknown or null code as
 * FAILED.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

import by.dalviria.finance.android.R;
import by.dalviria.shared.app.TutApplication;

public enum CreditApplicationStatus {

    SUCCESS("success", R.string.get_scheme_parameter_success_status, R.drawable.ic_get_credit),
    FAILED("failed", R.string.get_scheme_parameter_failed_status, R.drawable.ic_warning);

    private final String mCode;

    private final int mTitleRes;

    private final int mIconRes;

    CreditApplicationStatus(String code, int titleRec, int iconRes) {
        mCode = code;
        mTitleRes = titleRec;
        mIconRes = iconRes;
    }

    public String getCode() {
        return mCode;
    }

    public String getTitle() {
        // The title is looked up from the resource id through the application instance on every
        // call, so no text is cached in the enum.
        return TutApplication.getInstance().getString(mTitleRes);
    }

    public int getIconRes() {
        return mIconRes;
    }

    public static CreditApplicationStatus byCode(String code) {
        for (CreditApplicationStatus status : values()) {
            if (status.getCode().equals(code)) {
                return status;
            }
        }
        return FAILED;
    }
}
