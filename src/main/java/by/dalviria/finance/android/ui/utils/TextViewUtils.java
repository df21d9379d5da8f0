/*
 * Shrinks a TextView's text size one pixel at a time until the text fits the measured width inside
 * the padding.
 */
package by.dalviria.finance.android.ui.utils;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewUtils {

    public static void resizeToFit(TextView view, CharSequence text) {
        Paint textPaint = new Paint();
        int textSize = (int) view.getTextSize();

        int viewWidth = view.getMeasuredWidth()
                - (view.getPaddingLeft() + view.getPaddingRight());

        int textWidth;
        // The size drops after each measurement, so the applied size is one pixel below the first
        // size that fits. The view must already be measured for the width to mean anything.
        do {
            textPaint.setTextSize(textSize);
            textWidth = (int) Math.ceil(textPaint.measureText(text, 0, text.length()));
            textSize--;
        }
        while (textWidth >= viewWidth);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
