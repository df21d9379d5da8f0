/*
 * Dialog fragment that lets the user pick a date range with two date pickers and reports the range
 * to its target fragment. The caller must put "from_date" and "to_date" epoch-millisecond longs in
 * the arguments. These values seed both pickers, which are limited to the span from the start of
 * 2000 to the moment the view is created. Picker changes are copied into two Calendar objects
 * captured by the listeners. Apply reports those calendars with the earlier date first, while
 * Cancel reports the original argument values. Both buttons dismiss the dialog first and only
 * notify a target fragment that implements OnDateRangeApplied.
 */
package by.dalviria.finance.android.data.dto;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bitninja.de.holodatepickerdialog.datepicker.DatePicker;

import by.dalviria.finance.android.R;

import java.util.Calendar;
import java.util.Date;

public class DatesRangeDialog extends DialogFragment {
    private static final int START_YEAR = 2000;

    public interface OnDateRangeApplied {
        void onDateRange(Pair<Date, Date> dates);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dates_range, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DatePicker from = (DatePicker) view.findViewById(R.id.from);
        DatePicker to = (DatePicker) view.findViewById(R.id.to);
        Calendar min = Calendar.getInstance();
        // Month is zero-based, so this is 1 January of START_YEAR; the time of day keeps the
        // current clock value, because only the date fields are set.
        min.set(START_YEAR, 0, 1);
        from.setMinDate(min.getTimeInMillis());
        to.setMinDate(min.getTimeInMillis());
        // A fresh instance is the current moment, so no future date can be picked.
        Calendar max = Calendar.getInstance();
        from.setMaxDate(max.getTimeInMillis());
        to.setMaxDate(max.getTimeInMillis());
        // These mutable calendars start at the argument values, are updated by the picker
        // listeners below, and are what Apply reports.
        Calendar fromDate = Calendar.getInstance();
        fromDate.setTimeInMillis(getArguments().getLong("from_date"));
        Calendar toDate = Calendar.getInstance();
        toDate.setTimeInMillis(getArguments().getLong("to_date"));
        from.updateDate(fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH));
        to.updateDate(toDate.get(Calendar.YEAR), toDate.get(Calendar.MONTH), toDate.get(Calendar.DAY_OF_MONTH));
        from.setOnDateChangedListener((view1, year, monthOfYear, dayOfMonth) ->
                fromDate.set(year, monthOfYear, dayOfMonth)
        );
        to.setOnDateChangedListener((view1, year, monthOfYear, dayOfMonth) ->
                toDate.set(year, monthOfYear, dayOfMonth)
        );
        DatesRangeDialog dialog = this;
        view.findViewById(R.id.apply).setOnClickListener(view1 -> {
            dialog.dismiss();
            if (dialog.getTargetFragment() instanceof OnDateRangeApplied) {
                // Swaps the pair when the chosen end comes before the start; equal times fall into
                // the else branch, which yields the same pair either way.
                if (toDate.getTimeInMillis() > fromDate.getTimeInMillis()) {
                    ((OnDateRangeApplied) dialog.getTargetFragment()).onDateRange(new Pair<Date, Date>(fromDate.getTime(), toDate.getTime()));
                } else {
                    ((OnDateRangeApplied) dialog.getTargetFragment()).onDateRange(new Pair<Date, Date>(toDate.getTime(), fromDate.getTime()));
                }
            }
        });
        // Cancel still notifies the target, rebuilding the dates from the arguments so any picker
        // changes are discarded.
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
            dialog.dismiss();
            if (dialog.getTargetFragment() instanceof OnDateRangeApplied) {
                ((OnDateRangeApplied) dialog.getTargetFragment()).onDateRange(
                        new Pair<>(new Date(dialog.getArguments().getLong("from_date")),
                                new Date(dialog.getArguments().getLong("to_date"))));
            }
        });
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Ignores the requested style and always forces a dialog without a title bar.
        super.setupDialog(dialog, DialogFragment.STYLE_NO_TITLE);
    }
}
