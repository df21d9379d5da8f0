/*
 * Declares the app's custom maps-receive permission name as a string constant.
 */
package by.dalviria.finance.android;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "by.dalviria.finance.android.permission.MAPS_RECEIVE";
  }
}
