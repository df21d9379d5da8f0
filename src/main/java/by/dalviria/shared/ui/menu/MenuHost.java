/*
 * Implemented by the Context that hosts MenuFragment. It supplies the entries and the default
 * group index, and shows the fragment for a chosen entry.
 */
package by.dalviria.shared.ui.menu;

import android.os.Bundle;

import by.dalviria.shared.ui.fragment.TutBaseFragment;

import java.util.List;

public interface MenuHost<BaseFragment extends TutBaseFragment> {

	int getDefaultGroup();

	List<ItemInfo> getMenuItems();

	void switchTo(ItemInfo item);

	void showFragment(Class<BaseFragment> baseFragmentClass, Bundle arguments);
}
