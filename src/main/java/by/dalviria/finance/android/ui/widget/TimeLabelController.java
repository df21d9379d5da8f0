/*
 * Shows a formatted last-update time in a given text view.
 */
package by.dalviria.finance.android.ui.widget;

import android.widget.TextView;

import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.ui.utils.FormatUtils;

public class TimeLabelController {

    private final TextView mTimeTextView;

    public TimeLabelController(TextView timeTextView) {
        mTimeTextView = timeTextView;
    }

    public void updateTime(long lastUpdateTime) {
        // A time of zero or below leaves the label's current text as it is.
        if (lastUpdateTime > 0)
            mTimeTextView.setText(FormatUtils.formatUpdateTime(FinanceTutBy.getInstance(), lastUpdateTime));
    }
}
