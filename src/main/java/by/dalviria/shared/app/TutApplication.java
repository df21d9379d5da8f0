/*
 * Abstract Application base that exposes itself as a process-wide instance, a main-thread Handler
 * and a class-keyed helper map. onCreate calls initializeTrackers, then sets the static instance
 * and the handler, then passes a write-only registry to registerHelpers to fill the map; getHelper
 * reads it back. MultiDex is installed in attachBaseContext only on debug builds at API 14 or
 * above.
 */
package by.dalviria.shared.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;

import java.util.HashMap;
import java.util.Map;

import by.dalviria.shared.observable.Maybe;

public abstract class TutApplication extends Application {

    private static TutApplication mInstance;

    private Handler mMainThreadHandler;

    public static TutApplication getInstance() {
        return mInstance;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // This runs before mInstance is assigned, so anything it triggers that calls getInstance()
        // gets null.
        initializeTrackers();

        mInstance = this;
        // A Handler made without a Looper binds to the current thread's looper, and onCreate runs
        // on the main thread, so onMainThread posts land there.
        mMainThreadHandler = new Handler();
        registerHelpers(mHelpersDomain);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // isDebug is called here, before onCreate, so subclasses must answer it without relying on
        // state set up in onCreate.
        if (isMultiDexEnabled()) {
            MultiDex.install(this);
        }
    }

    protected boolean isMultiDexEnabled() {
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH && isDebug();
    }

    public <HelperType> Maybe<HelperType> getHelper(Class<HelperType> helperClass) {
        // The lookup is by exact class, so a helper registered under an interface is found only
        // with that same interface key; the unchecked cast relies on register having tied each
        // value's type to its key.
        Maybe<Object> possibleHelper = Maybe.ofNullable(mHelpers.get(helperClass));
        return possibleHelper.isPresent() ? Maybe.of((HelperType) possibleHelper.get()) : Maybe.empty();
    }

    public void onMainThread(Runnable r) {
        mMainThreadHandler.post(r);
    }


    private Map<Class<?>, Object> mHelpers = new HashMap<>();
    /**
     * Registering the same class twice keeps only the last implementation.
     */
    private HelperRegistry mHelpersDomain = new HelperRegistry() {
        @Override
        public <HelperType> void register(Class<HelperType> aClass, HelperType impl) {
            TutApplication.this.mHelpers.put(aClass, impl);
        }
    };


    protected abstract void registerHelpers(HelperRegistry helpersDomain);

    protected abstract void initializeTrackers();

    public abstract boolean isDebug();

    public abstract boolean failOnNonFatals();

    public abstract String getFCMSenderId();


}
