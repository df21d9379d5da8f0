/*
 * Manages push messages for rates. It keeps the device's membership of a rates topic in line with
 * the user's push setting and reports the messaging token to the backend. It also turns incoming
 * "rates" messages into a system notification. The constructor subscribes to the
 * NotificationHandler's "rates" stream, so each message goes through showNotification. That method
 * rechecks the setting, creates the channel on Android O and later, and posts under a fixed id. A
 * tap on the notification goes to NotificationsActionsBroadcast rather than straight to an
 * activity, so the receiver can launch the app, cancel the notification and record a tracking
 * event.
 */
package by.dalviria.finance.android.core.remote.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.json.Parsers;
import by.dalviria.finance.android.core.service.FinanceApi;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.firebase.NotificationHandler;
import by.dalviria.firebase.TopicSubscriberBase;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.dispatch.Receiver;
import by.dalviria.shared.dispatch.message.Message;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.IntentFactory;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;

/*
 * Helper used for managing push notifications
 */
public class FinanceMessagingHelper extends TopicSubscriberBase {

  /**
   * Used both to create the channel and to build the notification; on Android O and later a
   * notification posted to a channel that does not exist is not shown.
   */
  private static final String CHANNEL_FINANCE_NOTIFICATION = "finance-tut-by-notifications";

  /**
   * Being fixed, each new notification replaces the previous one; the same id travels in the tap
   * intent so the receiver can cancel it.
   */
  private static final int NOTIFICATION_ID = 14333;

  private final Gson mGson = Parsers.createDefaultParser();

  public FinanceMessagingHelper() {
    // The subscription is made once per helper instance and ignores the message key.
    HelperLocator.getHelper(NotificationHandler.class)
        .observe("rates")
        .subscribe(
            (Receiver<Message>) (key, message) -> showNotification(message)
        );
  }

  @Override
  public void registerToCloud(String token) {

    Config config = HelperLocator.getHelper(Config.class);

    // The token is not used here; topic membership simply follows the setting at each call, so a
    // changed setting takes effect at the next registration.
    if (config.isPushNotificationsEnabled()) {
      subscribeToTopic("/topics/bcse_rates");
    } else {
      unsubscribeFromTopic("/topics/bcse_rates");
    }
  }

  @Override
  public void registerToRemoteApi(String token) {
    // Sends the token with the sender id. The call is subscribed on the computation scheduler and
    // its result handled on the main thread; failures are only printed.
    HelperLocator.getHelper(FinanceApi.class)
        .sendUserIdent(
            "API_KEY_PLACEHOLDER",
            "userIdent",
            mGson.toJson(new UserIdentRequest(token, getSenderId()))
        ).subscribeOn(io.reactivex.schedulers.Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            this::onResponse,
            Throwable::printStackTrace
        );
  }

  /**
   * A null response is logged with fixed text instead of its fields.
   */
  private void onResponse(UserIdentResponse response) {
    if (response != null) {
      HelperLocator.getHelper(ErrorLogger.class)
          .logMessage(response.toString());
    } else {
      HelperLocator.getHelper(ErrorLogger.class)
          .logMessage("bad response for ident request");
    }
  }

  private void showNotification(Message message) {

    Config config = HelperLocator.getHelper(Config.class);

    // The setting is checked again at display time, so messages that arrive after the user turns
    // pushes off are dropped.
    if (config.isPushNotificationsEnabled()) {

      NotificationManager notificationManager = (NotificationManager) TutApplication
          .getInstance()
          .getSystemService(Context.NOTIFICATION_SERVICE);

      // getSystemService may return null; in that case the message is skipped silently.
      if (notificationManager == null) {
        return;
      }

      // Notification channels exist only from API 26.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        configureChannel(notificationManager, CHANNEL_FINANCE_NOTIFICATION);
      }

      notificationManager.notify(
          NOTIFICATION_ID,
          createSimpleNotification(
              IntentFactory.createLaunchIntent(
                  TutApplication.getInstance(),
                  "by.dalviria.finance.android"
              ),
              message
          )
      );
    }
  }

  /**
   * The channel takes the app name as its visible name, at default importance.
   */
  private static void configureChannel(
      NotificationManager notificationManager,
      String channelId
  ) {
    String name = FinanceTutBy.getInstance().getString(R.string.app_name);
    NotificationChannel notificationChannel =
        new NotificationChannel(
            channelId,
            name,
            NotificationManager.IMPORTANCE_DEFAULT
        );

    notificationManager.createNotificationChannel(notificationChannel);
  }

  private Notification createSimpleNotification(
      Intent intent,
      Message m
  ) {
    Context context = TutApplication.getInstance();

    // The broadcast carries the action, the activity intent, a tracking event and the notification
    // id, and NotificationsActionsBroadcast.onReceive reads each of them back under the same keys.
    Intent broadcastServiceIntent = new Intent(context, NotificationsActionsBroadcast.class);
    broadcastServiceIntent.putExtra(NotificationsActionsBroadcast.KEY_EXTRA_ACTION, NotificationAction.LAUNCH_APP);
    // This extra goes on the activity intent itself, not on the broadcast intent, so it reaches
    // the launched activity.
    intent.putExtra(NotificationsActionsBroadcast.KEY_EXTRA_START_SCREEN, BestRates.class.getSimpleName());
    broadcastServiceIntent.putExtra(NotificationsActionsBroadcast.KEY_EXTRA_ACTIVITY_INTENT, intent);
    broadcastServiceIntent.putExtra(NotificationsActionsBroadcast.KEY_EXTRA_TRACKER_EVENT, new TrackingEvent("push", "view"));
    broadcastServiceIntent.putExtra(NotificationsActionsBroadcast.KEY_EXTRA_NOTIFICATION_ID, NOTIFICATION_ID);
    // FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code, so the extras
    // of the latest message are used.
    PendingIntent updateMemoDailyPendingIntent = PendingIntent
        .getBroadcast(
            context,
            NotificationsActionsBroadcast.REQUEST_CODE_ACTIVITY,
            broadcastServiceIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        );

    String appName = context.getString(R.string.app_name);
    // Falls back to the app name when the message text is null; the result is used only as the
    // ticker, while the content title is always the app name.
    String title = Maybe.ofNullable(m.getMessage()).orElse(appName);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_FINANCE_NOTIFICATION)
        .setTicker(title)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push_large))
        .setSmallIcon(R.drawable.ic_push_small)
        .setWhen(System.currentTimeMillis())
        .setContentTitle((CharSequence) appName)
        .setContentText(m.getMessage())
        .setStyle(
            new NotificationCompat.BigTextStyle().bigText(m.getMessage())
        )
        .setContentIntent(updateMemoDailyPendingIntent)
        .setAutoCancel(true);

    // Priority affects devices before Android O; from O on, the channel importance decides.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setPriority(Notification.PRIORITY_MAX);
    }

    return builder.build();
  }

  /**
   * The constant returned here is sent as the project of the identification request.
   */
  public String getSenderId() {
    return "YOUR_SENDER_ID";
  }
}
