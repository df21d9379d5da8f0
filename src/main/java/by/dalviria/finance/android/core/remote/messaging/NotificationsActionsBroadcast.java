/*
 * Handles taps on the rates notification using the extras that FinanceMessagingHelper puts on the
 * broadcast intent. It first asks the system to close its dialogs, including the notification
 * shade. For LAUNCH_APP it then starts the carried activity intent and cancels the notification.
 * It records the tracking event when one is present, whatever the action. The key constants are
 * the contract between sender and receiver and must match on both sides.
 */
package by.dalviria.finance.android.core.remote.messaging;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.HelperLocator;

//Receiver for notification action
public class NotificationsActionsBroadcast extends BroadcastReceiver {

  /**
   * Request code of the pending intent that FinanceMessagingHelper builds.
   */
  public static final int REQUEST_CODE_ACTIVITY = 1;

  public static final String KEY_EXTRA_ACTION = "action.key";
  public static final String KEY_EXTRA_START_SCREEN = "start_screen.key";
  public static final String KEY_EXTRA_ACTIVITY_INTENT = "activity_intent.key";
  public static final String KEY_EXTRA_TRACKER_EVENT = "tracker_event.key";
  public static final String KEY_EXTRA_NOTIFICATION_ID = "notification_id.key";


  @Override
  public void onReceive(Context context, Intent intent) {

    NotificationAction action = (NotificationAction) intent.getSerializableExtra(KEY_EXTRA_ACTION);
    TrackingEvent trackingEvent = (TrackingEvent) intent.getSerializableExtra(
        KEY_EXTRA_TRACKER_EVENT
    );

    //close notification panel if it is opened
    context.sendBroadcast(
        new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
    );

    // A missing or unknown action skips the launch and the cancel, but tracking below still runs.
    if (action == NotificationAction.LAUNCH_APP) {
      context.startActivity(
          (Intent) intent.getParcelableExtra(KEY_EXTRA_ACTIVITY_INTENT)
      );

      NotificationManager manager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The id defaults to -1 when the extra is absent.
      manager.cancel(
          intent.getIntExtra(KEY_EXTRA_NOTIFICATION_ID, -1)
      );
    }

    if (trackingEvent != null) {
      HelperLocator.getHelper(Tracker.class).trackEvent(Maybe.empty(), trackingEvent);
    }
  }
}
