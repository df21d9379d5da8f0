package by.dalviria.finance.android.ui.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class Locales {

    /**
     * The locale the resources of the context are shown in: the first of the user's list from
     * API 24 on, the single configured locale before.
     */
    @SuppressWarnings("deprecation")
    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
