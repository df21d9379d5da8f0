package by.dalviria.shared.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.dalviria.shared.R;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.executor.AppExecutors;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.rx.errors.ErrorConsumer;
import by.dalviria.shared.ui.message.MessageView;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.widget.ProgressIndicator;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;

/**
 * The base class for the app's fragments.
 *
 * It allows a host activity to handle common operations like navigation, 'home' action, etc.
 */
public abstract class TutBaseFragment extends Fragment {

    private MessageView mNotificationsController;
    private SharedPreferences mState;

    // region Disposables
    private CompletableSubject mUnSubscribeOnDestroyView;
    private CompletableSubject mUnSubscribeOnStop;
    // endregion

    public TutBaseFragment() {
        // The preferences file is named after the class's simple name, so all instances of one
        // fragment class share the same saved state.
        mState = TutApplication.getInstance().getSharedPreferences(getClass().getSimpleName(),
                Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A child's saved state is cleared when its TutBaseFragment parent has no state to restore,
        // which keeps the child from restoring values that belong to an older parent state.
        if (getParentFragment() instanceof TutBaseFragment
                && !((TutBaseFragment) getParentFragment()).isRestoredState()) {
            resetState();
        }

        // This stays null unless the host activity implements MessageView.
        if (context instanceof MessageView)
            mNotificationsController = (MessageView) context;
    }

    protected MessageView getNotificationsController() {
        return mNotificationsController;
    }

    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.app_name);
    }



    @LayoutRes
    protected abstract int getInflateLayoutResId();

    @DrawableRes
    public abstract int getLogoId();

    public String getSubTitle() {
        return "";
    }

    /**
     * Traverses the navigation stack 'up'.
     * @return '{@code true}' if the current fragment or one of its parents has handled this event.
     * '{@code false}' otherwise.
     */
    public boolean navigateUp(){
        return false;
    }

    /**
     * Returns the number of parent fragments, which support navigating 'up' through the navigation stack.
     * @return 0 if the current fragment does not support navigating 'up'.
     * Hierarchy level of the current fragment otherwise. First level starts with 1.
     */
    public int getNavigateLevel() {
        // 0 means the host shows the menu icon, and any value above 0 shows the back icon.
        return 0;
    }

    protected View inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(getInflateLayoutResId(), container, false);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflateView(inflater, container);

        // protect from some errors when a touch goes to underlying fragment.
        view.setOnTouchListener((__, ___) -> true);

        return view;
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new subject is made for each view, because the one for the previous view was completed
        // in onDestroyView.
        mUnSubscribeOnDestroyView = CompletableSubject.create();
        // restore the state on a later iteration of the message loop
        new Handler().post(this::requestStateRestore);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is reported on every start, not only the first one, so returning to the screen
        // counts again.
        if (this instanceof ScreenNameProvider) {
            final ScreenNameProvider provider = ((ScreenNameProvider) this);
            HelperLocator.getHelper(Tracker.class).trackScreen(provider.getScreenName());
        }
        // A new subject is made for each start, because onStop completes the previous one.
        mUnSubscribeOnStop = CompletableSubject.create();
    }

    protected void unSubscribeOnDestroyView(@NonNull Disposable uiSubscriber) {
        // Once this check fails, the disposable is disposed at once and the late call is logged,
        // not queued.
        if (!mUnSubscribeOnDestroyView.hasComplete()) {
            // Registered disposables are disposed when the subject completes in onDestroyView.
            mUnSubscribeOnDestroyView.subscribe(() -> {
                if (!uiSubscriber.isDisposed()) {
                    uiSubscriber.dispose();
                }
            }, ErrorConsumer::new);
        } else {
            uiSubscriber.dispose();
            HelperLocator.getHelper(ErrorLogger.class).logException(
                    new IllegalStateException("unSubscribeOnDestroyView is called after onDestroyView"));
        }
    }

    /**
     * Disposes {@code uiSubscriber} when {@link #onStop} is called.
     */
    protected void unSubscribeOnStop(@NonNull Disposable uiSubscriber) {
        // Same rule as unSubscribeOnDestroyView, but tied to onStop.
        if (!mUnSubscribeOnStop.hasComplete()) {
            mUnSubscribeOnStop.subscribe(() -> {
                if (!uiSubscriber.isDisposed()) {
                    uiSubscriber.dispose();
                }
            }, ErrorConsumer::new);
        } else {
            uiSubscriber.dispose();
            HelperLocator.getHelper(ErrorLogger.class).logException(
                    new IllegalStateException("unSubscribeOnStop is called after onStop"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Completing the subject disposes everything registered through unSubscribeOnStop since
        // the last onStart.
        mUnSubscribeOnStop.onComplete();
    }

    @NonNull
    protected <Data> Observable<Data> withProgress(@NonNull Observable<Data> data,
                                                   ProgressIndicator progress) {
        // Progress is hidden on completion or on error.
        return data
                .doOnSubscribe(s -> progress.showProgress())
                .doOnComplete(progress::hideProgress)
                .doOnError(e -> progress.hideProgress());
    }

    @NonNull
    protected <Data> Single<Data> withProgress(@NonNull Single<Data> data,
                                               ProgressIndicator progress) {
        // Progress is shown when the Single is subscribed.
        return data
                .doOnSubscribe(disposable -> progress.showProgress())
                .doOnSuccess((Data t) -> progress.hideProgress())
                .doOnError(e -> progress.hideProgress());
    }

    /**
     * Runs Observable on separate thread, so that UI thread does not block
     */
    @NonNull
    protected <Data> Observable<Data> inBackGround(@NonNull Observable<Data> processor) {
        // The work runs on the shared io executor and results come back on the main thread, so
        // subscribers may touch views.
        return processor
                .subscribeOn(Schedulers.from(AppExecutors.ioExecutor))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    protected <Data> Single<Data> inBackGround(@NonNull Single<Data> processor) {
        return processor.subscribeOn(Schedulers.from(AppExecutors.ioExecutor))
                        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Writes the state that is saved when the view is destroyed.
     */
    protected void onSaveInstanceState(SharedPreferences.Editor spEditor) {
    }

    /**
     * Reads the state saved by {@link #onSaveInstanceState(SharedPreferences.Editor)}.
     */
    protected void onRestoreInstanceState(SharedPreferences prefs) {
    }

    /**
     * If current fragment is responsible of saving state
     * @return {@code false} by default
     */
    protected boolean storesState() {
        // Subclasses override this to return true so their state is written in onDestroyView.
        return false;
    }

    public void resetState() {
        // The clear is applied asynchronously, and it also removes the "stores state" marker.
        mState.edit().clear().apply();
    }

    protected void requestStateRestore() {
        onRestoreInstanceState(mState);
    }

    protected final boolean isRestoredState() {
        // A fragment that does not store state always counts as restored.
        return !storesState() || hasState();
    }

    private boolean hasState() {
        return !mState.getAll().isEmpty();
    }

    private void saveInstanceState() {
        if (storesState()) {
            final SharedPreferences.Editor editor = mState.edit();
            // The marker makes hasState true even when onSaveInstanceState writes nothing.
            editor.putBoolean("stores state", true);
            onSaveInstanceState(editor);
            editor.apply();
        }
    }

    @Override
    public void onDestroyView() {
        // Subscriptions tied to the view are disposed before the state is saved and before super
        // tears the view down.
        mUnSubscribeOnDestroyView.onComplete();
        saveInstanceState();
        super.onDestroyView();
    }

    protected <Type> Receiver<Type> onVisible(Receiver<Type> receiver) {
        // Values that arrive while the fragment is not visible are dropped, not delivered later.
        return (Type value) -> {
            if (isVisible()) {
                receiver.receive(value);
            }
        };
    }

    protected Runnable onVisible(Runnable runnable) {
        return () -> {
            if (isVisible()) {
                runnable.run();
            }
        };
    }

    protected void ignoreErrors(Runnable runnable){
        // Only Exception is caught, so Error subclasses still propagate, and a caught exception is
        // logged and swallowed.
        try {
            runnable.run();
        } catch (Exception e) {
            HelperLocator.getHelper(ErrorLogger.class).logException(e);
        }
    }
}
