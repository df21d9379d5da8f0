/*
 * A Robolectric test opens two web screens from the menu and checks that each loads its address
 * and hides its progress view once the page is finished. Robolectric's WebView records the last
 * URL it was asked to load but loads nothing, so the test calls onPageFinished on the registered
 * client itself.
 */
package by.dalviria.finance.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /** Each web screen of the menu loads its page, and its progress view goes once the page is loaded. */
    @Test
    public void onlineCreditAndTransfersLoadTheirPages() {
        final Activity activity = AppDriver.launch();
        // Waits for a currency code in the window so the first screen is filled before the menu is
        // used.
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);

        openAndLoad(activity, R.string.menu_online_credit, "https://finance.example/credits/potrebitelskij/hutk-anlajn/");
        openAndLoad(activity, R.string.menu_transfers, "https://p2p.mtbank.by/api/p2pService/transfer?i=PARTNER_ID");
    }

    private static void openAndLoad(Activity activity, int title, String url) {
        AppDriver.openMenuItem(activity, activity.getString(title));
        AppDriver.waitFor("the page " + url, () -> {
            final WebView webView = activity.findViewById(R.id.web_view);
            // The WebView exists only once the new fragment's view has been created, so it is
            // looked up again on every poll.
            return webView != null && url.equals(shadowOf(webView).getLastLoadedUrl());
        }, 20000);
        final WebView webView = activity.findViewById(R.id.web_view);
        final View progress = activity.findViewById(R.id.progress_parent);
        // The progress view must still be visible before the finish callback runs, otherwise the
        // next check proves nothing.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // the page loaded, as the WebView tells its client
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
