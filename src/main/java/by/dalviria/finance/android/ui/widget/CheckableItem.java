/*
 * Builds a row from an inflated layout holding an image view and a title, and places the image
 * left or right of the text according to a styled attribute. Every click flips a checked flag. The
 * flag is copied into the image's selected state and passed to an optional listener. setChecked
 * changes the same flag and image state but does not call the listener.
 */
package by.dalviria.finance.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.dalviria.finance.android.R;

public class CheckableItem extends RelativeLayout {

    /**
     * Only this value of attribute index 0 puts the image on the left; every other value puts it
     * on the right.
     */
    private static final int IMAGE_LEFT_TO_TEXT = 2;

    private View mImage;
    private TextView mText;
    /**
     * A new item starts unchecked, and its image stays unselected until a click or setChecked.
     */
    private boolean mIsChecked = false;
    private OnCheckedListener mCheckedListener;

    public CheckableItem(Context context) {
        this(context, null);
    }

    public CheckableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CheckableItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckableItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_checkable_item, this);

        // No default style attribute or resource is passed, so the defStyleAttr given to a
        // constructor does not affect these values.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableItem, 0, 0);
        // A missing attribute reads as 1, which is not 2, so the image goes on the right by
        // default.
        final boolean imageLeftToText = a.getInt(0, 1) == IMAGE_LEFT_TO_TEXT;
        // This is the gap between image and text in pixels, or 8 when unset; it is applied only to
        // the image margin that faces the text.
        final int space = a.getDimensionPixelSize(1, 8);
        a.recycle();

        // Both ids must be present in the inflated layout, because the layout-param lookups below
        // dereference these views.
        mImage = findViewById(R.id.checkable_item_image);
        mText = (TextView) findViewById(R.id.checkable_item_title);

        final LayoutParams textParams = (LayoutParams) mText.getLayoutParams();
        final LayoutParams imageParams = (LayoutParams) mImage.getLayoutParams();

        // The image is pinned to one parent edge, and the text stretches from the image to the
        // opposite edge; on the left case the text runs from the image's right side to the
        // parent's right.
        if (imageLeftToText) {
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageParams.rightMargin = space;

            textParams.addRule(RelativeLayout.RIGHT_OF, mImage.getId());
            textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParams.leftMargin = space;

            textParams.addRule(RelativeLayout.LEFT_OF, mImage.getId());
            textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        // A click negates the flag, so false becomes true. It then updates the image, and only
        // after that passes the new value to the listener.
        this.setOnClickListener(v -> {
            mIsChecked = !mIsChecked;

            mImage.setSelected(mIsChecked);

            if (mCheckedListener != null) {
                mCheckedListener.onCheck(mIsChecked);
            }
        });

    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setText(int id) {
        mText.setText(id);
    }

    /**
     * Unlike a click, this sets the state without notifying the listener.
     */
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        mImage.setSelected(checked);
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setOnCheckedListener(OnCheckedListener checkedListener) {
        this.mCheckedListener = checkedListener;
    }

    public interface OnCheckedListener {
        void onCheck(boolean isChecked);
    }
}
