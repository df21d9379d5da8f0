/*
 * Gives the sliding tabs fixed colours: each tab gets the same selected-indicator colour and the
 * same divider colour, both read from app resources whatever the position.
 */
package by.dalviria.finance.android.ui.fragments.places;

import android.support.v4.content.ContextCompat;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.shared.widget.tabs.SlidingTabLayout;

public class PlacesTabsColorizer implements SlidingTabLayout.TabColorizer {


    @Override
    public int getIndicatorColor(int position) {
        return ContextCompat.getColor(FinanceTutBy.getInstance(), R.color.tut_light_tab_selected);
    }

    @Override
    public int getDividerColor(int position) {
        return ContextCompat.getColor(FinanceTutBy.getInstance(), R.color.tut_light_tabs_divider);
    }

}
