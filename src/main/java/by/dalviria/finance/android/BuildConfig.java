package by.dalviria.finance.android;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "by.dalviria.finance.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 42;
    public static final String VERSION_NAME = "2.10.2";
    public static final int TEST_DATA = 0;
    public static final int API_VERSION = 4;
    public static final String FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";
    public static final String SERVER_HOST = "rates-portal.example";
}
