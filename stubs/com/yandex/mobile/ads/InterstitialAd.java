/*
 * Stand-in for Yandex mobile ads' InterstitialAd (the ad service is not served here): a load
 * reports onInterstitialLoaded on the main looper; show() opens and closes at once, reporting
 * onAdOpened and then onInterstitialDismissed.
 */
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mBlockId;
    private boolean mOpenLinksInApp;
    private InterstitialEventListener mInterstitialEventListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setBlockId(String blockId) {
        mBlockId = blockId;
    }

    public void shouldOpenLinksInApp(boolean openLinksInApp) {
        mOpenLinksInApp = openLinksInApp;
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        mInterstitialEventListener = listener;
    }

    public void loadAd(AdRequest request) {
        mMainHandler.post(() -> {
            if (mDestroyed) {
                return;
            }
            mLoaded = true;
            InterstitialEventListener listener = mInterstitialEventListener;
            if (listener != null) {
                listener.onInterstitialLoaded();
            }
        });
    }

    /**
     * Shows a loaded ad once: it opens and is dismissed at once. Without a loaded ad nothing
     * happens. Each event goes to the listener set when it is delivered.
     */
    public void show() {
        if (!mLoaded || mDestroyed) {
            return;
        }
        mLoaded = false;
        mMainHandler.post(() -> {
            InterstitialEventListener listener = mInterstitialEventListener;
            if (!mDestroyed && listener != null) {
                listener.onAdOpened();
            }
        });
        mMainHandler.post(() -> {
            InterstitialEventListener listener = mInterstitialEventListener;
            if (!mDestroyed && listener != null) {
                listener.onInterstitialDismissed();
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        mMainHandler.removeCallbacksAndMessages(null);
        mInterstitialEventListener = null;
    }
}
