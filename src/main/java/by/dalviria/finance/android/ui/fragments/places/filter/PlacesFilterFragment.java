/*
 * Edits a PlacesFilter read from the fragment arguments under "places_filter". The fragment builds
 * boolean toggles at once and fills in service and bank pickers when their managers deliver data.
 * Every change goes through updateFilter. It stores the new filter in mFilter and in the
 * arguments, then shows the apply and cancel actions only while the filter differs from the target
 * fragment's. Apply tracks the filter, pushes it to the target PlacesFragment and pops the back
 * stack; cancel only pops. updateFilter casts the target fragment to PlacesFragment, so the target
 * must be one whenever a change or onResume runs.
 */
package by.dalviria.finance.android.ui.fragments.places.filter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.functional.IgnoreErrors;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.fragments.branch.details.services.ServicesManager;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;
import by.dalviria.finance.android.ui.fragments.places.PlacesFragment;
import by.dalviria.finance.android.ui.fragments.ratesmap.MenuItem;
import by.dalviria.finance.android.ui.widget.CheckableItem;
import by.dalviria.finance.android.ui.widgets.FinancePopup;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.InstanceProvider;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.CollectionUtils;

import com.google.common.collect.Lists;

import java.util.List;

public class PlacesFilterFragment extends BaseFragment {

    /**
     * Current edited filter; it is replaced as a whole by updateFilter, never modified in place
     * here.
     */
    private PlacesFilter mFilter;
    private ServicesManager mServicesManager;
    private BanksManager mBanksManager;

