/*
 * Hands out the WidgetBackground settings used to style widgets.
 */
package by.dalviria.rates.widget;

public interface WidgetConfigProvider {
    WidgetBackground getWidgetConfig();
}
