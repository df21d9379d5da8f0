/*
 * Ad listener whose loaded and failed callbacks both ignore the ad view they receive.
 */
package by.dalviria.finance.android.ads

import android.view.View
import by.dalviria.ads.AdListener

class SimpleAdListener : AdListener {
    override fun onAdLoaded(adView: View) {
        //do nothing
    }

    override fun onAdFailed(adView: View) {
        //do nothing
    }
}
