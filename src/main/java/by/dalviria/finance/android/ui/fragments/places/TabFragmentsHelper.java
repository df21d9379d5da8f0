/*
 * Turns an ordered list of tab factories into a ViewPager adapter and maps between tab positions
 * and filter values. A position picks the factory that builds, titles and updates the filter for
 * that page, and a filter picks the first factory that matches it. The list order therefore
 * defines both page order and position lookups.
 */
package by.dalviria.finance.android.ui.fragments.places;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import by.dalviria.finance.android.functional.TabFragmentFactory;

import java.util.List;

public class TabFragmentsHelper<Filter> {

    private final List<TabFragmentFactory<Filter>> mFactories;

    public TabFragmentsHelper(List<TabFragmentFactory<Filter>> factories) {
        mFactories = factories;
    }

    public PagerAdapter createPagerAdapter(FragmentManager manager) {
        return new FragmentStatePagerAdapter(manager) {

            @Override
            public Fragment getItem(int position) {
                return createFragment(position);
            }

            @Override
            public int getCount() {
                return mFactories.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getFactory(position).title();
            }

            @Override
            public Parcelable saveState() {
                return null;
            }    //no states
        };
    }

    public Filter updateFilter(Filter filter, int position) {
        return getFactory(position).updateFilter(filter);
    }

    public int getPosition(Filter filter) {
        for (int i = 0; i < mFactories.size(); i++) {
            if (mFactories.get(i).match(filter)) {
                return i;
            }
        }
        // A filter no factory matches falls back to the first tab.
        return 0;
    }

    private Fragment createFragment(int position) {
        // The factory's result is cast, so create must return a Fragment or a ClassCastException
        // is thrown.
        return (Fragment) getFactory(position).create();
    }

    private TabFragmentFactory<Filter> getFactory(int page) {
        return mFactories.get(page);
    }

}
