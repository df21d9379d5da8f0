package by.dalviria.finance.android.ui.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Formatters {

    /**
     * Amounts of the converter: "," before the fraction and spaces between groups of three, e.g.
     * 1234567.5 gives "1 234 567,5". Up to three fraction digits, as many as the converter lets the
     * user type, so an amount taken over as input keeps its integer part. parse reads the same
     * form back, with or without the spaces.
     */
    public static DecimalFormat createConverterFormatter() {
        DecimalFormat format = new DecimalFormat("#,##0.###");
        format.setRoundingMode(RoundingMode.HALF_UP);
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator(' ');
        format.setDecimalFormatSymbols(symbols);
        return format;
    }

    /**
     * Whole numbers of number fields, with spaces between groups of three: 12345 gives "12 345".
     */
    public static DecimalFormat createNumberClassFormatter() {
        DecimalFormat format = new DecimalFormat("#,##0");
        format.setParseIntegerOnly(true);
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        format.setDecimalFormatSymbols(symbols);
        return format;
    }
}
