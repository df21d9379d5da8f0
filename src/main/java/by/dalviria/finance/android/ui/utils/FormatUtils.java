/*
 * Turns rates, currency units, timestamps, distances and date periods into display strings. Cross
 * rates and distances use shared DecimalFormat instances created once when the class loads. Dates
 * and times use the locale that Locales gives for the application instance. The current and
 * previous calendar days appear as the today and yesterday strings. Timestamp text fills the
 * updated or actual string resources with a day part and a short time part.
 */
package by.dalviria.finance.android.ui.utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.shared.util.PriceFormatter;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    /**
     * Amount followed by a label, e.g. amount 10 and label X gives "10 X".
     */
    private static final String CURRENCY_DESCRIPTION = "%d %s";

    /**
     * Built once by crossRateFormat during class initialization and shared by all callers.
     */
    private static Format mCrossFormat = crossRateFormat();

    /**
     * Distances at or above 50 000 m are shown as the more_km text instead of a number.
     */
    private static final int MAX_ACCURATE_DISTANCE_METERS = 50 * 1000;
    private static final int METER_IN_KILOMETER = 1000;

    private static Format mDistanceFormat;

    static {
        // At most two fraction digits with trailing zeros dropped, e.g. 3.14159 gives "3.14" and
        // 2.0 gives "2", using the default locale's separator.
        mDistanceFormat = new DecimalFormat("#.##");
    }

    private static Format crossRateFormat() {
        // Up to six fraction digits with no trailing zeros. From API 9 on, ties round half up
        // instead of DecimalFormat's default half-even.
        DecimalFormat format = new DecimalFormat("#.######");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            format.setRoundingMode(RoundingMode.HALF_UP);
        }
        return format;
    }

    public static String formatCrossRate(double crossRate) {
        return mCrossFormat.format(crossRate);
    }

    public static String fullCurrencyDescription(Currency currency) {
        // The number uses the default locale, e.g. amount 10 gives "10 " followed by the
        // currency's plural name.
        return String.format(Locale.getDefault(), CURRENCY_DESCRIPTION, currency.getAmount(), currency.getPlural());
    }

    public static String shortCurrencyDescription(Currency currency) {
        return String.format(Locale.getDefault(), CURRENCY_DESCRIPTION, currency.getAmount(), currency.getPluralShort());
    }

    public static String formatRate(double rate, String currency, float unitCostUsd) {
        // Delegates to PriceFormatter with the rate, currency and unit cost in USD.
        return PriceFormatter.format(rate, currency, unitCostUsd);
    }

    public static String formatUpdateTime(Context context, long registeredAt) {
        // The millisecond timestamp becomes a Date; the updated resource gets the day text first
        // and the short time second.
        return String.format(context.getString(R.string.updated), dateString(context, new Date(registeredAt)), timeString(new Date(registeredAt)));

    }

    public static String formatActualTime(Context context, Date rateRegisteredAt) {
        return String.format(context.getString(R.string.actual), dateString(context, rateRegisteredAt), timeString(rateRegisteredAt));
    }

    /**
     * When actual is true, returns the actual text without styling. Otherwise it returns the
     * outdated text, colored with tut_primary over its whole length, and shows no date.
     */
    public static Spannable formatActualTime(Context context, Date rateRegisteredAt, boolean actual) {
        if (actual) {
            return new SpannableString(String.format(context.getString(R.string.actual), dateString(context, rateRegisteredAt), timeString(rateRegisteredAt)));
        } else {
            Spannable spannable = new SpannableString(context.getString(R.string.outdated));
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tut_primary)), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }

    private static String dateString(Context context, Date date) {
        // Both calendars use the default time zone. Any date that is neither today nor yesterday,
        // past or future, falls through to the MEDIUM date style.
        Calendar now = Calendar.getInstance();
        Calendar another = Calendar.getInstance();
        another.setTime(date);
        if (isSameDay(now, another)) {
            return context.getString(R.string.today);
        }
        // On the first day of a year, add also moves the year back, so the last day of the
        // previous year still matches as yesterday.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(now, another)) {
            return context.getString(R.string.yesterday);
        }
        return formatDate(date, DateFormat.MEDIUM);
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        // Same calendar day only when both the year and the day of year match.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * format is a DateFormat style constant such as MEDIUM or LONG.
     */
    private static String formatDate(Date date, int format) {
        DateFormat dateFormat = DateFormat.getDateInstance(format, Locales.getCurrentLocale(FinanceTutBy.getInstance()));
        return dateFormat.format(date);
    }

    private static String timeString(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locales.getCurrentLocale(FinanceTutBy.getInstance())).format(date);
    }

    /**
     * Zero gives an empty string. Below 1 000 m, whole metres are shown truncated, e.g. 999.9
     * gives 999 plus the meter string. Below 50 000 m, kilometres are shown with up to two
     * decimals, e.g. 1 234 gives "1.23" plus km. Larger values give more_km. Negative values take
     * the metres branch.
     */
    public static String formatDistance(double distanceMeters) {
        Context context = FinanceTutBy.getInstance();
        if (distanceMeters == 0) {
            return "";
        }
        if (distanceMeters < METER_IN_KILOMETER) {
            return (int) distanceMeters + context.getString(R.string.meter);
        }
        if (distanceMeters < MAX_ACCURATE_DISTANCE_METERS) {
            return mDistanceFormat.format(distanceMeters / METER_IN_KILOMETER) + context.getString(R.string.km);
        } else {
            return context.getString(R.string.more_km);
        }
    }

    public static String formatRate(double value, String currency, float unitCostUsd, int mode) {
        // Mode 1 returns the rate unchanged. Any other mode formats it the same way and then
        // replaces each digit with '?', so the length, separators and currency text stay as they
        // are.
        if (mode == 1) {
            return formatRate(value, currency, unitCostUsd);
        }
        // Any other mode hides the digits
        return formatRate(value, currency, unitCostUsd).replaceAll("\\d", "?");
    }

    public static String currencyCodeDescription(Currency currency) {
        // Same amount pattern as the other descriptions, labelled with the currency code.
        return String.format(Locale.getDefault(), CURRENCY_DESCRIPTION, currency.getAmount(), currency.getCode());
    }

    public static String formatPeriod(Pair<Date, Date> period) {
        // Both ends of the period use the LONG date style and fill period_description in first,
        // second order.
        return FinanceTutBy.getInstance().getString(R.string.period_description, formatDate(period.first, DateFormat.LONG), formatDate(period.second, DateFormat.LONG));
    }
}
