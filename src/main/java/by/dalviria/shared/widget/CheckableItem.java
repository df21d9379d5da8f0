/*
 * A clickable FrameLayout that shows a title next to an image. Its checked state is the title
 * view's selected flag; each click flips it and tells an optional listener.
 */
package by.dalviria.shared.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import by.dalviria.shared.R;

public class CheckableItem extends FrameLayout {

    private TextView titleView;

    private OnCheckListener listener;

    public CheckableItem(Context context) {
        // Null attributes fall through to the default direction, which uses the right-image
        // layout.
        this(context, null);
    }

    public CheckableItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CheckableItem, 0, 0);

        // A missing attribute defaults to 1. Only 2 picks the left-image layout; any other value
        // picks the right-image one.
        int elementDirection = attributes.getInt(R.styleable.CheckableItem_elementDirection, 1);

        boolean textToImageDirection = elementDirection == 2;

        // Recycled right after reading, since choosing the layout needs nothing more from it.
        attributes.recycle();


        if (textToImageDirection) {
            inflate(context, R.layout.view_text_with_left_image, this);
        } else {
            inflate(context, R.layout.view_text_with_right_image, this);
        }

        titleView = (TextView) findViewById(R.id.checkable_item_title);

        setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View view) {
        // Only clicks notify the listener; setChecked changes the state silently, so code can set
        // it without triggering callbacks.
        boolean newSelectedState = !titleView.isSelected();
        setChecked(newSelectedState);
        if (listener != null) {
            listener.onCheck(newSelectedState);
        }
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setText(int resId) {
        titleView.setText(resId);
    }

    public void setChecked(boolean check) {
        titleView.setSelected(check);
    }

    public void setOnCheckedListener(OnCheckListener listener) {
        this.listener = listener;
    }

    public interface OnCheckListener {
        void onCheck(boolean isChecked);
    }
}
