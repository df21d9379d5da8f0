/*
 * Shows the money transfer page in the inherited web view screen, titled with the transfers menu
 * string and tracked as "Transfers".
 */
package by.dalviria.finance.android.ui.fragments.transfers

import android.webkit.WebView

import by.dalviria.finance.android.R
import by.dalviria.finance.android.ui.fragments.WebViewFragment
import by.dalviria.shared.app.TutApplication
import by.dalviria.shared.observable.Maybe

class TransfersFragment : WebViewFragment() {
  /**
   * The page address and its query parameter are fixed, so nothing from this fragment's state goes
   * into the request.
   */
  override fun loadData(webView: WebView) {
    webView.loadUrl("https://p2p.mtbank.by/api/p2pService/transfer?i=PARTNER_ID")
  }

  override fun getTitle(): String = TutApplication.getInstance().getString(R.string.menu_transfers)

  override fun screenTrackingName(): Maybe<String> = Maybe.of("Transfers")
}
