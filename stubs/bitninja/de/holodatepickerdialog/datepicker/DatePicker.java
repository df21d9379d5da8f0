/*
 * Stand-in for the holo date picker library's DatePicker (not served here): a FrameLayout wrapping
 * Android's own android.widget.DatePicker in spinner mode (the Holo style), handing each call on
 * to it and reporting its date changes with this view as the source.
 */
package bitninja.de.holodatepickerdialog.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Calendar;

public class DatePicker extends FrameLayout {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final android.widget.DatePicker mPicker;
    private OnDateChangedListener mOnDateChangedListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPicker = new android.widget.DatePicker(context, null, 0,
                android.R.style.Widget_Holo_DatePicker);
        mPicker.setCalendarViewShown(false);
        Calendar today = Calendar.getInstance();
        mPicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), (view, year, monthOfYear, dayOfMonth) -> {
                    if (mOnDateChangedListener != null) {
                        mOnDateChangedListener.onDateChanged(this, year, monthOfYear, dayOfMonth);
                    }
                });
        addView(mPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMinDate(long minDate) {
        mPicker.setMinDate(minDate);
    }

    public void setMaxDate(long maxDate) {
        mPicker.setMaxDate(maxDate);
    }

    /**
     * Month 0 is January, as in java.util.Calendar.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        mPicker.updateDate(year, month, dayOfMonth);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        mOnDateChangedListener = listener;
    }
}
