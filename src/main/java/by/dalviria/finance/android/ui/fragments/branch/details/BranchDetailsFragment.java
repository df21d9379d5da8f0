/*
 * Shows one branch's details: title, address, live distance, opening hours, phones, services and
 * whether rates exist, and lets the user call a phone. The place and the host interface come from
 * the parent fragment, which must implement BranchFragmentInterface, and the distance follows
 * locations from the parent's onCurrentLocation. Services and rates are fetched by two data
 * managers built in onAttach and shown from their callbacks. A call needs CALL_PHONE. Without it,
 * the number is kept in mPendingCallInfo across the permission request and any recreation, and on
 * denial the dialer opens with the number instead.
 */
package by.dalviria.finance.android.ui.fragments.branch.details;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.core.utils.MathUtils;
import by.dalviria.finance.android.core.utils.PlaceUtils;
import by.dalviria.finance.android.core.utils.WorkState;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.functional.IgnoreErrors;
import by.dalviria.finance.android.managers.DataManager;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.fragments.branch.BranchFragmentInterface;
import by.dalviria.finance.android.ui.fragments.branch.details.rates.BranchRatesManager;
import by.dalviria.finance.android.ui.fragments.branch.details.services.ServicesAdapter;
import by.dalviria.finance.android.ui.fragments.branch.details.services.ServicesFragment;
import by.dalviria.finance.android.ui.fragments.branch.details.services.ServicesManager;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.finance.android.ui.utils.PhoneUtils;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.util.HelperLocator;

import java.util.List;

public class BranchDetailsFragment extends BaseFragment {

	/**
	 * Tags the CALL_PHONE request so onRequestPermissionsResult can tell it apart from other
	 * requests.
	 */
	private static final int REQUEST_CODE_CALL_TO = 7;

	private View mRootLayout;
	private View mScrollView;
	private BranchFragmentInterface mParent;
	private Place mPlace;
	/**
	 * Number waiting on the permission answer; it is saved in onSaveInstanceState and restored in
	 * onViewCreated.
	 */
	private String mPendingCallInfo;
	private Receiver<Location> mOnLocationChanged;

	private DataManager<List<ExchangeRate>> mRatesManager;
	private DataManager<List<Service>> mServicesManager;

