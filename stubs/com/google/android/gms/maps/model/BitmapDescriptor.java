package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Play services' BitmapDescriptor (Google Play services is not on this host):
 * the image of a marker, a bitmap or a drawable resource, which the stand-in map draws.
 */
public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /**
     * Used by the stand-in map: the image as a drawable, or null when it cannot be loaded.
     */
    public Drawable getDrawable(Context context) {
        if (mBitmap != null) {
            return new BitmapDrawable(context.getResources(), mBitmap);
        }
        try {
            return context.getResources().getDrawable(mResourceId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
