/*
 * The reply to the userIdent call; FinanceMessagingHelper uses only its toString, which it writes
 * to the error log.
 */
package by.dalviria.finance.android.core.remote.messaging;

import java.util.List;

public class UserIdentResponse {

  private final String mCommand;
  private final String mStatus;
  private final List<String> mMessages;

  public UserIdentResponse(
      String command,
      String status,
      List<String> messages
  ) {
    mCommand = command;
    mStatus = status;
    mMessages = messages;
  }

  @Override
  public String toString() {
    // Gives, for example, "UserIdentResponse : command = c; status = s; messages = [m]".
    return "UserIdentResponse : " +
        "command = " + mCommand + ";" +
        " status = " + mStatus + ";" +
        " messages = " + mMessages;
  }
}
