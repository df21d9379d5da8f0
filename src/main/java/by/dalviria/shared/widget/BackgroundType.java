package by.dalviria.shared.widget;

import by.dalviria.rates.core.R;

/**
 * Background of the home-screen rates widget. The type name is what Config stores; the theme name
 * labels the choice in tracking.
 */
public enum BackgroundType {
    DARK("dark", "dark", R.string.widget_background_dark),
    LIGHT("light", "light", R.string.widget_background_light);

    private final String typeName;
    private final String themeName;
    private final int titleRes;

    BackgroundType(String typeName, String themeName, int titleRes) {
        this.typeName = typeName;
        this.themeName = themeName;
        this.titleRes = titleRes;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
