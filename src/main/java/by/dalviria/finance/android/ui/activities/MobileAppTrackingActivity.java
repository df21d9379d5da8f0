package by.dalviria.finance.android.ui.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of SplashActivity, named for the mobile app tracking service that measured the app's
 * launches. No such service is part of this build, so it adds nothing to AppCompatActivity.
 */
public class MobileAppTrackingActivity extends AppCompatActivity {
}
