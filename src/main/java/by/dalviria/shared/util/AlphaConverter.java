package by.dalviria.shared.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class AlphaConverter {

    /**
     * Maps a percentage from 0 to 100 onto an alpha from 0 to 255, e.g. 56 gives 143.
     */
    public static int toAlpha(int percent) {
        return Math.round(percent * 255 / 100f);
    }

    public static Drawable getDrawable(Resources resources, int drawableResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resources.getDrawable(drawableResId, null);
        }
        //noinspection deprecation
        return resources.getDrawable(drawableResId);
    }

    /**
     * Sets the drawable, e.g. the wallpaper, as the view's background.
     */
    public static void applyBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }
}
