/*
 * Settings screen for the home-screen widget's look: a list picks the background type, a seek bar
 * sets transparency from 0 to 100, and a mock widget previews the result with cached best rates.
 * Both controls write straight to Config and then call updateWidgetPreview. That method shows the
 * dark or light preview, applies the alpha and broadcasts an update to both widget providers. The
 * wallpaper is drawn behind the preview only once READ_EXTERNAL_STORAGE is granted, either at once
 * or later in onRequestPermissionsResult. mConfig comes from onAttach and must be set before
 * onViewCreated and its listeners read it.
 */
package by.dalviria.finance.android.ui.fragments.settings.widget.background;

import android.Manifest;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.db.SQLiteCacheController;
import by.dalviria.finance.android.db.extractors.BestRatesExtractor;
import by.dalviria.finance.android.db.extractors.Extractor;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.rates.model.Trend;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.AlphaConverter;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.DateUtils;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.ObjectUtils;
import by.dalviria.shared.util.PriceFormatter;
import by.dalviria.shared.widget.BackgroundType;
import by.dalviria.shared.widget.CourceAppWidgetProvider;
import by.dalviria.shared.widget.ExtendedRatesWidgetProvider;

import java.util.Arrays;
import java.util.List;

public class WidgetBackgroundFragment extends BaseFragment {

