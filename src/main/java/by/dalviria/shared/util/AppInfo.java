/*
 * Reads the app's display label and its version details from the package manager. Each lookup
 * falls back when the package can't be found: the label falls back to the app_name string
 * resource, and the version string falls back to the bare package name.
 */
package by.dalviria.shared.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import by.dalviria.shared.R;

public class AppInfo {

    public static String getAppName(Context context) {
        return resolveAppLabel(context, context.getPackageName(), context.getString(R.string.app_name));
    }

    /**
     * Asks the package manager for the label of packageName. If that package isn't found, the
     * exception is swallowed and the caller's defaultValue is returned instead.
     */
    private static String resolveAppLabel(Context context, String packageName, String defaultValue) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return String.valueOf(packageManager.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return defaultValue;
    }

    /**
     * Builds "package/versionName(versionCode)", e.g. "by.dalviria.app/2.1(21)"; returns only the
     * package name if the package info lookup fails.
     */
    public static String getVersionString(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.packageName + "/" + info.versionName + "(" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return context.getPackageName();
        }
    }

}
