/*
 * Supplies per-currency update text, an enabled flag and conversion; the adapter treats a -1
 * conversion as unavailable.
 */
package by.dalviria.finance.android.ui.fragments.converter;

import by.dalviria.finance.android.orm.entities.Currency;

public interface Converter {
    String getUpdatedTimeInfo(Currency currency);

    boolean isEnabled(Currency currency);

    double convert(Currency source, Currency destination, double value);
}
