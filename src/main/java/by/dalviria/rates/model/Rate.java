/*
 * Immutable holder of one rate's title, code, source, and buy and sell values.
 */
package by.dalviria.rates.model;

import by.dalviria.shared.util.ObjectUtils;

public class Rate {
    private final String title;
    private final String code;
    private final String source;
    private final RateValue buyRates;
    private final RateValue sellRates;

    public Rate(String title, String code, String source, RateValue buyRates, RateValue sellRates) {
        this.title = title;
        this.code = code;
        this.source = source;
        this.buyRates = buyRates;
        this.sellRates = sellRates;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public RateValue getBuyRates() {
        return buyRates;
    }

    public RateValue getSellRates() {
        return sellRates;
    }

    @Override
    public String toString() {
        return title + " [" + buyRates + ", " + sellRates + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        Rate other = (Rate) o;

        return ObjectUtils.areEqual(title, other.title)
                && ObjectUtils.areEqual(code, other.code)
                && ObjectUtils.areEqual(buyRates, other.buyRates)
                && ObjectUtils.areEqual(sellRates, other.sellRates);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
