/*
 * Holds archived rates for one currency, with a display color, grouped by an integer rate type.
 * The nested Builder collects rates one at a time, and build hands its map to the new instance.
 * DB_CREATOR holds the schema statement for a rates_archive table.
 */
package by.dalviria.finance.android.data.dto;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class RatesArchive {

    public static class Builder {
        private String mCurrency;
        private String mColor;
        /**
         * Keyed by rate type; each key maps to its rates in the order they were added.
         */
        private final SparseArray<List<ArchiveRate>> mRates = new SparseArray<>();

        public Builder setCurrency(String currency) {
            mCurrency = currency;
            return this;
        }

        public Builder setColor(String color) {
            mColor = color;
            return this;
        }

        public Builder addRate(int type, ArchiveRate rate) {
            List<ArchiveRate> rates = mRates.get(type);
            // The first rate of a type creates its list; put then stores it, which changes nothing
            // when the list already existed.
            if (rates == null) {
                rates = new ArrayList<>();
            }
            rates.add(rate);
            mRates.put(type, rates);
            return this;
        }

        /**
         * The same SparseArray is passed on, so later addRate calls on this builder also change
         * archives it already built.
         */
        public RatesArchive build() {
            return new RatesArchive(mCurrency, mColor, mRates);
        }
    }

    public static final String[] DB_CREATOR = {
            "CREATE TABLE IF NOT EXISTS rates_archive (_id INTEGER PRIMARY KEY AUTOINCREMENT, currency INTEGER, color TEXT, date INTEGER, rate DOUBLE PRECISION);"
    };

    private final String mCurrency;
    private final String mColor;
    private final SparseArray<List<ArchiveRate>> mRates;

    public RatesArchive(String currency, String color, SparseArray<List<ArchiveRate>> rates) {
        mCurrency = currency;
        mColor = color;
        mRates = rates;
    }

    /**
     * Returns null when no rate of that type was added.
     */
    public List<ArchiveRate> getRates(int type) {
        return mRates.get(type);
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getColor() {
        return mColor;
    }
}
