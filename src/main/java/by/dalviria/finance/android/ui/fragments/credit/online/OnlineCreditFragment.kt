/*
 * Shows the online consumer credit page in the inherited web view screen, titled with the online
 * credit menu string and tracked as "OnlineCredit".
 */
package by.dalviria.finance.android.ui.fragments.credit.online

import android.webkit.WebView

import by.dalviria.finance.android.R
import by.dalviria.finance.android.ui.fragments.WebViewFragment
import by.dalviria.shared.app.TutApplication
import by.dalviria.shared.observable.Maybe

class OnlineCreditFragment : WebViewFragment() {
  /**
   * A fixed page is loaded, so nothing from this fragment's state affects what is shown.
   */
  override fun loadData(webView: WebView) {
    webView.loadUrl("https://finance.example/credits/potrebitelskij/hutk-anlajn/")
  }

  override fun getTitle(): String = TutApplication.getInstance().getString(R.string.menu_online_credit)

  override fun screenTrackingName(): Maybe<String> = Maybe.of("OnlineCredit")
}
