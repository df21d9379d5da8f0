/*
 * Maps the sign of a rate change to an arrow drawable: up for positive, down for negative.
 */
package by.dalviria.rates.model;

import by.dalviria.rates.core.R;

public enum Trend {
    INCREASING(R.drawable.arrow_green_up), DECREASING(R.drawable.arrow_red_down);

    public static int iconForChange(double i) {
        if (i < 0) {
            return DECREASING.iconRes;
        } else if (i > 0) {
            return INCREASING.iconRes;
        }
        // Zero returns resource id 0, and so does NaN, since both comparisons fail for it.
        return 0;
    }

    private final int iconRes;

    Trend(int iconRes) {
        this.iconRes = iconRes;
    }
}
