/*
 * Applies a text appearance style to a TextView, using the API 23 method when available and the
 * older overload that takes a context otherwise.
 */
package by.dalviria.finance.android.ui.utils;

import android.os.Build;
import android.widget.TextView;

public class SupportUtils {

    @SuppressWarnings("deprecation")
    public static void setTextAppearance(TextView view, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(resId);
        } else {
            view.setTextAppearance(view.getContext(), resId);
        }
    }
}
