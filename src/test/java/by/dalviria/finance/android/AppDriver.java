package by.dalviria.finance.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.ui.activities.SplashActivity;
import ratesserver.RatesServer;

/**
 * Drives the app as Android would on Robolectric: the stand-in rates server, the launcher activity,
 * then each activity it starts; the main looper runs while background work finishes.
 */
public final class AppDriver {
    private AppDriver() {
    }

    private static RatesServer sServer;

    /**
     * The stand-in server, started once and pointed at by the app's server setting; call it from
     * a @BeforeClass method, since the application reads the setting when it is created.
     */
    public static synchronized RatesServer server() {
        if (sServer == null) {
            sServer = RatesServer.start(0);
            System.setProperty(Config.SERVER_PROPERTY, sServer.getUrl());
        }
        return sServer;
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** Runs the main looper with its clock moved on a little, so delayed work comes due. */
    public static void idle() {
        final ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        looper.idleFor(java.time.Duration.ofMillis(50));
    }

    /** Starts the launcher activity and follows it to the activity it hands over to. */
    public static Activity launch() {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return follow(splash.get(), 20000);
    }

    /** Waits for the activity to start another one and creates that one, as the host would. */
    public static Activity follow(Activity from, long timeoutMillis) {
        final Intent[] next = new Intent[1];
        waitFor("the next activity", () -> {
            next[0] = Shadows.shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        }, timeoutMillis);
        try {
            @SuppressWarnings("unchecked")
            final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Opens the side menu's item with the given title, as a tap on its row does. */
    public static void openMenuItem(Activity activity, String title) {
        final android.widget.ListView menu = (android.widget.ListView) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.menuFragment).getView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            final View row = menu.getAdapter().getView(i, null, menu);
            if (texts(row).contains(title)) {
                menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The views of the given type under the view, in layout order. */
    public static <T extends View> List<T> findViews(View view, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findViews(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
