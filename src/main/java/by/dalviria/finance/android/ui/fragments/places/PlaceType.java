/*
 * Defines the two place categories, branches and ATMs, that can be shown. Each carries a title, a
 * default name, a tracker label and a service group number. As a Predicate it keeps services whose
 * ServiceGroup number equals its own. fromString maps the text keys of each constant back to the
 * enum.
 */
package by.dalviria.finance.android.ui.fragments.places;

import android.text.TextUtils;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.orm.entities.ServiceGroup;
import by.dalviria.shared.util.Predicate;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum PlaceType implements Predicate<Service>, Serializable {
    /**
     * Parsing accepts both "bank" and "branch", but toString gives only "branch".
     */
    BRANCH(R.string.tab_title_branches, 0, R.string.branch, "Banks") {
        @Override
        protected List<String> keys() {
            return Arrays.asList("bank", "branch");
        }

        @Override
        public String toString() {
            return "branch";
        }
    },
    ATM(R.string.tab_title_atms, 1, R.string.atm, "ATMs") {
        @Override
        protected List<String> keys() {
            return Collections.singletonList("atm");
        }

        @Override
        public String toString() {
            return "atm";
        }
    };

    /**
     * Searches the key list of each constant, so "bank" returns BRANCH. Unmatched or null input
     * throws rather than returning null.
     */
    public static PlaceType fromString(String name) {
        for (PlaceType placeType : values()) {
            if (placeType.keys().contains(name))
                return placeType;
        }

        throw new IllegalStateException("unknown place type");
    }

    protected abstract List<String> keys();

    private final int mTitleId;
    /**
     * This is the group number that matches compares against: 0 for BRANCH and 1 for ATM.
     */
    private final int mServicesGroup;
    private final int mPlaceDefaultNameId;
    /**
     * A fixed label returned as is by trackerTitle. It is not looked up from resources.
     */
    private final String mTrackerTitle;


    public String defaultName() {
        return FinanceTutBy.getInstance().getString(mPlaceDefaultNameId);
    }

    public String title() {
        return FinanceTutBy.getInstance().getString(mTitleId);
    }

    PlaceType(int titleId, int servicesGroup, int placeDefaultName, String trackerId) {
        mTitleId = titleId;
        mServicesGroup = servicesGroup;
        mPlaceDefaultNameId = placeDefaultName;
        mTrackerTitle = trackerId;
    }

    /**
     * A service belongs to this type when ServiceGroup.getGroup returns the group number of this
     * constant.
     */
    @Override
    public boolean matches(Service service) {
        return ServiceGroup.getGroup(service) == mServicesGroup;
    }

    /**
     * When the place name is null or empty, falls back to the localized default, such as the
     * R.string.atm text for ATM.
     */
    public String displayName(Place place) {
        if(TextUtils.isEmpty(place.getName())) {
            return defaultName();
        } else {
            return place.getName();
        }
    }

    public String trackerTitle() {
        return mTrackerTitle;
    }
}
