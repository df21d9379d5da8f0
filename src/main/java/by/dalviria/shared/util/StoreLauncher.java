/*
 * Opens app store pages: this app's own listing, a publisher search and the Google Play services
 * listing. When no activity can handle the intent, ActivityNotFoundException is caught and nothing
 * happens.
 */
package by.dalviria.shared.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

public class StoreLauncher {

    public static void openAppPage(Context context) {
        try {
            context.startActivity(IntentFactory.marketIntent(context.getPackageName()));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openMarketPublisher(Activity activity) {
        Intent marketPubService = new Intent(Intent.ACTION_VIEW);
        // Uses the market scheme's "pub:" search to list the publisher's apps rather than a single
        // app.
        marketPubService.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
        try {
            activity.startActivity(marketPubService);
        } catch (ActivityNotFoundException exc) {
        }
    }

    public static void openGooglePlayServices(FragmentActivity activity) {
        try{
            // Opens the listing for the Google Play services package through the same market
            // intent used for this app.
            activity.startActivity(IntentFactory.marketIntent("com.google.android.gms"));
        } catch (ActivityNotFoundException ignored){
        }
    }

}
