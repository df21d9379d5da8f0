/*
 * Pairs a place type with an optional branch type to select places. toString builds a combined key
 * that equals and hashCode both rely on. toSql turns the same pair into a SQL condition on the
 * Place table, and title chooses a label, preferring the branch type's.
 */
package by.dalviria.finance.android.ui.fragments.places;

import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.utils.SqlUtils;
import by.dalviria.shared.observable.Maybe;

import java.io.Serializable;

public class PlaceTypeFilter implements Serializable {
    private final PlaceType mPlaceType;
    /**
     * An empty value adds no sub-type condition to toSql, so the filter covers every sub-type of
     * the place type.
     */
    private final Maybe<BranchType> mBranchType;

    public PlaceTypeFilter(PlaceType placeType) {
        this(placeType, Maybe.<BranchType>empty());
    }
    public PlaceTypeFilter(PlaceType placeType, BranchType branchType) {
        this(placeType, Maybe.of(branchType));
    }

    private PlaceTypeFilter(PlaceType placeType, Maybe<BranchType> branchType) {
        mPlaceType = placeType;
        mBranchType = branchType;
    }

    public PlaceType placeType() {
        return mPlaceType;
    }

    public String title() {
        if(mBranchType.isPresent())
            return mBranchType.get().title();
        else
            return mPlaceType.title();
    }

    public String trackerTitle() {
        return mPlaceType.trackerTitle();
    }

    /**
     * BRANCH with EXCHANGER gives "branchexchanger", BRANCH with DEPARTMENT gives
     * "branchDEPARTMENT", and BRANCH alone gives "branch".
     */
    @Override
    public String toString() {
        String str = mPlaceType.toString();
        if(mBranchType.isPresent()) {
            str += mBranchType.get().toString();
        }

        return str;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof PlaceTypeFilter) {
            return toString().equals(o.toString());
        }

        // Object identity here, so any object that is not a PlaceTypeFilter is unequal.
        return super.equals(o);
    }

    /**
     * Compares against the enum name(), not toString, so BRANCH is matched as "BRANCH". The
     * place_sub_type condition is added only when a branch type is present.
     */
    public String toSql() {
        String query = DatabaseHelper.tableName(Place.class) + ".place_type = " + SqlUtils.toSqlText(mPlaceType.name());

        if(mBranchType.isPresent()) {
            query += " AND " + DatabaseHelper.tableName(Place.class) + ".place_sub_type = " + SqlUtils.toSqlText(mBranchType.get().name());
        }

        return query;
    }
}
