/*
 * Runs the widget's first update against a server address where nothing answers, with the currency
 * table emptied. It then checks the view the widget ends up with: the missing-connection text in
 * the updated field, the refresh button shown and no rate rows. The server property is swapped for
 * the whole class before any test and put back after all of them.
 */
package by.dalviria.shared.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.sql.SQLException;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.rates.core.R;

/**
 * The widget added with nothing cached and no server to reach: its error path.
 */
@RunWith(RobolectricTestRunner.class)
public class RatesWidgetOfflineTest {
    /**
     * The property's value before this class ran, or null if it was not set.
     */
    private static String sServer;

    @BeforeClass
    public static void noServer() {
        // A port nobody listens on; the application reads the setting when Robolectric creates it.
        sServer = System.getProperty(Config.SERVER_PROPERTY);
        System.setProperty(Config.SERVER_PROPERTY, "http://127.0.0.1:9");
    }

    @AfterClass
    public static void restoreServer() {
        // System.setProperty rejects a null value, so an absent property is restored by clearing
        // it.
        if (sServer == null) {
            System.clearProperty(Config.SERVER_PROPERTY);
        } else {
            System.setProperty(Config.SERVER_PROPERTY, sServer);
        }
    }

    @Test
    public void widgetWithoutConnectionSaysSo() throws SQLException {
        final Application app = RuntimeEnvironment.getApplication();
        // No widget currencies cached, as on a fresh install (the database helper outlives an
        // application under Robolectric, so earlier tests may have left some).
        ((FinanceTutBy) app).getDatabaseHelper().getCurrencyDao().deleteBuilder().delete();
        final ShadowAppWidgetManager host = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        final ComponentName provider = new ComponentName(app, CourceAppWidgetProvider.class);
        // Binding id 5 to the provider gives the update broadcast a widget to draw.
        host.bindAppWidgetId(5, provider);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{5}));

        final String missing = app.getString(R.string.missing_connection);
        // The failed load ends asynchronously, so the test polls for up to 30 seconds until the
        // view exists and its updated field holds the missing-connection text.
        AppDriver.waitFor("the missing-connection text", () -> host.getViewFor(5) != null
                && missing.contentEquals(((TextView) host.getViewFor(5).findViewById(R.id.updated)).getText()), 30000);
        assertEquals(View.VISIBLE, host.getViewFor(5).findViewById(R.id.refresh).getVisibility());
        assertEquals(0, ((ViewGroup) host.getViewFor(5).findViewById(R.id.rates)).getChildCount());
    }
}
