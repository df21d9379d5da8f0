/*
 * Checks that a SerializedPreference value outlives its instance under the same key, and that a
 * changed revision drops the stored value for the default.
 */
package by.dalviria.shared.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SerializedPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsValueAcrossInstancesUntilRevisionChanges() {
        final SerializedPreference<ArrayList<String>> stored = new SerializedPreference<>(context, "list", new ArrayList<String>());
        assertEquals(new ArrayList<String>(), stored.get());
        stored.set(new ArrayList<>(Arrays.asList("USD", "EUR")));

        // The default given to this second instance is not used, because a value is already
        // stored.
        assertEquals(Arrays.asList("USD", "EUR"), new SerializedPreference<>(context, "list", new ArrayList<String>()).get());
        // A new revision drops what was stored and writes the default.
        assertEquals(new ArrayList<String>(), new SerializedPreference<>(context, "list", 2, new ArrayList<String>()).get());
        // With revision 2 again, the empty list written just before is kept and the new default
        // ["RUB"] is ignored, so only a change of revision resets the value.
        assertEquals(new ArrayList<String>(), new SerializedPreference<>(context, "list", 2, new ArrayList<>(Arrays.asList("RUB"))).get());
    }
}
