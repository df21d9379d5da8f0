/*
 * Stand-in for Yandex mobile ads' AdSize (the ad service is not served here): the banner sizes the
 * app asks for, in dp.
 */
package com.yandex.mobile.ads;

public final class AdSize {

    public static final AdSize BANNER_320x50 = new AdSize(320, 50);
    public static final AdSize BANNER_300x250 = new AdSize(300, 250);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    int getWidthDp() {
        return mWidth;
    }

    int getHeightDp() {
        return mHeight;
    }
}
