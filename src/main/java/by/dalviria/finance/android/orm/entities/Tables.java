/*
 * Holds table names as string constants, so queries and table declarations can share one spelling
 * of each name.
 */
package by.dalviria.finance.android.orm.entities;

public final class Tables {

    public final static String SYNC = "sync";
    
    public final static String DATES = "dates";

    public final static String BEST_RATES = "best_rates";

    public final static String RATES_ARCHIVE = "rates_archive";

    public final static String CURRENCIES = "currencies";

    public final static String INTEGERS = "integers";

    public final static String CURRENCIES_STATUS = "currency_status";
}
