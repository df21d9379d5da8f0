/*
 * Hosts a map child fragment and a details child fragment and ties them together. In portrait the
 * details sit in a sliding panel whose state decides which child takes touches. Each anchor or
 * collapse re-centres the map by half of how far the details top moved since the last measure,
 * which is kept in mPreviousMapBottom. The map's location updates are relayed through
 * mOnCurrentLocationChanged, which the details child reads via onCurrentLocation. Map openings are
 * tracked with their source, and a showOnMap request made while the panel is open is parked in
 * mPendingMapSource until the collapse completes.
 */
package by.dalviria.finance.android.ui.fragments.branch;

import android.app.Activity;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.fragments.branch.details.BranchDetailsFragment;
import by.dalviria.finance.android.ui.fragments.branch.map.BranchMapFragment;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.StickyValue;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

public class BranchFragment extends BaseFragment implements BranchFragmentInterface {

	private Place mPlace;
	private SlidingUpPanelLayout mSlidingLayout;
	private BranchMapFragment mBranchMapFragment;
	private BranchDetailsFragment mBranchDetailsFragment;
	/**
	 * Details top measured at the last layoutMap call; it is seeded with the map's bottom once the
	 * panel has been laid out.
	 */
	private int mPreviousMapBottom;
	/**
	 * Source passed to showOnMap while the panel was not collapsed; the next collapse consumes and
	 * clears it.
	 */
	private String mPendingMapSource;

	/**
	 * Shared channel for the current location: the map child feeds it and the details child
	 * subscribes to it.
	 */
	private StickyValue<Location> mOnCurrentLocationChanged = new StickyValue<>();

	/**
	 * Shifts the map center by half of the details panel movement
	 */

	private void layoutMap() {
		// Example: a previous value of 1000 and a details top of 600 give a divider of 200, while
		// a panel that moved down from 600 to 1000 gives -200. Integer division drops odd halves,
		// so a move of 5 shifts by 2.
		int divider = (mPreviousMapBottom - mBranchDetailsFragment.getTop()) / 2;
		mBranchMapFragment.moveCenter(divider);
		// Storing the new top makes the next call measure only the movement since this one.
		mPreviousMapBottom = mBranchDetailsFragment.getTop();
	}

	@Override public void onAttach(Activity activity) {
		// The details child reads the same "place" argument from this fragment.
		mPlace = (Place) getArguments().getSerializable("place");
		super.onAttach(activity);
	}

