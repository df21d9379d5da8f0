/*
 * Builds the RemoteViews for a rates home-screen widget, implementing the showLoading, renderRates
 * and buildViews hooks of RatesWidgetProvider. The layout follows the current theme and, when the
 * application implements WidgetConfigProvider, that provider's background alpha. buildViews
 * attaches per-widget refresh, settings, main-click and close broadcasts aimed back at this same
 * class. renderRates fills the rates container three rates per row and sets either an update time
 * or a missing-connection text.
 */
package by.dalviria.shared.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import by.dalviria.rates.core.R;
import by.dalviria.rates.model.Rate;
import by.dalviria.rates.widget.WidgetBackground;
import by.dalviria.rates.widget.WidgetConfigProvider;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.storage.SerializedPreference;
import by.dalviria.shared.util.AlphaConverter;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.DateUtils;

import java.util.Date;
import java.util.List;

public class CourceAppWidgetProvider extends RatesWidgetProvider {

    @Override
    protected void showLoading(Context context, int[] appWidgetIds) {
        // One RemoteViews is shared by all widgets here: the spinner is shown and the refresh
        // button hidden.
        RemoteViews remoteViews = buildRemoteViews(context);

        remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.refresh, View.INVISIBLE);

        for (int widgetId : appWidgetIds) {
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
        }
    }

    @Override
    protected void renderRates(Context context, int[] appWidgetIds, List<Rate> rates) {
        for (int widgetId : appWidgetIds) {
            // Built per widget, since the hint flag and the PendingIntent request codes depend on
            // the widget id.
            RemoteViews remoteViews = buildViews(context, widgetId);

            String updatedTimeText;
            // With no rates, the rates container is left as built and only the update line
            // switches to the missing-connection text.
            if (CollectionUtils.isEmpty(rates)) {
                updatedTimeText = context.getString(R.string.missing_connection);
            } else {
                Date date = new Date();
                updatedTimeText = DateUtils.formatWithPatternRes(context, R.string.widget_time, date.getTime());

                RemoteViews rowRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_rates_row);
                // Cleared first so that only the rows built below end up in the rates container.
                remoteViews.removeAllViews(R.id.rates);

                // Any theme other than DARK, including null, uses the light rate cell.
                int rateLayout = getCurrentTheme(context) == BackgroundType.DARK
                        ? R.layout.widget_view_rate_small
                        : R.layout.widget_view_rate_small_light;

                // Rates are laid out three per row
                int count = 0;
                // count is the cell number within the current row. The fourth rate flushes the
                // full row and starts a new one at 1, so 7 rates give rows of 3, 3 and 1.
                for (Rate rate : rates) {
                    count++;
                    if (count == 4) {
                        remoteViews.addView(R.id.rates, rowRemoteViews);
                        rowRemoteViews = new RemoteViews(context.getPackageName(),
                                R.layout.widget_rates_row);
                        count = 1;
                    }

                    RemoteViews rateRemoteViews = new RemoteViews(context.getPackageName(), rateLayout);
                    bindRateRow(rate.getTitle(), rate.getSource(), rate.getBuyRates(), rateRemoteViews);

                    rowRemoteViews.addView(R.id.parent, rateRemoteViews);
                }

                // After a non-empty loop, count is 1 to 3, so the last row, full or partial, is
                // added here. For 6 rates count ends at 3 and the second row is added.
                if (count <= 3) {
                    remoteViews.addView(R.id.rates, rowRemoteViews);
                }
            }

            remoteViews.setTextViewText(R.id.updated, updatedTimeText);

            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
        }
    }

    @Override
    protected RemoteViews buildViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = buildRemoteViews(context);

        // Stored per widget under hint_visibility_ plus the id, defaulting to true, so a new
        // widget shows the resize hint.
        boolean hintVisibility = new SerializedPreference<>(TutApplication.getInstance(),
                "hint_visibility_" + appWidgetId, true).get();

        remoteViews.setViewVisibility(R.id.resize_hint_parent, hintVisibility ? View.VISIBLE : View.GONE);
        if (hintVisibility) {
            // Posts to the calling thread's Looper. Every buildViews call while the hint is
            // visible queues another scheduleRefresh call 30 seconds later.
            new Handler().postDelayed(() -> scheduleRefresh(appWidgetId), 30000);
        }

        // Resets the loading state that showLoading sets.
        remoteViews.setViewVisibility(R.id.progressBar, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.refresh, View.VISIBLE);

        setRefreshIntent(remoteViews, appWidgetId, context);
        setSettingsIntent(remoteViews, appWidgetId, context);
        setMainClickIntent(remoteViews, appWidgetId, context);
        setCloseIntent(remoteViews, appWidgetId, context);

        return remoteViews;
    }

    private void scheduleRefresh(int appWidgetId) {
        sendHideHint(appWidgetId);
    }

    private RemoteViews buildRemoteViews(Context context) {
        BackgroundType theme = getCurrentTheme(context);

        RemoteViews remoteViews;
        // Without a theme, the dark layout is used and the settings button is hidden.
        if (theme != null) {
            if (theme == BackgroundType.DARK) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_rates_simple);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_rates_simple_light);
            }

            // Background transparency applies only when the application implements
            // WidgetConfigProvider, with 56 passed as the default.
            if (context.getApplicationContext() instanceof WidgetConfigProvider) {
                WidgetConfigProvider configProvider = (WidgetConfigProvider) context.getApplicationContext();
                WidgetBackground widgetConfig = configProvider.getWidgetConfig();

                // ImageView exposes setImageAlpha from API 16; older versions get setAlpha
                // instead.
                if (Build.VERSION.SDK_INT >= 16) {
                    remoteViews.setInt(R.id.widget_background, "setImageAlpha", AlphaConverter.toAlpha(widgetConfig.getWidgetBackgroundTransparency(56)));
                } else {
                    remoteViews.setInt(R.id.widget_background, "setAlpha", AlphaConverter.toAlpha(widgetConfig.getWidgetBackgroundTransparency(56)));
                }
            }
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_rates_simple);
            remoteViews.setViewVisibility(R.id.settings, View.GONE);
        }
        return remoteViews;
    }

    private void setRefreshIntent(RemoteViews remoteViews, int appWidgetId, Context context) {
        Intent active = new Intent(context, getClass());
        active.setAction("CourseActionReceiverWidget");
        active.putExtra("IDmyCour", appWidgetId);
        // Using the widget id as request code keeps one PendingIntent per widget. Intent extras
        // are not compared, so with a single code all widgets would share the last id.
        // FLAG_UPDATE_CURRENT refreshes the extra.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
                appWidgetId, active, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.refresh_parent, actionPendingIntent);
    }

    private void setSettingsIntent(RemoteViews remoteViews, int appWidgetId, Context context) {
        Intent settings = new Intent(context, getClass());
        // The settings and main-click broadcasts carry no widget id extra; only their request code
        // differs per widget.
        settings.setAction("by.dalviria.shared.widget.CourseActionReceiverWidgetSettings");
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
                appWidgetId, settings, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.settings_parent, actionPendingIntent);
    }

    private void setMainClickIntent(RemoteViews remoteViews, int appWidgetId, Context context) {
        Intent settings = new Intent(context, getClass());
        settings.setAction("CourseActionReceiverWidgetMainClick");
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
                appWidgetId, settings, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_courses, actionPendingIntent);
    }

    private void setCloseIntent(RemoteViews remoteViews, int appWidgetId, Context context) {
        // Tapping close broadcasts hide_hint.action to this class, carrying the widget id.
        Intent hideHintIntent = new Intent(context.getApplicationContext(), getClass());
        hideHintIntent.setAction("hide_hint.action");
        hideHintIntent.putExtra("IDmyCour", appWidgetId);
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
                appWidgetId, hideHintIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.close, actionPendingIntent);
    }

    @Override
    protected String getWidgetName() {
        return "widjet_kurs";
    }
}
