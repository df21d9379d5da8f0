/*
 * Callbacks reporting whether an ad view finished loading or failed.
 */
package by.dalviria.ads;

import android.view.View;

public interface AdListener {
    void onAdLoaded(View adView);

    void onAdFailed(View adView);
}
