/*
 * Robolectric tests of the rating prompt that appears on app launch, with its launch counter and
 * next-start time kept in LaunchStorage. Each AppDriver.launch() counts as one launch, and
 * dialog() idles the main looper and then returns the fragment tagged "dialog" only while its
 * dialog is showing. tap finds a button by its text through a depth-first walk of the dialog's
 * views and clicks it. The first test depends on launches within one test adding up, while the
 * second sets the counter so that its single launch shows the prompt.
 */
package by.dalviria.finance.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.shared.device.LaunchStorage;
import by.dalviria.shared.util.HelperLocator;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Test
    public void showsAtTheFifthLaunchNotAgainAfterNotNowAndDislikeLeadsToAFeedbackMail() {
        // The first four launches show nothing; the prompt appears only on the fifth.
        for (int launch = 1; launch <= 4; launch++) {
            assertNull("launch " + launch, dialog(AppDriver.launch()));
        }
        Activity activity = AppDriver.launch();
        // The prompt has two steps: tap asserts that a dialog is showing before each click, so the
        // like answer must lead to a second question.
        tap(activity, R.string.rating_like);
        tap(activity, R.string.not_now);
        assertNull(dialog(activity));
        final LaunchStorage storage = HelperLocator.getHelper(LaunchStorage.class);
        // Adding one minute before truncating keeps a time just under 30 days ahead from rounding
        // down to 29: 30 days minus 5 ms plus 60 s gives 30 days.
        final long days = TimeUnit.MILLISECONDS.toDays(storage.getTimeToStart() - System.currentTimeMillis() + 60000);
        assertEquals(30, days);
        assertNull(dialog(AppDriver.launch()));

        // Thirty days later the prompt comes back.
        storage.updateTimeToStart(System.currentTimeMillis() - 1);
        activity = AppDriver.launch();
        tap(activity, R.string.rating_dislike);
        tap(activity, R.string.share);
        // The share button starts a chooser, and the mail intent is carried inside it as
        // EXTRA_INTENT.
        final Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.rating_comment_email_addressee), mail.getData().getSchemeSpecificPart());
        assertNull(dialog(AppDriver.launch()));
    }

    @Test
    public void likeLeadsToTheStorePage() {
        // The launch that ends the countdown.
        HelperLocator.getHelper(LaunchStorage.class).updateLaunchCounter(1);
        final Activity activity = AppDriver.launch();
        tap(activity, R.string.rating_like);
        tap(activity, R.string.want);
        final Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        // The store page address is built from the app's package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getData().toString());
        assertNull(dialog(activity));
    }

    private static DialogFragment dialog(Activity activity) {
        AppDriver.idle();
        final DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
        // Returns null when there is no fragment, when its dialog is not created yet, or when it
        // is hidden, so callers can use assertNull after a dismissal.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    /** Taps the shown rating dialog's button with this text. */
    private static void tap(Activity activity, int text) {
        final DialogFragment dialog = dialog(activity);
        assertNotNull("no rating dialog", dialog);
        final Button button = find(dialog.getDialog().getWindow().getDecorView(), activity.getString(text));
        assertNotNull(activity.getString(text), button);
        // performClick returns true only when a click listener ran, so this also checks that the
        // button is wired.
        assertTrue(button.performClick());
        AppDriver.idle();
    }

    private static Button find(View view, String text) {
        // contentEquals is used because getText returns a CharSequence; children are searched
        // depth-first and the first match in child order wins.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
