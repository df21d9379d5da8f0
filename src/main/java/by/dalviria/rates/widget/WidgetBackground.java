/*
 * Gives a widget background type name and a transparency with a caller-supplied fallback.
 */
package by.dalviria.rates.widget;

public interface WidgetBackground {
    String getWidgetBackgroundType();
    int getWidgetBackgroundTransparency(int defaultAlpha);
}
