package by.dalviria.rates.model;

import by.dalviria.shared.util.ObjectUtils;

import java.util.Date;

/**
 * One rate: its value, the change against the previous one and the date it applies to.
 */
public class RateValue {
    private final Date date;
    private final double value;
    private final double change;

    public RateValue(Date date, double value, double change) {
        this.date = date;
        this.value = value;
        this.change = change;
    }

    public Date getDate() {
        return date;
    }

    public double getValue() {
        return value;
    }

    public double getChange() {
        return change;
    }

    /**
     * Covers every field that equals compares, since Rate hashes its toString text.
     */
    @Override
    public String toString() {
        return value + " (" + change + ") " + date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        RateValue other = (RateValue) o;

        return ObjectUtils.areEqual(date, other.date)
                && Double.compare(value, other.value) == 0
                && Double.compare(change, other.change) == 0;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
