/*
 * Turns prices into display text using currency-specific formats that group thousands with spaces.
 * BYR uses whole numbers with up to two decimals, while BYN always shows four decimals. The signed
 * variants add a "+" before positive values. Both entry points divide by an optional divider and
 * return an empty string for zero and for the marker value.
 */
package by.dalviria.shared.util;

import android.support.v4.util.Pair;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Map;

public class PriceFormatter {

    private static Format defaultFormat = new DecimalFormat("#.##");

    /**
     * Formats are shared statics keyed by currency code. BYR ("0.##") turns 1234567 into "1 234
     * 567", while BYN ("0.0000") turns 12.5 into "12.5000", using the default locale's decimal
     * separator.
     */
    private static final Map<String, DecimalFormat> currencyFormats = Maps.toMap(
            new Pair<>("BYR", createIntegerFormat()),
            new Pair<>("BYN", createDecimalFormat()));

    /**
     * Fresh instances are created here because withPositivePrefix changes the format it is given;
     * reusing the unsigned ones would put "+" into them too.
     */
    private static final Map<String, DecimalFormat> signedCurrencyFormats = Maps.toMap(
            new Pair<>("BYR", withPositivePrefix(createIntegerFormat())),
            new Pair<>("BYN", withPositivePrefix(createDecimalFormat())));

    public static String format(double price, String currency) {
        return format(price, currency, 1);
    }

    public static String format(double price, String currency, float divider) {
        // zero and the 9.999999999E9 marker are shown as an empty string
        if (Double.compare(price, 0.0) == 0 || Double.compare(price, 9.999999999E9) == 0) {
            return "";
        }
        // The price is divided before formatting; for example, 150000 BYR with divider 100 formats
        // as "1 500".
        return formatFor(currency).format(price / divider);
    }

    private static DecimalFormat formatFor(String currency) {
        if (currencyFormats.containsKey(currency)) {
            return currencyFormats.get(currency);
        }
        // Any other currency code, including null, falls back to the BYR format.
        return currencyFormats.get("BYR");
    }

    public static String formatWithSign(double value, String currency) {
        return formatWithSign(value, currency, 1.0f);
    }

    public static String formatWithSign(double value, String currency, float divider) {
        if (Double.compare(value, 0.0) == 0 || Double.compare(value, 9.999999999E9) == 0) {
            return "";
        }
        // There is no fallback here, so only "BYR" and "BYN" have a format in this map.
        DecimalFormat currencyFormat = signedCurrencyFormats.get(currency);
        return currencyFormat.format(value / divider);
    }

    private static DecimalFormat withPositivePrefix(DecimalFormat format){
        // Only positives change, so 5 gives "+5"; negatives keep the default "-" prefix.
        format.setPositivePrefix("+");
        return format;
    }

    private static DecimalFormat createIntegerFormat() {
        DecimalFormat format = new DecimalFormat("0.##");
        format.setGroupingSize(3);
        format.setGroupingUsed(true);
        DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        format.setDecimalFormatSymbols(dfs);
        return format;
    }

    private static DecimalFormat createDecimalFormat() {
        DecimalFormat format = new DecimalFormat("0.0000");
        format.setGroupingSize(3);
        format.setGroupingUsed(true);
        DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        format.setDecimalFormatSymbols(dfs);
        return format;
    }
}
