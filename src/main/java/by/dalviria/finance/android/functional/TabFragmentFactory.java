/*
 * A tab Fragment factory that also gives the tab's title, matches Data and updates a filter.
 */
package by.dalviria.finance.android.functional;

import android.support.v4.app.Fragment;

public interface TabFragmentFactory<Data> extends Factory<Fragment> {

    String title();
    boolean match(Data data);
    Data updateFilter(Data filter);

}
