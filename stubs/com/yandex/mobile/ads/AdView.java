/*
 * Stand-in for Yandex mobile ads' AdView (the ad service is not served here): a banner view whose
 * load shows a plain placeholder (a solid background with the word "Реклама", at the banner's size)
 * and then reports onAdLoaded on the main looper.
 */
package com.yandex.mobile.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private static final String PLACEHOLDER_TEXT = "Реклама";
    private static final int PLACEHOLDER_BACKGROUND = 0xFFE0E0E0;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mBlockId;
    private AdSize mAdSize;
    private AdEventListener mAdEventListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockId(String blockId) {
        mBlockId = blockId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdEventListener(AdEventListener listener) {
        mAdEventListener = listener;
    }

    /**
     * Loads on the main looper as a real load would arrive later: the placeholder replaces the
     * view's children, then the listener set at that time is told.
     */
    public void loadAd(AdRequest request) {
        mMainHandler.post(() -> {
            if (mDestroyed) {
                return;
            }
            removeAllViews();
            addView(createPlaceholder());
            AdEventListener listener = mAdEventListener;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void resume() {
        // A placeholder has nothing to refresh.
    }

    public void pause() {
        // A placeholder has nothing to stop.
    }

    /**
     * Drops pending loads and the listener; the view is not used again.
     */
    public void destroy() {
        mDestroyed = true;
        mMainHandler.removeCallbacksAndMessages(null);
        mAdEventListener = null;
        removeAllViews();
    }

    private TextView createPlaceholder() {
        TextView placeholder = new TextView(getContext());
        placeholder.setText(PLACEHOLDER_TEXT);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(PLACEHOLDER_BACKGROUND);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mAdSize != null) {
            width = dpToPx(mAdSize.getWidthDp());
            height = dpToPx(mAdSize.getHeightDp());
        }
        placeholder.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
        return placeholder;
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
