package by.dalviria.shared.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import by.dalviria.rates.RatesProvider;
import by.dalviria.rates.core.R;
import by.dalviria.rates.model.Rate;
import by.dalviria.rates.model.RateValue;
import by.dalviria.rates.model.Trend;
import by.dalviria.rates.widget.WidgetConfigProvider;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.storage.SerializedPreference;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.IntentFactory;
import by.dalviria.shared.util.PriceFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * Home-screen widget that shows the rates the application supplies as a RatesProvider. Subclasses
 * draw the loading state, the rates and the widget's views; this class answers the widget's
 * buttons and the update broadcasts.
 */
public abstract class RatesWidgetProvider extends AppWidgetProvider {

    /**
     * The actions and the widget id extra of the intents that subclasses put on the widget's
     * buttons.
     */
    private static final String ACTION_REFRESH = "CourseActionReceiverWidget";
    private static final String ACTION_SETTINGS = "by.dalviria.shared.widget.CourseActionReceiverWidgetSettings";
    private static final String ACTION_MAIN_CLICK = "CourseActionReceiverWidgetMainClick";
    private static final String ACTION_HIDE_HINT = "hide_hint.action";
    private static final String EXTRA_WIDGET_ID = "IDmyCour";

    /**
     * Read by the app's navigation screen, which then opens the widget settings.
     */
    private static final String EXTRA_WIDGET_ACTION = "widget_action.key";
    private static final String WIDGET_ACTION_SETTINGS = "settings";

    protected abstract void showLoading(Context context, int[] appWidgetIds);

    /**
     * rates is empty when none could be loaded.
     */
    protected abstract void renderRates(Context context, int[] appWidgetIds, List<Rate> rates);

    protected abstract RemoteViews buildViews(Context context, int appWidgetId);

    protected abstract String getWidgetName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ACTION_REFRESH.equals(action)) {
            int[] appWidgetIds = widgetIds(context, intent);
            showLoading(context, appWidgetIds);
            loadRates(context, appWidgetIds, true);
        } else if (ACTION_SETTINGS.equals(action)) {
            context.startActivity(IntentFactory.createLaunchIntent(context, context.getPackageName())
                    .putExtra(EXTRA_WIDGET_ACTION, WIDGET_ACTION_SETTINGS));
        } else if (ACTION_MAIN_CLICK.equals(action)) {
            context.startActivity(IntentFactory.createLaunchIntent(context, context.getPackageName()));
        } else if (ACTION_HIDE_HINT.equals(action)) {
            hideHint(context, intent.getIntExtra(EXTRA_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
                && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            // The settings screens send the update without ids: every placed widget of this
            // provider is meant.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Nothing to draw when no widget of this provider is placed.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        showLoading(context, appWidgetIds);
        loadRates(context, appWidgetIds, false);
    }

    /**
     * Loads off the main thread and draws on it. A failure is logged and drawn as no rates.
     */
    private void loadRates(Context context, final int[] appWidgetIds, boolean forceRefresh) {
        final Context appContext = context.getApplicationContext();
        ((RatesProvider) appContext).getRates(forceRefresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rates -> renderRates(appContext, appWidgetIds, rates),
                        throwable -> {
                            HelperLocator.getHelper(ErrorLogger.class).logException(throwable);
                            renderRates(appContext, appWidgetIds, Collections.emptyList());
                        });
    }

    /**
     * The widget named in the intent, or every placed widget of this provider.
     */
    private int[] widgetIds(Context context, Intent intent) {
        int appWidgetId = intent.getIntExtra(EXTRA_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            return new int[]{appWidgetId};
        }
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
    }

    /**
     * Hides the resize hint of the widget for good and draws the widget again without it.
     */
    private void hideHint(Context context, int appWidgetId) {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }
        new SerializedPreference<>(TutApplication.getInstance(), "hint_visibility_" + appWidgetId, true).set(false);
        onUpdate(context, AppWidgetManager.getInstance(context), new int[]{appWidgetId});
    }

    /**
     * Asks this provider, through a broadcast, to hide the resize hint of the widget.
     */
    protected void sendHideHint(int appWidgetId) {
        Context context = TutApplication.getInstance();
        Intent intent = new Intent(context, getClass());
        intent.setAction(ACTION_HIDE_HINT);
        intent.putExtra(EXTRA_WIDGET_ID, appWidgetId);
        context.sendBroadcast(intent);
    }

    /**
     * The background the user chose in the widget settings, or null when the application supplies
     * no widget config or the stored type is unknown.
     */
    protected BackgroundType getCurrentTheme(Context context) {
        if (context.getApplicationContext() instanceof WidgetConfigProvider) {
            String typeName = ((WidgetConfigProvider) context.getApplicationContext()).getWidgetConfig()
                    .getWidgetBackgroundType();
            for (BackgroundType type : BackgroundType.values()) {
                if (type.getTypeName().equals(typeName)) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Fills one rate view: the title, the value and its change in the source currency, and the
     * trend arrow.
     */
    protected void bindRateRow(String title, String source, RateValue rate, RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.currency_title, title);
        remoteViews.setTextViewText(R.id.currency_rate, PriceFormatter.format(rate.getValue(), source));
        remoteViews.setTextViewText(R.id.currency_delta, PriceFormatter.formatWithSign(rate.getChange(), source));
        remoteViews.setImageViewResource(R.id.currency_arrow, Trend.iconForChange(rate.getChange()));
    }
}
