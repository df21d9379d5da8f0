/*
 * Tests the widget background setting end to end. The test binds a widget id to the rates widget
 * provider, then walks Settings, widget settings and background. It checks the preview, the update
 * broadcasts sent to both widget providers, the placed widget's text colour and background alpha,
 * and that the choice is shown again when the screen reopens. The widget is bound before settings
 * are opened, so the later update broadcast has a placed widget to redraw and
 * host.getViewFor(WIDGET_ID) has a view to return.
 */
package by.dalviria.finance.android.ui.fragments.settings.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.settings.SettingsFragment;
import by.dalviria.finance.android.ui.fragments.settings.widget.background.WidgetBackgroundFragment;
import by.dalviria.shared.widget.CourceAppWidgetProvider;
import by.dalviria.shared.widget.ExtendedRatesWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {
    /**
     * The id under which the test binds its widget. The widget's view is later fetched by it.
     */
    private static final int WIDGET_ID = 3;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Test
    public void backgroundChoiceIsKeptAndTheWidgetsFollowIt() {
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);
        final ShadowAppWidgetManager host = Shadows.shadowOf(AppWidgetManager.getInstance(activity));
        // Registers a widget in the shadow manager for the rates widget provider, much as a
        // launcher would place one.
        host.bindAppWidgetId(WIDGET_ID, new ComponentName(activity, CourceAppWidgetProvider.class));

        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_settings));
        AppDriver.waitFor("settings", () -> AppDriver.shownScreen(activity) instanceof SettingsFragment, 20000);
        AppDriver.shownScreen(activity).getView().findViewById(R.id.widget_settings).performClick();
        AppDriver.waitFor("widget settings", () -> AppDriver.shownScreen(activity) instanceof WidgetSettingsFragment, 20000);
        AppDriver.shownScreen(activity).getView().findViewById(R.id.background).performClick();
        AppDriver.waitFor("widget background", () -> AppDriver.shownScreen(activity) instanceof WidgetBackgroundFragment, 20000);
        final View screen = AppDriver.shownScreen(activity).getView();
        final View dark = screen.findViewById(R.id.preview);
        final View light = screen.findViewById(R.id.preview_light);

        // The preview shows the first three cached best rates, on the dark background at first.
        AppDriver.waitFor("the preview's rates", () -> AppDriver.texts(dark).contains("RUB"), 20000);
        // Texts inside the preview's rates area only: codes, rates and any change texts.
        final List<String> rates = AppDriver.texts(dark.findViewById(R.id.rates));
        // (a currency whose rate did not change shows no change text)
        assertEquals(java.util.Arrays.asList("USD", "EUR", "RUB"), rates.stream()
                .filter(text -> text.matches("[A-Z]{3}")).collect(java.util.stream.Collectors.toList()));
        assertEquals(View.VISIBLE, dark.getVisibility());

        // Cleared so that only broadcasts caused by the choice below are counted.
        Shadows.shadowOf(activity.getApplication()).clearBroadcastIntents();
        final RecyclerView types = screen.findViewById(R.id.types);
        // Clicks every row showing the light background's title. The loop has no break.
        for (int i = 0; i < types.getChildCount(); i++) {
            if (AppDriver.texts(types.getChildAt(i)).contains(activity.getString(R.string.widget_background_light))) {
                types.getChildAt(i).performClick();
            }
        }
        ((SeekBar) screen.findViewById(R.id.alpha_seek_bar)).setProgress(20);
        // Choosing light swaps the previews: the dark one is hidden with GONE and the light one is
        // shown.
        assertEquals(View.GONE, dark.getVisibility());
        assertEquals(View.VISIBLE, light.getVisibility());
        assertEquals(51, ((ImageView) light.findViewById(R.id.widget_background)).getImageAlpha());

        // Both providers are told; the placed widget draws itself light, at the chosen transparency.
        final List<String> told = new ArrayList<>();
        // Collects the target class of every APPWIDGET_UPDATE broadcast sent since the clear.
        for (Intent intent : Shadows.shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                told.add(intent.getComponent().getClassName());
            }
        }
        assertTrue(told.contains(CourceAppWidgetProvider.class.getName()));
        assertTrue(told.contains(ExtendedRatesWidgetProvider.class.getName()));
        // Waits until the bound widget has a view and its texts include a rate line.
        AppDriver.waitFor("the widget's rates", () -> host.getViewFor(WIDGET_ID) != null
                && AppDriver.texts(host.getViewFor(WIDGET_ID)).contains("1 USD"), 20000);
        final View widget = host.getViewFor(WIDGET_ID);
        // The updated-time text must take the colour the test expects for the light background.
        assertEquals(Color.parseColor("#212121"), ((TextView) widget.findViewById(R.id.updated)).getCurrentTextColor());
        assertEquals(51, ((ImageView) widget.findViewById(R.id.widget_background)).getImageAlpha());

        // The choice is kept: the screen shows it when opened again.
        activity.onBackPressed();
        // Back returns to the widget settings fragment.
        AppDriver.waitFor("widget settings", () -> AppDriver.shownScreen(activity) instanceof WidgetSettingsFragment, 20000);
        AppDriver.shownScreen(activity).getView().findViewById(R.id.background).performClick();
        // A fresh view is required, not the old screen's, so the checks below read state that the
        // reopened screen loaded.
        AppDriver.waitFor("widget background", () -> AppDriver.shownScreen(activity) instanceof WidgetBackgroundFragment
                && AppDriver.shownScreen(activity).getView() != screen, 20000);
        final View again = AppDriver.shownScreen(activity).getView();
        assertEquals(View.VISIBLE, again.findViewById(R.id.preview_light).getVisibility());
        // The seek bar shows the saved progress of 20, not the value shown at first.
        assertEquals(20, ((SeekBar) again.findViewById(R.id.alpha_seek_bar)).getProgress());
    }
}
