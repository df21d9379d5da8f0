package by.dalviria.shared.widget;

/**
 * The second home-screen rates widget. It draws the rates as CourceAppWidgetProvider does; as a
 * receiver of its own it is placed, updated and sized apart from that one.
 */
public class ExtendedRatesWidgetProvider extends CourceAppWidgetProvider {
}
