/*
 * Stand-in for Firebase instance id's FirebaseInstanceId (the push service is not served here):
 * hands out this install's token for a sender and scope, a random UUID made on first request and
 * kept in the app's SharedPreferences.
 *
 * getInstance() takes no context, so the application context comes through
 * setApplicationContext(Context), which the stand-ins call with the first context they get: the job
 * dispatcher's GooglePlayDriver and FirebaseInstanceIdService. getInstance() throws
 * IllegalStateException until one of them has.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid.stand_in";
    private static final String KEY_TOKEN = "token|";

    private static Context sApplicationContext;
    private static FirebaseInstanceId sInstance;

    private final SharedPreferences mPreferences;

    private FirebaseInstanceId(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the application context of the given context; the first one given stays.
     */
    public static synchronized void setApplicationContext(Context context) {
        if (sApplicationContext == null && context != null) {
            Context application = context.getApplicationContext();
            sApplicationContext = application != null ? application : context;
        }
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            if (sApplicationContext == null) {
                throw new IllegalStateException("FirebaseInstanceId has no application context yet");
            }
            sInstance = new FirebaseInstanceId(sApplicationContext);
        }
        return sInstance;
    }

    /**
     * The token for this sender and scope: made once and returned unchanged afterwards.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = KEY_TOKEN + authorizedEntity + "|" + scope;
        synchronized (FirebaseInstanceId.class) {
            String token = mPreferences.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (!mPreferences.edit().putString(key, token).commit()) {
                    throw new IOException("The token could not be stored");
                }
            }
            return token;
        }
    }
}
