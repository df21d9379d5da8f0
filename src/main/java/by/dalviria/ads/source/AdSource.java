/*
 * Supplies an ad view and starts loading an ad, reporting through AdListener.
 */
package by.dalviria.ads.source;

import android.view.View;

import by.dalviria.ads.AdListener;

public interface AdSource {
    void loadAd(AdListener listener);

    View getView();
}
