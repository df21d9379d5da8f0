/*
 * Fixed integers for the first ad position and the ad period.
 */
package by.dalviria.finance.android.core.app;

public class AdConfig {
    public static final int FIRST_AD_POSITION = 3;
    public static final int ADS_PERIOD = 20;
}
