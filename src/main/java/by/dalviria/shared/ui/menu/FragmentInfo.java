/*
 * Describes the fragment class and the argument bundle that a menu entry opens.
 */
package by.dalviria.shared.ui.menu;

import android.os.Bundle;

import by.dalviria.shared.ui.fragment.TutBaseFragment;

public interface FragmentInfo {
	Class<? extends TutBaseFragment> getFragmentClass();

	Bundle getArguments();
}
