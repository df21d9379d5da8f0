/*
 * Checks that AdMixAdapter mixes ad rows into a 25-item list at the rows a placement picks (row 3,
 * then every 21 rows), and that the other rows still show their items in order. The test's ad
 * source counts its loads and returns one shared view. A 2-item list gets no ads at all.
 */
package by.dalviria.ads.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import by.dalviria.ads.AdListener;
import by.dalviria.ads.source.AdSource;

@RunWith(RobolectricTestRunner.class)
public class AdMixAdapterTest {

    /** Ads at row 3 and then every 21 rows, as the rate lists place them. */
    private static final AdPlacement PLACEMENT = new AdPlacement() {
        @Override
        public boolean isAdPosition(int position) {
            // Row 3 gives index 0 and row 24 gives 21, so both are ad rows; row 4 gives 1 and is
            // not.
            final int index = position - 3;
            return index >= 0 && index % 21 == 0;
        }

        @Override
        public int getAdsCount(int count) {
            // For 25 items, (25 - 3) / 21 + 1 = 2 ads; fewer than 3 items give none.
            return count >= 3 ? ((count - 3) / 21) + 1 : 0;
        }
    };

    @Test
    public void adRowsAreMixedInAndItemRowsKeepTheirItems() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            items.add("item " + i);
        }
        final View adView = new View(activity);
        final int[] loads = new int[1];
        final AdMixAdapter<ArrayAdapter<String>> adapter = new AdMixAdapter<>(activity,
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items), PLACEMENT, new AdSource() {
                    @Override
                    public void loadAd(AdListener listener) {
                        loads[0]++;
                    }

                    @Override
                    public View getView() {
                        return adView;
                    }
                });

        // 27 is 25 items plus 2 ad rows.
        assertEquals(27, adapter.getCount());
        final FrameLayout parent = new FrameLayout(activity);
        final List<String> rows = new ArrayList<>();
        for (int row = 0; row < adapter.getCount(); row++) {
            final View view = adapter.getView(row, null, parent);
            if (view instanceof AdItemView) {
                // The ad row is the topmost parent of the source's view, so that view was placed
                // inside it.
                assertSame(view, adView.getRootView());
                rows.add("ad");
            } else {
                rows.add(String.valueOf(adapter.getItem(row)));
            }
        }
        assertEquals("ad", rows.get(3));
        // Each item row after an ad moves down by one: row 4 shows item 3, and after the second ad
        // at row 24, row 26 shows item 24.
        assertEquals("item 3", rows.get(4));
        assertEquals("item 22", rows.get(23));
        assertEquals("ad", rows.get(24));
        assertEquals("item 24", rows.get(26));
        // One load for each of the two ad rows.
        assertEquals(2, loads[0]);

        // Too few items for an ad: none is mixed in.
        assertEquals(2, new AdMixAdapter<>(activity,
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items.subList(0, 2)), PLACEMENT).getCount());
    }
}
