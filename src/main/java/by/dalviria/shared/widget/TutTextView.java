package by.dalviria.shared.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that reports copying from its context menu to a listener.
 */
public class TutTextView extends TextView {

    public interface OnCopyListener {
        void onCopy(CharSequence copiedText);
    }

    private OnCopyListener onCopyListener;

    public TutTextView(Context context) {
        super(context);
    }

    public TutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TutTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A null listener stops the reports.
     */
    public void setOnCopyListener(OnCopyListener listener) {
        onCopyListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The listener hears of the copy before the text reaches the clipboard.
        if (id == android.R.id.copy && onCopyListener != null) {
            onCopyListener.onCopy(copiedText());
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * The selection, or the whole text when nothing is selected, as TextView copies it.
     */
    private CharSequence copiedText() {
        if (hasSelection()) {
            int start = getSelectionStart();
            int end = getSelectionEnd();
            return getText().subSequence(Math.min(start, end), Math.max(start, end));
        }
        return getText();
    }
}