    private final View.OnClickListener mOnApply = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The event is sent before the target is updated and the screen closes, carrying the
            // filter's own tracker form.
            trackEvent(new TrackingEvent("banks_exchangers_ATMs", "filter_use", mFilter.toTracker()));
            if (getTargetFragment() instanceof PlacesFragment) {
                ((PlacesFragment) getTargetFragment()).updateFilter(mFilter);
            }
            // The back stack is popped even when the target is not a PlacesFragment, so apply
            // always closes the screen.
            getFragmentManager().popBackStack();

        }
    };


    private final View.OnClickListener mOnCancel = (v) -> getFragmentManager().popBackStack();


    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_filter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because updateFilter writes each edit back under the same key, reattaching restores the
        // edited filter rather than the one first passed in.
        mFilter = (PlacesFilter) getArguments().getSerializable("places_filter");
        // Services are requested for the filter's place type. Each manager gets its own
        // ORMCacheController and an IgnoreErrors exception receiver.
        mServicesManager = new ServicesManager(mFilter.typeFilter().placeType(),
                ((FinanceTutBy) activity.getApplication()).getConfig(),
                ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
                new ORMCacheController(((FinanceTutBy) activity.getApplication()).getConfig(), ((OrmLiteBaseFragmentActivity) activity).getHelper()),
                new IgnoreErrors()
        );

        mBanksManager = new BanksManager(((FinanceTutBy) activity.getApplication()).getConfig(),
                ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
                new ORMCacheController(((FinanceTutBy) activity.getApplication()).getConfig(), ((OrmLiteBaseFragmentActivity) activity).getHelper()),
                new IgnoreErrors()
        );

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CheckableItem partners = (CheckableItem) view.findViewById(R.id.partners);
        // The partners toggle exists only for ATMs; for other place types it is hidden together
        // with its divider.
        if (mFilter.typeFilter().placeType() == PlaceType.ATM) {
            configureCheckableItem(partners, R.string.title_partners, mFilter.partners(), PlacesFilter::withPartners);
        } else {
            partners.setVisibility(View.GONE);
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        configureCheckableItem((CheckableItem) view.findViewById(R.id.is_working), R.string.title_filter_is_now_working, mFilter.isWorking(), PlacesFilter::withIsWorking);
        configureCheckableItem((CheckableItem) view.findViewById(R.id.round_days), R.string.title_filter_round_days, mFilter.isRoundDays(), PlacesFilter::withIsRoundDays);

        // Both loads pass false. Each callback builds its picker only if the fragment is visible
        // when the data arrives.
        mServicesManager.getData((services) -> {
            if (isVisible()) {
                configureServicesFilter(view, services);
            }
        }, false);

        mBanksManager.getData((banks) -> {
            if (isVisible()) {
                configureBanksFilter(view, banks);
            }
        }, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After 50 ms, updateFilter runs with the unchanged filter so the apply and cancel actions
        // match the current difference from the target's filter.
        new Handler().postDelayed(() -> updateFilter(mFilter), 50);
    }

    private void configureServicesFilter(View view, List<Service> services) {
        view.findViewById(R.id.services_title).setVisibility(View.VISIBLE);
        // ATMs get an inline list of checkboxes. Other types get a popup picker with no fixed
        // "all" label, ANY_SERVICES as the empty-selection title and a header toggle that clears
        // all, reporting true when nothing is checked.
        if (mFilter.typeFilter().placeType() == PlaceType.ATM) {
            configureCheckableList((ViewGroup) view.findViewById(R.id.services_list), services,
                    mFilter.selectedServices(),
                    (filter, list) -> filter.withSelectedServices(Lists.newArrayList(list)));
        } else {
            configureSpinner(view.findViewById(R.id.services_filter_spinner),
                    Maybe.<Service>empty(),
                    PlacesFilter.ANY_SERVICES,
                    (adapter, isChecked) -> adapter.unCheckAll(),
                    (data) -> CollectionUtils.isEmpty(data),
                    R.string.title_filter_services,
                    services,
                    () -> mFilter.selectedServices(),
                    PlacesFilter::withSelectedServices);
        }
    }

    private <Item extends MenuItem> void configureCheckableList(final ViewGroup container, List<Item> items, List<Item> checked, FilterUpdater<PlacesFilter, Iterable<Item>> updater) {
        // Old rows are cleared first so that a repeated data delivery does not duplicate the list.
        container.removeAllViews();
        // Each checkbox change builds a new filter from the full checked list, copied into an
        // ArrayList by the updater passed in from configureServicesFilter.
        PlacesPopupAdapter adapter = new PlacesPopupAdapter<Item>(getActivity(), R.layout.list_item_filter_checkables, items, checked, (checkedList) -> {
            updateFilter(updater.update(mFilter, (Iterable<Item>) checkedList));
        });

        // Every row is built up front with no recycled view and added straight to the container
        // instead of scrolling through an adapter view.
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, null));
        }
    }

    private void configureBanksFilter(final View view, List<Bank> banks) {
        // Banks use ALL_BANKS both as the fixed label for a complete selection and as the empty
        // title. Checking the header checks every bank and unchecking clears them. The predicate
        // reports true when the checked set has the same elements as the full list.
        configureSpinner(view.findViewById(R.id.bank_filter),
                Maybe.of(PlacesFilter.ALL_BANKS),
                PlacesFilter.ALL_BANKS,
                (adapter, isChecked) -> {
                    if (isChecked) {
                        adapter.checkAll();
                    } else {
                        adapter.unCheckAll();
                    }
                },
                (checkedBanks) -> CollectionUtils.sameElements(checkedBanks, banks),
                R.string.title_filter_banks,
                banks,
                () -> Maybe.ofList(mFilter.selectedBanks()).orElse(banks),
                PlacesFilter::withSelectedBanks);
    }

    private <Data extends MenuItem> void configureSpinner(View spinner,
                                                          Maybe<Data> constText,
                                                          Data title,
                                                          OnHeaderChecked onHeaderChecked,
                                                          OnCheckedChanged<Data> onCheckedChanged,
                                                          int dialogTitle,
                                                          List<Data> origin,
                                                          InstanceProvider<List<Data>> checked,
                                                          FilterUpdater<PlacesFilter, List<Data>> updater) {
        spinner.setVisibility(View.VISIBLE);
        final TextView textView = ((TextView) spinner.findViewById(R.id.title));
        // The label is computed once from the current selection; later changes update it only
        // through the popup result below.
        textView.setText(getTitle(constText, title, origin, checked.getInstance()));
        spinner.setOnClickListener(v -> {
            // The checked provider is called on each click, so the popup opens with the latest
            // filter rather than the state at setup time.
            FinancePopup.show(getActivity(), title, onHeaderChecked, onCheckedChanged, dialogTitle, origin, checked.getInstance(), (list) -> {
                textView.setText(getTitle(constText, title, origin, com.google.common.collect.Lists.newArrayList(list)));
                updateFilter(updater.update(mFilter, list));
            });
        });
    }

    private void configureCheckableItem(CheckableItem checkable, int text, boolean checked, FilterUpdater<PlacesFilter, Boolean> updater) {
        checkable.setText(text);
        checkable.setChecked(checked);
        // Each toggle derives a new filter from the current mFilter, not from the filter that
        // existed when the item was set up.
        checkable.setOnCheckedListener((value) -> updateFilter(updater.update(mFilter, value)));
    }

    private void updateFilter(PlacesFilter filter) {
        mFilter = filter;
        getArguments().putSerializable("places_filter", filter);
        // Equality with the target's filter decides the actions. An edit that brings the filter
        // back to the applied one hides them again.
        if (!((PlacesFragment) getTargetFragment()).getFilter().equals(mFilter)) {
            getBaseFragmentActivity().showActions(mOnApply, mOnCancel);
        } else {
            getBaseFragmentActivity().hideActions();
        }
    }

    /**
     * Worked cases, with three banks A, B and C: an empty selection gives the title item's text.
     * All three, with ALL_BANKS as constTxt, give the ALL_BANKS text. A and B give "A, B".
     * Services pass no constTxt, so a full service selection still lists every name.
     */
    private <T extends MenuItem> String getTitle(Maybe<T> constTxt, T title, List<T> origin, List<T> list) {
        if (CollectionUtils.isEmpty(list)) {
            return title.title();
        }

        if (constTxt.isPresent() && CollectionUtils.sameElements(list, origin)) {
            return constTxt.get().title();
        }

        StringBuilder builder = new StringBuilder();
        // The separator starts empty and becomes ", " after the first item, so no separator comes
        // before the first name.
        String s = "";
        for (T model : list) {
            builder.append(s);
            s = ", ";
            builder.append(model.title());
        }

        return builder.toString().trim();
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("BanksExchangersATMsFilter_");
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_places_filter;
    }

    /**
     * Lets each picker decide what toggling the popup header does to the adapter's checked items.
     */
    public interface OnHeaderChecked {

        void onChecked(PlacesPopupAdapter adapter, boolean isChecked);
    }

    /**
     * The shown callers supply a predicate over the current checked list: services report true
     * when none are checked, banks when exactly the full list is checked.
     */
    public interface OnCheckedChanged<Data> {

        boolean onCheckedChanged(List<Data> list);
    }
}
