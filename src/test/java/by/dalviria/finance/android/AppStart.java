package by.dalviria.finance.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import by.dalviria.finance.android.ui.activities.NavigationActivity;
import by.dalviria.shared.ui.menu.FragmentInfo;

/**
 * The start: the stand-in rates server, then the app from its launcher activity as the host would
 * start it, until the start screen shows its data; writes a screenshot of the window to
 * target/start-screen.png and prints the texts on the screen. Not a test (surefire's default
 * includes leave it out): run it with
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final long TIMEOUT = 60000;
    private static final long SETTLED = 3000;

    @BeforeClass
    public static void startServer() {
        System.out.println("Stand-in rates server: " + AppDriver.server().getUrl());
    }

    @Test
    public void start() throws IOException {
        final Activity activity = AppDriver.launch();
        final View window = activity.getWindow().getDecorView();

        // The start screen is the menu item that the menu selects first (Config.getStartScreen()).
        final NavigationActivity navigation = (NavigationActivity) activity;
        final Class<?> startScreen = ((FragmentInfo) navigation.getMenuItems().get(navigation.getDefaultGroup())).getFragmentClass();
        AppDriver.waitFor("the start screen " + startScreen.getSimpleName(),
                () -> startScreen.isInstance(navigation.getCurrentFragment()), TIMEOUT);

        // Its data has come when neither the server's requests nor the texts change for a while.
        final long[] since = {System.currentTimeMillis()};
        final Object[] last = {null};
        AppDriver.waitFor("the start screen's data", () -> {
            final Object now = AppDriver.server().getRequests().size() + " " + AppDriver.texts(window);
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > SETTLED;
        }, TIMEOUT);

        final File png = new File("target/start-screen.png").getAbsoluteFile();
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final List<String> texts = AppDriver.texts(window);
        System.out.println("Screen " + navigation.getCurrentFragment().getClass().getSimpleName() + ", texts:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + png);
    }
}
