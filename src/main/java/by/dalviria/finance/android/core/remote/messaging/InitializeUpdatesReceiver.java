/*
 * A broadcast receiver whose onReceive has no effect, so any broadcast delivered to it is received
 * and ignored.
 */
package by.dalviria.finance.android.core.remote.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InitializeUpdatesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intentionally does nothing.
    }
}
