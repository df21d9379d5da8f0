/*
 * Calls a branch's child fragments make on their host: map focus, the location feed and panel
 * dragging.
 */
package by.dalviria.finance.android.ui.fragments.branch;

import android.location.Location;

import by.dalviria.shared.observable.StickyValue;

public interface BranchFragmentInterface {
	void showOnMap(String from);
	StickyValue<Location> onCurrentLocation();

	void enableDragging();
	void disableDragging();
}