	/**
	 * Builds one phone row per number for showPhones.
	 */
	private SimpleAdapter<String> mPhonesAdapter = new StringsAdapter(R.layout.list_item_phone, R.id.number);

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                                 @NonNull int[] grantResults) {
		if (requestCode == REQUEST_CODE_CALL_TO) {
			// An empty or denied result falls back to the dial screen, which needs no permission.
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				goToPhone(mPendingCallInfo);
				mPendingCallInfo = null;
				return;
			}

			if (mPendingCallInfo != null) {
				try {
					// With permission now granted, executeCall goes straight to makeCall.
					executeCall(mPendingCallInfo);
				} catch (SecurityException ex) {
					HelperLocator.getHelper(ErrorLogger.class).logException(ex);
					goToPhone(mPendingCallInfo);
				} finally {
					// Cleared on every path so an old number is never replayed.
					mPendingCallInfo = null;
				}
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override public void onAttach(Activity activity) {
		// Both reads assume a parent fragment carrying the "place" argument, and the cast fails
		// unless that parent implements BranchFragmentInterface.
		mPlace = (Place) getParentFragment().getArguments().getSerializable("place");
		mParent = (BranchFragmentInterface) getParentFragment();
		// The host activity must be an OrmLiteBaseFragmentActivity and its application a
		// FinanceTutBy, since both are cast to reach the config, the remote facade and the
		// database helper.
		mRatesManager = new BranchRatesManager(mPlace, ((FinanceTutBy) activity.getApplication()).getConfig(),
		                                       ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
		                                       new ORMCacheController(
				                                       ((FinanceTutBy) activity.getApplication()).getConfig(),
				                                       ((OrmLiteBaseFragmentActivity) activity).getHelper()),
		                                       new IgnoreErrors(),
		                                       new RxApiServiceImpl(
				                                       ((FinanceTutBy) activity.getApplication()).getConfig()),
		                                       new RxSQLiteCacheController(
				                                       ((FinanceTutBy) activity.getApplication()).getConfig(),
				                                       ((OrmLiteBaseFragmentActivity) activity).getHelper()));
		mServicesManager = new ServicesManager(mPlace, ((FinanceTutBy) activity.getApplication()).getConfig(),
		                                       ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
		                                       new ORMCacheController(
				                                       ((FinanceTutBy) activity.getApplication()).getConfig(),
				                                       ((OrmLiteBaseFragmentActivity) activity).getHelper()),
		                                       new IgnoreErrors());

		super.onAttach(activity);
	}

	@Override public String getTitle() {
		return mPlace.getBank().name();
	}

	public View getScrollableView() {
		return mScrollView;
	}

	@Override public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			// Restores a number whose permission request was in flight when the fragment was
			// recreated.
			mPendingCallInfo = savedInstanceState.getString("pending_call_info");
		}
		mRootLayout = view;
		mScrollView = view.findViewById(R.id.scroll_view);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(Html.fromHtml(mPlace.getDisplayName()));

		view.findViewById(R.id.address_parent).setOnClickListener(view1 -> mParent.showOnMap("address"));
		TextView address = (TextView) view.findViewById(R.id.address);
		address.setText(mPlace.getAddress());

		final TextView distance = (TextView) view.findViewById(R.id.distance);
		// The distance becomes visible on the first location and is recomputed on every later one.
		mOnLocationChanged = new Receiver<Location>() {
			@Override public void receive(Location location) {
				distance.setVisibility(View.VISIBLE);
				distance.setText(
						FormatUtils.formatDistance(MathUtils.distanceFast(location, mPlace.getGeoPoint())));
			}
		};

		// Paired with the unsubscribe in onDestroyView so the receiver and the TextView it holds
		// do not outlive the view.
		mParent.onCurrentLocation().subscribeReceiver(mOnLocationChanged);

		WorkState workState = PlaceUtils.currentWorkState(mPlace);

		TextView workTimeTitle = (TextView) view.findViewById(R.id.work_time_title);
		workTimeTitle.setText(PlaceUtils.currentScheduleString(mPlace));

		// For these states the details row is hidden and the row gets no click handler, so the
		// schedule screen cannot be opened.
		if (workState == WorkState.PLACE_TIME || workState == WorkState.UNKNOWN) {
			view.findViewById(R.id.work_time_details).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.work_time_parent)
			    .setOnClickListener(
					    view1 -> getNavigationController().showScheduleScreen(mPlace));
		}

		Maybe<List<String>> phones = PlaceUtils.getPhones(mPlace);
		if (phones.isPresent()) {
			showPhones((ViewGroup) view.findViewById(R.id.phones_parent), phones.get());
		}

		view.findViewById(R.id.rates_parent).setOnClickListener(v -> getNavigationController().showBranchRatesScreen(mPlace));
		// The services screen gets a new Bundle built from the parent's arguments, so it also
		// receives "place".
		view.findViewById(R.id.services_parent).setOnClickListener(v -> getBaseFragmentActivity().show(Maybe.empty(), ServicesFragment.class, new Bundle(getParentFragment().getArguments())));

		// Results arrive through callbacks, and the services and rates sections appear only when
		// their data is non-empty.
		mServicesManager.getData(services -> showServices((LinearLayout) view.findViewById(R.id.services_parent), services), false);
		mRatesManager.getData(rates -> {
			// A null or empty list leaves the rates row as the layout sets it.
			if (rates != null && !rates.isEmpty()) {
				view.findViewById(R.id.rates_parent).setVisibility(View.VISIBLE);
			}
		}, false);
	}

	private void showServices(LinearLayout container, List<Service> services) {
		// The callback can arrive after the view is hidden or gone, and nothing is added then.
		if (!isVisible())
			return;

		// Without services the container keeps the visibility its layout gives it.
		if (services == null || services.isEmpty())
			return;

		container.setVisibility(View.VISIBLE);

		ServicesAdapter servicesAdapter = new ServicesAdapter(getActivity());
		for (Service service : services) {
			View item = servicesAdapter.createView(service);
			container.addView(item);
		}
	}

	@Override public void onDestroyView() {
		mParent.onCurrentLocation().unSubscribe(mOnLocationChanged);
		super.onDestroyView();
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pending_call_info", mPendingCallInfo);
	}

	private void showPhones(ViewGroup phonesList, List<String> phones) {
		phonesList.setVisibility(View.VISIBLE);
		for (int i = 0; i < phones.size(); i++) {
			if (i > 0) {
				// Dividers go before every number but the first, so three numbers give phone,
				// divider, phone, divider, phone. Inflating with a root attaches the divider to
				// phonesList.
				LayoutInflater.from(getActivity()).inflate(R.layout.list_divider, phonesList);
			}
			final String phone = phones.get(i);
			View child = mPhonesAdapter.getView(getActivity(), phone);
			// Tapping a number goes through executeCall, so the permission check runs on every
			// tap.
			child.setOnClickListener(view -> executeCall(phone));
			phonesList.addView(child);
		}
	}

	private void executeCall(String info) {
		// If permission is granted the call is placed directly; otherwise the number is stored and
		// the answer comes back to onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			@SuppressWarnings("MissingPermission") String phone = info;
			makeCall(phone);
		} else {
			mPendingCallInfo = info;
			requestPermissions(new String[]{ Manifest.permission.CALL_PHONE }, REQUEST_CODE_CALL_TO);
		}
	}

	private void goToPhone(String phone) {
		// The label joins bank name, place name and number with no separators; makeCall logs the
		// same event.
		trackEvent(new TrackingEvent("details_department", "call", trackerLabel() + phone));
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	@SuppressLint("MissingPermission") private void makeCall(String phone) {
		trackEvent(new TrackingEvent("details_department", "call", trackerLabel() + phone));
		PhoneUtils.makeCall(getActivity(), phone);
	}


	//for analytics
	private String trackerLabel() {
		return mPlace.getBank().name() + mPlace.getName();
	}

	public int getTop() {
		// Read by the parent's layoutMap to measure how far the panel moved.
		return mRootLayout.getTop();
	}

	public void disable() {
		// Returning true consumes every touch, so the scroll view never handles them.
		mScrollView.setOnTouchListener((view, motionEvent) -> true);
	}

	public void enable() {
		// Returning false lets touches reach the scroll view's own handling again.
		mScrollView.setOnTouchListener((view, motionEvent) -> false);
	}

	@Override protected int getInflateLayoutResId() {
		return R.layout.fragment_branch_details;
	}
}
