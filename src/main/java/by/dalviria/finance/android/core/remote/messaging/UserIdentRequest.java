/*
 * The body of the userIdent call, serialized by Gson in FinanceMessagingHelper. It carries the
 * messaging token, a project string, device info and the fixed platform "android". The
 * two-argument constructor sets the IMEI and the provider id to -1.
 */
package by.dalviria.finance.android.core.remote.messaging;

import by.dalviria.shared.device.DeviceInfo;

public class UserIdentRequest {

  /**
   * A fresh DeviceInfo is created for each request object.
   */
  private final DeviceInfo mDeviceInfo = new DeviceInfo();

  private final String mPlatform = "android";

  private final long mImei;
  private final String mRegistrationId;
  private final int mProviderId;

  private final String mProject;

  public UserIdentRequest(
      long imei,
      String registrationId,
      int providerId,
      String project
  ) {
    mImei = imei;
    mRegistrationId = registrationId;
    mProviderId = providerId;
    mProject = project;
  }

  public UserIdentRequest(
      String registrationId,
      String project
  ) {
    // Uses -1 for both the IMEI and the provider id.
    this(-1, registrationId, -1, project);
  }

  public long getImei() {
    return mImei;
  }

  /**
   * Returns the registration id given to the constructor.
   */
  public String getToken() {
    return mRegistrationId;
  }

  public int getProviderId() {
    return mProviderId;
  }

  public String getProject() {
    return mProject;
  }

  public DeviceInfo getDeviceInfo() {
    return mDeviceInfo;
  }

  public String getPlatform() {
    return mPlatform;
  }
}
