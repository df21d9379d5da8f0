/*
 * Stand-in for firebase-jobdispatcher's GooglePlayDriver (the scheduler runs on the Play services
 * host, which is not here): keeps the application context that scheduled jobs' services run in.
 * Being the first stand-in the app hands a context to, it also gives that context to the
 * FirebaseInstanceId stand-in.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class GooglePlayDriver {

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        Context application = context.getApplicationContext();
        mContext = application != null ? application : context;
        FirebaseInstanceId.setApplicationContext(mContext);
    }

    Context getContext() {
        return mContext;
    }
}
