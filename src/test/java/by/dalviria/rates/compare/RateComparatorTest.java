/*
 * Pins RateComparator.isPreferredRate on pairs of RateValue built from a date, a rate and a third
 * number. The NB rate is preferred when the exchange rate is zero, or when it is newer and equal.
 * It is not preferred when the rates differ, or when it is not strictly newer.
 */
package by.dalviria.rates.compare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import by.dalviria.rates.model.RateValue;

@RunWith(RobolectricTestRunner.class)
public class RateComparatorTest {
    /**
     * A fixed instant, so results never depend on the clock. TUESDAY is 24 × 60 × 60 × 1000 =
     * 86,400,000 ms after it.
     */
    private static final Date MONDAY = new Date(1_700_000_000_000L);
    private static final Date TUESDAY = new Date(MONDAY.getTime() + 24 * 60 * 60 * 1000L);

    /** The exchange rate comes first, the NB rate second: true means the NB rate is shown. */
    @Test
    public void theNbRateIsShownWithoutAnExchangeRateOrWhenItIsNewerAndTheSame() {
        // An exchange rate of 0 loses even though it is a day newer than the NB rate.
        assertTrue(RateComparator.isPreferredRate(new RateValue(TUESDAY, 0, 0), new RateValue(MONDAY, 3.25, 0)));
        // Equal rates with the NB one newer: preferred, even though the third values differ (0
        // against 0.01).
        assertTrue(RateComparator.isPreferredRate(new RateValue(MONDAY, 3.25, 0), new RateValue(TUESDAY, 3.25, 0.01)));

        // Rates differ by 0.01 here, so the NB rate is not preferred despite being newer.
        assertFalse(RateComparator.isPreferredRate(new RateValue(MONDAY, 3.26, 0), new RateValue(TUESDAY, 3.25, 0)));
        assertFalse(RateComparator.isPreferredRate(new RateValue(TUESDAY, 3.25, 0), new RateValue(MONDAY, 3.25, 0)));
        // On the same date, equal rates do not prefer the NB rate, so newer means strictly newer.
        assertFalse(RateComparator.isPreferredRate(new RateValue(MONDAY, 3.25, 0), new RateValue(MONDAY, 3.25, 0)));
    }
}