    /**
     * Tags the only permission request this fragment makes, so onRequestPermissionsResult can
     * recognise its answer.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 9;

    private Config mConfig;

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE && grantResults.length > 0) {
            // Only the first result is checked because exactly one permission is requested.
            // getView() may be null if the view was destroyed while the system dialog was open.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && getView() != null) {
                AlphaConverter.applyBackground(getView(), WallpaperManager.getInstance(getActivity()).getDrawable());
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Fetched here so it is ready before onViewCreated builds the controls that read and write
        // it.
        mConfig = HelperLocator.getHelper(Config.class);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing false allows the rationale dialog on this first pass. The runnable runs only if
        // the permission is already granted; otherwise the wallpaper is applied from
        // onRequestPermissionsResult.
        checkReadDataPermission(false, () -> {
            Drawable drawable = WallpaperManager.getInstance(getActivity()).getDrawable();
            AlphaConverter.applyBackground(view, drawable);
        });

        final View preview = view.findViewById(R.id.preview);
        final View previewLight = view.findViewById(R.id.preview_light);

        // Matches the stored type name against each constant's type name. No match yields null,
        // which leaves the list with nothing checked and makes updateWidgetPreview show the light
        // preview.
        final BackgroundType selectedBackgroundType = CollectionUtils.findFirst(Arrays.asList(BackgroundType.values()),
                item -> ObjectUtils.areEqual(item.getTypeName(), mConfig.getWidgetBackgroundType())).orElse(null);

        final RecyclerView ratesList = (RecyclerView) view.findViewById(R.id.types);

        final BackgroundTypeAdapter ratesAdapter = new BackgroundTypeAdapter(BackgroundType.values(), selectedBackgroundType, backgroundType -> {
            mConfig.updateWidgetBackground(backgroundType);
            // Rereads the stored transparency, which the seek bar listener keeps current, so
            // switching type keeps the alpha the user last set.
            updateWidgetPreview(backgroundType, preview, previewLight, mConfig.getWidgetBackgroundTransparency(56));

            // Logs the change under the "options" category with action "edit_widget" and the
            // chosen theme name as the label.
            HelperLocator.getHelper(Tracker.class).trackEvent(screenTrackingName(), new TrackingEvent("options",
                    "edit_widget", backgroundType.getThemeName()));
        });

        ratesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ratesList.setAdapter(ratesAdapter);

        // The same stored value seeds both the seek bar and the first preview render below.
        final int widgetBackgroundTransparency = mConfig.getWidgetBackgroundTransparency(56);

        final SeekBar seekBar = (AppCompatSeekBar) view.findViewById(R.id.alpha_seek_bar);

        final int alpha = 0;
        // alpha is 0, so the progress equals the stored transparency, and the minimum label shows
        // the same 0.
        seekBar.setProgress(widgetBackgroundTransparency + alpha);
        seekBar.setMax(100);

        ((TextView) view.findViewById(R.id.min_value)).setText(String.valueOf(alpha));
        ((TextView) view.findViewById(R.id.max_value)).setText(String.valueOf(100));

        // The listener is attached only after setProgress, so that initial value neither writes
        // Config nor redraws; the explicit call below does the first render. Every later progress
        // change, including each drag step, saves the value and broadcasts widget updates.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress,
                                          final boolean fromUser) {
                mConfig.updateWidgetBackgroundTransparency(progress);
                // Uses the adapter's live selection rather than the value read at start-up, so the
                // preview follows the latest type pick.
                updateWidgetPreview(ratesAdapter.getSelected(), preview, previewLight, progress);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });

        // First render of the preview; like every call to this method, it also sends update
        // broadcasts to the widgets.
        updateWidgetPreview(selectedBackgroundType, preview, previewLight, widgetBackgroundTransparency);

        //noinspection ConstantConditions
        final CacheController cacheController = new SQLiteCacheController(((FinanceTutBy) getActivity().getApplication()).getConfig(),
                ((OrmLiteBaseFragmentActivity) getActivity()).getHelper());
        final Extractor<BestRates> bestRatesExtractor = new BestRatesExtractor(((OrmLiteBaseFragmentActivity) getActivity()).getHelper());

        // Cached rows are turned into BestRates and drawn into both previews; a failure is only
        // printed and leaves the previews without rates.
        cacheController.getBestRates(cursor -> showRates(bestRatesExtractor.extractAll(cursor), preview, previewLight),
                Throwable::printStackTrace);
    }

    /**
     * permissionJustRequested is true only when re-entering from the rationale dialog, so that
     * pass skips the dialog and goes straight to requestPermissions. If the permission is already
     * granted, onAfterCheck runs immediately. If not, the request path never runs it, and
     * onRequestPermissionsResult must do that work instead.
     */
    private void checkReadDataPermission(final boolean permissionJustRequested, final Runnable onAfterCheck) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale( Manifest.permission.READ_EXTERNAL_STORAGE) && !permissionJustRequested) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.explanation_read_external_storage)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            checkReadDataPermission(true, onAfterCheck);
                        }).show();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_READ_EXTERNAL_STORAGE);
            }
        } else {
            onAfterCheck.run();
        }
    }

    /**
     * Fills both the dark and the light preview, so switching type later only toggles visibility
     * and needs no reload.
     */
    private void showRates(final List<BestRates> rates, final View view, final View viewLight) {
        showRate(rates, view, R.layout.widget_view_rate_small);
        showRate(rates, viewLight, R.layout.widget_view_rate_small_light);
    }

    /**
     * Builds one new row of rate views for the given layout and appends it to the preview's rates
     * container.
     */
    private void showRate(final List<BestRates> rates, final View view, final int defaultViewResId) {
        final ViewGroup mainRow = (ViewGroup) view.findViewById(R.id.rates);
        final ViewGroup row = (ViewGroup) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.widget_rates_row, mainRow, false);

        final int maxRates = 3;

        // Caps the row at three entries. For example, 5 rates give 3 views and 2 rates give 2,
        // while an empty list adds an empty row and leaves the updated label untouched.
        for (int i = 0; i < maxRates && i < rates.size(); ++i) {
            // The updated label is rewritten on every pass, so it ends up showing the date of the
            // last entry drawn.
            final BestRates ratesEntry = rates.get(i);
            ((TextView) view.findViewById(R.id.updated))
                    .setText(DateUtils.formatWithPatternRes(getActivity(), R.string.widget_time, ratesEntry.getNbDate().getTime()));

            final View viewRate = LayoutInflater
                    .from(getActivity())
                    .inflate(defaultViewResId, row, false);

            showRate(ratesEntry, (TextView) viewRate.findViewById(R.id.currency_title),
                    (TextView) viewRate.findViewById(R.id.currency_rate), (TextView) viewRate.findViewById(R.id.currency_delta),
                    (ImageView) viewRate.findViewById(R.id.currency_arrow));

            row.addView(viewRate);
        }
        // The row was inflated without attaching to the container, so it must be added here, once,
        // after all its views are in place.
        mainRow.addView(row);


    }

    /**
     * The title is the source currency code. The value and the signed change are formatted with
     * the target currency's id, and the arrow icon is chosen from the change value.
     */
    private void showRate(final BestRates rates, final TextView ratesTitle, final TextView ratesRate, final TextView ratesDelta,
                          final ImageView ratesTrend) {
        ratesTitle.setText(rates.getFromCurrency().getCode());
        ratesRate.setText(PriceFormatter.format(rates.getNbValue(), rates.getToCurrency().getId()));
        ratesDelta.setText(PriceFormatter.formatWithSign(rates.getNbChange(), rates.getToCurrency().getId()));
        ratesTrend.setImageResource(Trend.iconForChange(rates.getNbChange()));
    }

    private void updateWidgetPreview(final BackgroundType backgroundType, final View preview, final View previewLight,
                                     final int transparency) {
        final ImageView view;

        // Only DARK shows the dark preview; every other type, including null, shows the light one.
        if (backgroundType == BackgroundType.DARK) {
            view = (ImageView) preview.findViewById(R.id.widget_background);
            preview.setVisibility(View.VISIBLE);
            previewLight.setVisibility(View.GONE);
        } else {
            view = (ImageView) previewLight.findViewById(R.id.widget_background);
            preview.setVisibility(View.GONE);
            previewLight.setVisibility(View.VISIBLE);
        }

        // ImageView.setImageAlpha exists only from API 16, so older devices fall back to the
        // deprecated setAlpha(int). Both receive the transparency after AlphaConverter.toAlpha has
        // converted it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImageAlpha(AlphaConverter.toAlpha(transparency));
        } else {
            //noinspection deprecation
            view.setAlpha(AlphaConverter.toAlpha(transparency));
        }

        // Both widget providers are told to refresh, so any placed widget picks up the background
        // type and transparency just saved in Config.
        updateWidget(ExtendedRatesWidgetProvider.class);
        updateWidget(CourceAppWidgetProvider.class);
    }

    private void updateWidget(final Class<?> providerClass) {
        // The explicit component means the broadcast is delivered only to the given provider
        // class.
        final Intent intent = new Intent(getActivity().getApplicationContext(), providerClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_widget_background);
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        // The same name is passed as the screen when the background-type change is tracked.
        return Maybe.of("WidgetBackground");
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_widget_background;
    }


}
