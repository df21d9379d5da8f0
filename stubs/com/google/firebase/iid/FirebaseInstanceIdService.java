/*
 * Stand-in for Firebase instance id's FirebaseInstanceIdService (the push service is not served
 * here): a service told when the token changes. Started with an intent, it calls onTokenRefresh.
 * It hands the application context to FirebaseInstanceId when created.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.setApplicationContext(this);
    }

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
