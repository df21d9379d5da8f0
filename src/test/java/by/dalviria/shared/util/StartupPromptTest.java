/*
 * Drives StartupPrompt against the LaunchStorage that HelperLocator supplies. advanceStartStep is
 * called once per simulated launch and isPromptEnabled is checked after it, while the tests also
 * set and read the stored launch counter, step and postponement time directly.
 */
package by.dalviria.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import by.dalviria.shared.device.LaunchStorage;

@RunWith(RobolectricTestRunner.class)
public class StartupPromptTest {
    private final LaunchStorage mStorage = HelperLocator.getHelper(LaunchStorage.class);

    @Test
    public void fiveLaunchesAreCountedBeforeThePromptAndTheCountStartsAgain() {
        // Launches one to four leave the prompt off; the assertion message names the launch that
        // failed.
        for (int launch = 1; launch <= 4; launch++) {
            StartupPrompt.advanceStartStep(mStorage);
            assertFalse("launch " + launch, StartupPrompt.isPromptEnabled(mStorage));
        }
        StartupPrompt.advanceStartStep(mStorage);
        assertTrue(StartupPrompt.isPromptEnabled(mStorage));
        // After the fifth launch the step has moved to 1 and the stored counter reads 5.
        assertEquals(1, mStorage.getStepToStart());
        assertEquals(5, mStorage.getLaunchCounter());
    }

    @Test
    public void aPostponementHoldsUntilItsTimeAndTheFinalStepNeverChanges() {
        final long day = 24 * 60 * 60 * 1000L;
        // Postponed: the time decides, not the launch count.
        mStorage.updateLaunchCounter(1);
        // A postponement thirty days ahead keeps the prompt off even though a launch is counted.
        mStorage.updateTimeToStart(System.currentTimeMillis() + 30 * day);
        StartupPrompt.advanceStartStep(mStorage);
        assertFalse(StartupPrompt.isPromptEnabled(mStorage));

        mStorage.updateTimeToStart(System.currentTimeMillis() - 1);
        StartupPrompt.advanceStartStep(mStorage);
        assertTrue(StartupPrompt.isPromptEnabled(mStorage));
        // Once the postponement time has passed, the prompt turns on and the stored time is
        // cleared to 0.
        assertEquals(0, mStorage.getTimeToStart());

        // Step 4 (rated or mailed) is final.
        mStorage.updateStepToStart(4);
        mStorage.updateTimeToStart(System.currentTimeMillis() - day);
        StartupPrompt.advanceStartStep(mStorage);
        mStorage.updateTimeToStart(0);
        mStorage.updateLaunchCounter(1);
        // With step 4 set, neither a passed time nor a fresh launch count moves the step or turns
        // the prompt on.
        StartupPrompt.advanceStartStep(mStorage);
        assertEquals(4, mStorage.getStepToStart());
        assertFalse(StartupPrompt.isPromptEnabled(mStorage));
    }
}
