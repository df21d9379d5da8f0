/*
 * Wraps a Yandex AdView as an AdSource. The constructor creates the view and sets its block id and
 * size. loadAd attaches a listener that forwards load success or failure to the given AdListener,
 * then sends a request built from the stored parameters. resume, pause and destroy pass lifecycle
 * calls on to the view.
 */
package by.dalviria.finance.android.ads

import android.content.Context
import android.view.ViewGroup
import by.dalviria.ads.AdListener
import by.dalviria.ads.source.AdSource
import com.yandex.mobile.ads.AdEventListener
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdRequestError
import com.yandex.mobile.ads.AdSize
import com.yandex.mobile.ads.AdView

class YandexAdProvider(
    context: Context,
    blockId: String,
    adSize: AdSize,
    private val parameters: Map<String, String>
) : AdSource {

    val adView: AdView = AdView(context)
    override fun getView() = adView

    init {
        adView.setBlockId(blockId)
        adView.setAdSize(adSize)
    }

    override fun loadAd(adListener: AdListener) {
        adView.setAdEventListener(object : AdEventListener.SimpleAdEventListener() {
            override fun onAdLoaded() {
                adListener.onAdLoaded(adView)
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                adListener.onAdFailed(adView)
            }
        })
        adView.loadAd(AdRequest.Builder().withParameters(parameters).build())
    }

    fun resume() {
        adView.resume()
    }

    fun pause() {
        adView.pause()
    }

    fun destroy() {
        // The view is detached from its parent first, so the destroyed view does not stay in the
        // layout that held it.
        if (adView.parent is ViewGroup) {
            (adView.parent as ViewGroup).removeView(adView)
        }
        adView.removeAllViews()
        adView.destroy()
    }
}
