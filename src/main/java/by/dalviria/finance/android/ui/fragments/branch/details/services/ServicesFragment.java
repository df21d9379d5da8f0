/*
 * Lists the services offered at one place, read from the "place" argument, with that place's bank
 * name shown in the title view above the list. Data comes from a ServicesManager built for the
 * place with the application's config, remote facade, an ORM-backed cache controller and an error
 * receiver that ignores errors, and BaseListFragment feeds the results into a ServicesAdapter.
 * Rows are not enabled, no ads are shown and over-scroll refresh is turned off once the view
 * exists.
 */
package by.dalviria.finance.android.ui.fragments.branch.details.services;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.functional.IgnoreErrors;
import by.dalviria.finance.android.managers.DataManager;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseListFragment;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;

import java.util.List;

public class ServicesFragment extends BaseListFragment<Service, ServicesAdapter> {

    private Place mPlace;

    @Override
    protected ServicesAdapter createListAdapter(List<Service> items) {
        return new ServicesAdapter(getActivity(), items);
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_filter_services);
    }

    /**
     * mPlace must already be set, because the ServicesManager constructor reads its place type.
     * The activity's application is cast to the app's own class and the activity to
     * OrmLiteBaseFragmentActivity, so any other host throws ClassCastException.
     */
    @Override
    protected DataManager<List<Service>> createDataManager(Activity activity) {
        return new ServicesManager(
                mPlace,
                ((FinanceTutBy) activity.getApplication()).getConfig(),
                ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
                new ORMCacheController(((FinanceTutBy) activity.getApplication()).getConfig(),
                        ((OrmLiteBaseFragmentActivity) activity).getHelper()),
                new IgnoreErrors());
    }

    /**
     * The place is read before super.onAttach so it is set before any base-class attach code runs;
     * a null arguments bundle fails here with a NullPointerException.
     */
    @Override
    public void onAttach(Activity activity) {
        mPlace = (Place) getArguments().getSerializable("place");
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the base class has set up the list and swipe layout
        // first.
        disableOverScrollRefresh();
        ((TextView) view.findViewById(R.id.title)).setText(mPlace.getBank().name());
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("DetailsDepartmentServices_");
    }

    /**
     * Rows are disabled, so onItemSelected is left empty.
     */
    @Override
    protected boolean areItemsEnabled() {
        return false;
    }

    @Override
    protected void onItemSelected(Service selected) {

    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_services;
    }

    @Override
    protected boolean hasAds() {
        return false;
    }


    /**
     * These ids, together with the swipe layout id, must exist in fragment_services for the base
     * list fragment to find its views.
     */
    @Override
    protected int listViewId() {
        return R.id.list_view;
    }

    @Override
    protected int indicatorContainer() {
        return R.id.main_content;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.swipe;
    }
}
