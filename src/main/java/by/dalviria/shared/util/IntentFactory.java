package by.dalviria.shared.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentFactory {

    /**
     * Opens the store page of the given package, e.g. "market://details?id=com.google.android.gms".
     */
    public static Intent marketIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * The launcher entry of the given package. It carries FLAG_ACTIVITY_NEW_TASK, because it is
     * started from receivers and other places that are not an activity.
     */
    public static Intent createLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Resolved when started, when the package manager did not name the launcher activity.
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
