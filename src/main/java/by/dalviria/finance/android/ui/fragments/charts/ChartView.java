/*
 * Draws a multi-series exchange-rate line chart and lets the user pick a day by touching it.
 * setCharts supplies the series and the rate range, and updatePeriod supplies the date range.
 * onDraw maps each point's date linearly across the width and its rate up the height, then draws
 * date and rate axes, grid lines, one colored polyline per series, and a rounded label for each
 * series point on the touched day. Touches move the selected x and trigger a redraw. Pinch
 * gestures are reduced to scale values that are published through onScaleChanged for outside code.
 */
package by.dalviria.finance.android.ui.fragments.charts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.dto.ArchiveRate;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.Transformer;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class ChartView extends View {
    /**
     * A pinch must change the running scale by more than this fraction of the last published value
     * before a new value is emitted mid-gesture; 0.1 means a change of more than 10%.
     */
    private static final float SCALE_CHANGE_LIMIT = 0.1f;
    /**
     * Label counts per axis. initialize picks the portrait or landscape pair once, so a view keeps
     * the counts of the orientation it was created in.
     */
    private static final int DATE_AXIS_COUNT_PORTRAIT = 5;
    private static final int RATE_AXIS_COUNT_PORTRAIT = 8;
    private static final int DATE_AXIS_COUNT_LANDSCAPE = 8;
    private static final int RATE_AXIS_COUNT_LANDSCAPE = 5;
    /**
     * Pushes each rate label's baseline 8 px below its grid line.
     */
    private static final int RATE_TEXT_PADDING = 8;
    /**
     * Short date format in the default locale, used for both the axis dates and the selected-day
     * label.
     */
    private final DateFormat mDateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private Paint mLinesPaint;
    private Paint mSelectedPaint;
    private Paint mAxisTextPaint;
    private Paint mRoundedTextPaint;
    private Paint mRoundedTextBgPaint;
    private Paint mRateLinePaint;
    /**
     * Reused for every rounded label background, so drawing a label does not allocate a new
     * rectangle.
     */
    private RectF mRoundedTextBg = new RectF();
    private ScaleGestureDetector mScaleDetector;
    private float mPointPadding;
    private float mDateAxisPadding;
    /**
     * Touch x in view pixels. It stays -1 until the first touch, and both selection checks in
     * onDraw reject that value.
     */
    private float mSelectedPoint = -1;
    private float mSelectedRateTextPadding;
    private float mSelectedPointRadius;
    private float mRoundedLabelRadius;
    private float mLabelTopPadding;
    private float mLabelBottomPadding;
    private float mLabelHorizontalMargin;
    private float mLabelHorizontalPadding;
    /**
     * Hot subject: subscribers only receive scale values from gestures made after they subscribe.
     */
    private PublishSubject<Float> mOnScaleChanged = PublishSubject.create();
    /**
     * Date range mapped onto the plot width. Both ends hold the construction time until
     * updatePeriod replaces them.
     */
    private Pair<Date, Date> mPeriod = new Pair<>(new Date(), new Date());
    /**
     * Reused for each date-axis tick, so no Date is allocated per label.
     */
    private Date mAxisDate = new Date();
    private Transformer<String, String> mColorsProvider;
    private int mRateAxisCount;
    private int mDateAxisCount;
    /**
     * Stays null until setCharts is called; while it is null, onDraw draws only axes and grid.
     */
    private List<RatesArchive> mCharts;
    private float mMinRate;
    private float mMaxRate;

    /**
     * setCharts replaces this with a set ordered by label y. The initial set is never added to,
     * because labels are only collected once mCharts is set.
     */
    private Set<Label> mLabels = new TreeSet<>();
    /**
     * Top edges of the labels already placed in the current frame, in drawing order;
     * correctedLabelPosition reads them to stack labels.
     */
    private List<Float> mLabelsY = new ArrayList<>();

    public ChartView(Context context) {
        super(context);
        initialize();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();

    }

    /**
     * Called by every constructor. It reads dimensions, builds the pinch detector and paints, and
     * fixes the axis counts from the orientation at creation time.
     */
    private void initialize() {
        mSelectedRateTextPadding = getContext().getResources().getDimension(R.dimen.tut_padding_medium);
        mSelectedPointRadius = getContext().getResources().getDimension(R.dimen.rounded_corners_radius);
        mRoundedLabelRadius = getContext().getResources().getDimension(R.dimen.small_corners_radius);
        mPointPadding = getContext().getResources().getDimension(R.dimen.tut_padding_small);
        mDateAxisPadding = getContext().getResources().getDimension(R.dimen.tut_padding_title);
        mLabelTopPadding = getContext().getResources().getDimension(R.dimen.chart_label_top_padding);
        mLabelBottomPadding = getContext().getResources().getDimension(R.dimen.chart_label_bottom_padding);
        mLabelHorizontalMargin = getContext().getResources().getDimension(R.dimen.chart_label_horizontal_margin);
        mLabelHorizontalPadding = getContext().getResources().getDimension(R.dimen.chart_label_horizontal_padding);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            private float mScale;
            private float mCurrentScale;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Starts the running product at the detector's first factor and records it as the
                // last published value.
                mScale = detector.getScaleFactor();
                mCurrentScale = mScale;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The product of per-event factors is the total scale since the gesture began. For
                // example, starting at 1.0, factors 1.05 and 1.07 give about 1.124. That is a
                // 12.4% change from the last published 1.0, so it is emitted and becomes the new
                // reference.
                mScale *= detector.getScaleFactor();
                if (Math.abs(mScale - mCurrentScale) / mCurrentScale > SCALE_CHANGE_LIMIT) {
                    mOnScaleChanged.onNext(mScale);
                    mCurrentScale = mScale;
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Always publishes the final scale, even when the last steps stayed under the
                // threshold.
                mOnScaleChanged.onNext(mScale);
            }
        });

        mLinesPaint = new Paint();
        mLinesPaint.setStrokeWidth(1);
        mLinesPaint.setColor(ContextCompat.getColor(getContext(), R.color.tut_list_divider));

        mSelectedPaint = new Paint();
        mSelectedPaint.setStrokeWidth(1);
        mSelectedPaint.setColor(Color.BLACK);

        mAxisTextPaint = new Paint();
        mAxisTextPaint.setStrokeWidth(1);
        mAxisTextPaint.setAntiAlias(true);
        mAxisTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.fin_chart_axis));
        mAxisTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.tut_text_size_xxsmall));

        mRoundedTextPaint = new Paint();
        mRoundedTextPaint.setStrokeWidth(1);
        mRoundedTextPaint.setAntiAlias(true);
        mRoundedTextPaint.setColor(Color.WHITE);
        mRoundedTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.tut_text_size_xxsmall));

        mRoundedTextBgPaint = new Paint();
        mRoundedTextBgPaint.setAntiAlias(true);
        mRoundedTextBgPaint.setColor(Color.WHITE);

        mRateLinePaint = new Paint();
        mRateLinePaint.setStyle(Paint.Style.STROKE);
        mRateLinePaint.setStrokeWidth(2);
        mRateLinePaint.setAntiAlias(true);

        final int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRateAxisCount = RATE_AXIS_COUNT_PORTRAIT;
            mDateAxisCount = DATE_AXIS_COUNT_PORTRAIT;
        } else {
            mRateAxisCount = RATE_AXIS_COUNT_LANDSCAPE;
            mDateAxisCount = DATE_AXIS_COUNT_LANDSCAPE;
        }
    }

    /**
     * Maps each series' getCurrency value to a color string for Color.parseColor. If the provider
     * is unset or returns an unparsable string, onDraw uses the border color instead.
     */
    public void setColorsProvider(Transformer<String, String> provider) {
        mColorsProvider = provider;
    }

    public Observable<Float> onScaleChanged() {
        return mOnScaleChanged;
    }

    /**
     * Stores the series and the rate range that spans the plot height. It also builds a label set
     * ordered by y; because the comparator treats equal y as equal, only the first label at a
     * given height is kept. postInvalidate allows calling this off the UI thread.
     */
    public void setCharts(final List<RatesArchive> charts, final float minRate, final float maxRate) {
        mLabels = new TreeSet<>((label, label2) -> Float.compare(label.mY, label2.mY));
        mLabelsY = new ArrayList<>(charts.size());
        mCharts = charts;

        mMinRate = minRate;
        mMaxRate = maxRate;

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float rateDiff = mMaxRate - mMinRate;

        // The left margin is the width of the max rate printed with four decimals plus point
        // padding, so the rate-axis text fits left of the plot.
        final int leftPadding = (int) (mAxisTextPaint.measureText(String.format(Locale.getDefault(), "%.4f", mMaxRate)) + mPointPadding);

        final int width = getWidth() - leftPadding;
        // Pixels per millisecond of the period. For example, a 300 px plot over 30 days gives 10
        // px per day.
        final float baseDelta = (width - mPointPadding) / (mPeriod.second.getTime() - mPeriod.first.getTime());
        // Pixels per rate unit. The height excludes the date-axis padding twice, matching the two
        // upward translates below.
        final float baseHeightDelta = (getHeight() - 2 * mDateAxisPadding) / rateDiff;

        // Lifts the canvas so date text drawn at baseline getHeight stays inside the view. Later
        // translates stack on top of this one.
        canvas.translate(0, -mDateAxisPadding);

        // Date axis
        {
            final int step = width / mDateAxisCount;
            for (int i = 0; i < width; i += step) {
                // Converts the tick's x offset back into a time using baseDelta.
                mAxisDate.setTime(mPeriod.first.getTime() + (long) ((float) i / baseDelta));
                canvas.drawText(mDateFormat.format(mAxisDate), i + leftPadding, getHeight(), mAxisTextPaint);
            }
        }

        // Find selected
        long selectedTime = -1;
        float selectedX = 0;
        // Selection applies only when the touch lies between the left margin and the plot's right
        // edge.
        if (mSelectedPoint - leftPadding > 0 && mSelectedPoint <= getWidth() - mPointPadding) {

            final float offset = (mSelectedPoint - leftPadding) / baseDelta;
            // Rounds the touched offset to a whole count of TimeUtils.MILLIS_IN_DAY, then converts
            // that count back to milliseconds as days. drawRateLine compares point dates exactly
            // against the resulting time.
            final long selected = TimeUnit.DAYS.toMillis(Math.round(offset / TimeUtils.MILLIS_IN_DAY));
            selectedTime = mPeriod.first.getTime() + selected;

            // This is the x of the snapped day relative to the plot's left edge. It is reused for
            // the vertical line after the horizontal translate.
            selectedX = selected * baseDelta;
            final String selectedDate = mDateFormat.format(selectedTime);
            final float left = selectedX + leftPadding - mLabelHorizontalMargin;
            final float textWidth = mRoundedTextPaint.measureText(selectedDate);
            final float right = left + textWidth + mLabelHorizontalPadding + mLabelHorizontalMargin;
            // If the date label would run past the plot's right edge, both of its edges shift left
            // by its text width plus horizontal padding.
            if (right > width + leftPadding) {
                drawRoundedText(canvas, selectedDate, left - textWidth - mLabelHorizontalPadding, right - textWidth - mLabelHorizontalPadding,
                    getHeight(), mRoundedTextPaint, mSelectedPaint);
            } else {
                drawRoundedText(canvas, selectedDate, left, right, getHeight(), mRoundedTextPaint, mSelectedPaint);
            }
        }

        // A second lift, so the rate axis, grid and lines sit one more date-axis padding above the
        // date labels.
        canvas.translate(0, -mDateAxisPadding);

        // Rates axis
        {
            final int step = getHeight() / mRateAxisCount;
            for (int i = getHeight(); i >= step; i -= step) {
                // Inverts the y mapping. For example, with height 800 and 8 rows the step is 100,
                // and the line at i = 700 shows min rate plus 100 px worth of rate.
                final float rate = mMinRate + (getHeight() - i) / baseHeightDelta;
                canvas.drawText(String.format(Locale.getDefault(), "%.4f", rate), 0, i + RATE_TEXT_PADDING, mAxisTextPaint);
            }
        }

        // Horizontal grid lines
        {
            // From here on, x is relative to the plot's left edge, matching selectedX and the
            // rate-line coordinates.
            canvas.translate(leftPadding, 0);

            final int step = getHeight() / mRateAxisCount;
            for (int i = getHeight(); i >= step; i -= step) {
                canvas.drawLine(0, i, getWidth() - mPointPadding, i, mLinesPaint);
            }
        }

        // Vertical line
        if (mSelectedPoint >= 0 && mSelectedPoint <= getWidth() - mPointPadding) {
            // Drawn at the snapped day's x, not at the raw touch x.
            canvas.drawLine(selectedX, 0, selectedX, getHeight(), mSelectedPaint);
        }

        if (mCharts != null) {
            // Labels and their placed tops are rebuilt each frame from the current selection.
            mLabels.clear();
            mLabelsY.clear();
            for (RatesArchive currency : mCharts) {
                int color;
                try {
                    // Any failure, including an unset provider or a bad color string, falls back
                    // to the border color.
                    color = Color.parseColor(mColorsProvider.transform(currency.getCurrency()));
                } catch (Throwable t) {
                    color = ContextCompat.getColor(getContext(), R.color.fin_border);
                }
                mRateLinePaint.setColor(color);

                // Only the rates that getRates returns for R.id.filter_nb_rate are drawn.
                final Label label = drawRateLine(canvas, currency.getCurrency(), currency.getRates(R.id.filter_nb_rate), baseDelta, baseHeightDelta, selectedTime,
                    color);

                if (label != null) {
                    mLabels.add(label);
                }
            }
            // The set yields labels in ascending y, so the topmost on screen comes first;
            // correctedLabelPosition relies on this to push each label below the one above.
            for (Label label : mLabels) {
                mRoundedTextBgPaint.setColor(label.mBgColor);
                canvas.drawCircle(label.mX, label.mY, mSelectedPointRadius, mRoundedTextBgPaint);
                // Label height is the text size plus the top and bottom padding.
                float top = correctedLabelPosition(label.mY, (mRoundedTextPaint.getTextSize() + mLabelTopPadding + mLabelBottomPadding));
                mLabelsY.add(top);
                drawRoundedTextAdaptive(canvas, String.format(Locale.getDefault(), label.mTitle + " %.4f", label.mRate), label.mX, top + mLabelTopPadding, width,
                    mRoundedTextPaint, mRoundedTextBgPaint);
            }
        }
    }

    /**
     * Keeps a label from overlapping the previous one. If its top is less than one label height
     * below the last placed top, it moves to exactly that distance: with previous top 100 and
     * height 42, a proposed 120 becomes 142. Only the last label is compared, so labels must
     * arrive in ascending y.
     */
    private float correctedLabelPosition(float labelTop, float padding) {
        float top = labelTop;
        if (mLabelsY.size() > 0) {
            float prev = mLabelsY.get(mLabelsY.size() - 1);


            if (labelTop - prev < padding) {
                top = prev + padding;
            }
        }

        return top;
    }

    /**
     * Draws the label starting at x. If its right edge would pass maxWidth, both edges shift left
     * by the text width, the padding and twice the margin, so the label ends left of x.
     */
    private void drawRoundedTextAdaptive(Canvas canvas, String text, float x, float y, int maxWidth, Paint textPaint, Paint bgPaint) {
        final float textWidth = textPaint.measureText(text);
        final float right = x + textWidth + mLabelHorizontalPadding + mLabelHorizontalMargin;
        if (right > maxWidth) {
            drawRoundedText(canvas, text, x - textWidth - mLabelHorizontalPadding - mLabelHorizontalMargin * 2, right - textWidth - mLabelHorizontalPadding - mLabelHorizontalMargin * 2,
                y, textPaint, bgPaint);
        } else {
            drawRoundedText(canvas, text, x, right, y, textPaint, bgPaint);
        }
    }

    private void drawRoundedText(Canvas canvas, String text, float left, float right, float baseline, Paint textPaint, Paint bgPaint) {
        // The background runs from the text top minus the top padding down to the baseline plus
        // the bottom padding. Horizontally it runs from left plus the margin to right, and the
        // text starts at left plus mSelectedRateTextPadding.
        final float top = baseline - textPaint.getTextSize() - mLabelTopPadding;
        final float bottom = baseline + mLabelBottomPadding;
        mRoundedTextBg.set(left + mLabelHorizontalMargin, top, right, bottom);
        canvas.drawRoundRect(mRoundedTextBg, mRoundedLabelRadius, mRoundedLabelRadius, bgPaint);

        canvas.drawText(text, left + mSelectedRateTextPadding, baseline, textPaint);
    }

    /**
     * Draws the series as straight segments between consecutive points in list order. It returns a
     * Label for the point whose date equals selectedX exactly, or null when the list is empty or
     * nothing matches. selectedX is a time in milliseconds, -1 when nothing is selected, and the
     * last matching point wins.
     */
    private Label drawRateLine(Canvas canvas, String title, List<ArchiveRate> points, float baseDelta, float baseRateDelta, long selectedX, int color) {
        if (CollectionUtils.isEmpty(points)) {
            return null;
        }

        Label selected = null;

        final Iterator<ArchiveRate> iterator = points.iterator();
        ArchiveRate current = iterator.next();

        // The first point is checked on its own because the loop only tests the end point of each
        // segment.
        if (current.getDate() == selectedX) {
            final float x = (current.getDate() - mPeriod.first.getTime()) * baseDelta;
            // The min rate sits at the bottom of the view, and y rises by baseRateDelta pixels per
            // rate unit.
            final float y = getHeight() - (current.getRate() - mMinRate) * baseRateDelta;
            selected = new Label(x, y, title, current.getRate(), color);
        }

        while (iterator.hasNext()) {
            final ArchiveRate next = iterator.next();

            final float x = (next.getDate() - mPeriod.first.getTime()) * baseDelta;
            final float y = getHeight() - (next.getRate() - mMinRate) * baseRateDelta;
            canvas.drawLine((current.getDate() - mPeriod.first.getTime()) * baseDelta,
                getHeight() - (current.getRate() - mMinRate) * baseRateDelta, x, y, mRateLinePaint);
            // The end of this segment becomes the start of the next.
            current = next;

            if (next.getDate() == selectedX) {
                selected = new Label(x, y, title, next.getRate(), color);
            }
        }

        return selected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked even while the same
        // touch moves the selection.
        mScaleDetector.onTouchEvent(event);
        // Down and move update the selected x and consume the event. Other actions fall through to
        // the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            mSelectedPoint = event.getX();
            postInvalidate();
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Changes the date range used for the x mapping but does not redraw. The change appears at the
     * next invalidate, such as one from setCharts or a touch.
     */
    public void updatePeriod(Pair<Date, Date> period) {
        mPeriod = period;
    }


    /**
     * Position, text and color of one series point on the selected day, in the plot's translated
     * coordinates.
     */
    private final class Label {
        private float mX;
        private float mY;
        private String mTitle;
        private float mRate;
        private int mBgColor;

        private Label(float x, float y, String title, float rate, int bgColor) {
            mX = x;
            mY = y;
            mTitle = title;
            mRate = rate;
            mBgColor = bgColor;
        }
    }
}