	@Override public String getTitle() {
		return mPlace.getBank().name();
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both children are looked up by container id, so the layout must declare them under
		// top_fragment and bottom_fragment.
		mBranchMapFragment = (BranchMapFragment) getChildFragmentManager().findFragmentById(R.id.top_fragment);
		mBranchMapFragment.onLocationChangedSubscription().subscribeReceiver(mOnCurrentLocationChanged);
		mBranchDetailsFragment = (BranchDetailsFragment) getChildFragmentManager().findFragmentById(R.id.bottom_fragment);

		// Only portrait gets the sliding panel; otherwise mSlidingLayout stays null, which the
		// dragging methods and showOnMap check for.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mSlidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_panel);
			mSlidingLayout.addPanelSlideListener(mPanelSlideListener);
			mSlidingLayout.setScrollableView(mBranchDetailsFragment.getScrollableView());

			// Posted so the measurements run after layout; seeding mPreviousMapBottom with the map
			// bottom makes the first shift half the gap between the map bottom and the details
			// top.
			mSlidingLayout.post(onVisible(new Runnable() {
				@Override public void run() {
					mPreviousMapBottom = mBranchMapFragment.getBottom();
					layoutMap();
					if (mSlidingLayout.getPanelState() == PanelState.COLLAPSED) {
						mBranchMapFragment.enable();
						mBranchDetailsFragment.disable();
					} else if (mSlidingLayout.getPanelState() == PanelState.ANCHORED) {
						mBranchDetailsFragment.disable();
						mBranchMapFragment.disable();
					} else {
						mBranchDetailsFragment.enable();
						mBranchMapFragment.disable();
					}
				}
			}));

			// Without Play Services the map cannot be used, so the panel is fixed open over it.
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
				mSlidingLayout.setPanelState(PanelState.EXPANDED);
				mSlidingLayout.setEnabled(false);
			}

		} else {
			// With the children side by side, both stay interactive and no panel state is tracked.
			mBranchMapFragment.enable();
			mBranchDetailsFragment.enable();

			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
				mBranchMapFragment.setVisibility(View.GONE);
			}
		}
	}

	@Override public void enableDragging() {
		if (mSlidingLayout != null) {
			mSlidingLayout.setTouchEnabled(true);
			// Anchoring fires onPanelAnchored, which re-centres the map.
			mSlidingLayout.setPanelState(PanelState.ANCHORED);
		}
	}

	@Override public void disableDragging() {
		if (mSlidingLayout != null) {
			mSlidingLayout.setTouchEnabled(false);
		}
	}

	@Override public void onDestroyView() {
		// Unsubscribed while the map child is still held, before super tears the view down.
		mBranchMapFragment.onLocationChangedSubscription().unSubscribe(mOnCurrentLocationChanged);

		super.onDestroyView();

		Fragment map = getChildFragmentManager().findFragmentById(R.id.top_fragment);
		Fragment details = getChildFragmentManager().findFragmentById(R.id.bottom_fragment);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.remove(map);
		transaction.remove(details);
		// Allowing state loss keeps this removal from throwing when the state has already been
		// saved.
		transaction.commitAllowingStateLoss();
	}

	private final PanelSlideListener mPanelSlideListener = new PanelSlideListener() {

		@Override public void onPanelSlide(View panel, float slideOffset) {}

		@Override public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
			if (newState == PanelState.ANCHORED) {
				onPanelAnchored();
			} else if (newState == PanelState.COLLAPSED) {
				onPanelCollapsed();
			} else if (newState == PanelState.EXPANDED) {
				// Expanding does not call layoutMap, so mPreviousMapBottom keeps the last anchored
				// or collapsed value and the next shift covers the whole move.
				onPanelExpanded();
			}
		}

		void onPanelAnchored() {
			mBranchMapFragment.disable();
			mBranchDetailsFragment.disable();
			layoutMap();
		}

		void onPanelCollapsed() {
			mBranchMapFragment.enable();
			mBranchDetailsFragment.disable();
			layoutMap();

			// A pending source means showOnMap started this collapse; otherwise the user dragged
			// the panel down and the opening counts as direct.
			if (mPendingMapSource != null) {
				trackMapOpened(mPendingMapSource);
				mBranchMapFragment.focusOn();
				// Cleared so a later manual collapse is tracked as direct.
				mPendingMapSource = null;
			} else {
				trackMapOpened("direct");
			}
		}

		void onPanelExpanded() {
			mBranchMapFragment.disable();
			mBranchDetailsFragment.enable();
		}
	};

	@Override public void showOnMap(String from) {
		// If the panel is not collapsed, collapsing it fires onPanelCollapsed, which tracks
		// from and focuses the map once the map is visible.
		if (mSlidingLayout != null && mSlidingLayout.getPanelState() != PanelState.COLLAPSED) {
			mPendingMapSource = from;
			mSlidingLayout.setPanelState(PanelState.COLLAPSED);
		} else {
			// With no panel, or a panel already collapsed, the map is visible, so the event is
			// tracked and the map focused at once.
			trackMapOpened(from);
			mBranchMapFragment.focusOn();
		}
	}

	@Override protected Maybe<String> screenTrackingName() {
		return Maybe.of("DetailsDepartment_");
	}

	private void trackMapOpened(String from) {
		trackEvent(new TrackingEvent("details_department", "open_map", from));
	}

	@Override protected int getInflateLayoutResId() {
		return R.layout.fragment_branch;
	}

	/**
	 * The same instance is returned on every call, so all subscribers share one stream.
	 */
	@Override public StickyValue<Location> onCurrentLocation() {
		return mOnCurrentLocationChanged;
	}
}
