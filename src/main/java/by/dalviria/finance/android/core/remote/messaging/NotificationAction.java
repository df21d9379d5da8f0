/*
 * Actions a notification tap can request, passed as a serializable intent extra; LAUNCH_APP is the
 * only value.
 */
package by.dalviria.finance.android.core.remote.messaging;

import java.io.Serializable;

public enum NotificationAction implements Serializable {
  LAUNCH_APP;
}
