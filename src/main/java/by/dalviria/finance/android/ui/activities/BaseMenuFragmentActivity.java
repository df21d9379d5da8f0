package by.dalviria.finance.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.shared.ui.menu.MenuFragment;
import by.dalviria.shared.ui.menu.MenuHost;

/**
 * Activity with the side menu: a DrawerLayout that holds the MenuFragment of the layout (id
 * menuFragment) beside the container of the screens. The menu fills itself from getMenuItems()
 * and asks for the screen of its selected item; the toolbar's menu button opens the drawer.
 */
public abstract class BaseMenuFragmentActivity extends BaseFragmentActivity implements MenuHost<BaseFragment> {

	protected MenuFragment mMenuFragment;

	private DrawerLayout mDrawerLayout;

	/**
	 * The menu fragment is created with the layout, inside super.onCreate, and shows the screen
	 * of its selected item there; on a fresh start that screen is therefore committed before
	 * anything a subclass shows after super.onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawerLayout = (DrawerLayout) findViewById(drawerId());
		mMenuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menuFragment);
	}

	protected abstract int drawerId();

	protected abstract int layoutId();

	protected abstract int primaryContainerId();

	@Override
	protected int getLayoutResId() {
		return layoutId();
	}

	@Override
	protected int getFragmentContainerId() {
		return primaryContainerId();
	}

	/**
	 * Rebuilds the menu from getMenuItems(), keeping the selected item.
	 */
	protected void setupSlidingMenuItems() {
		mMenuFragment.setupList();
	}

	/**
	 * The drawer is not known yet while the layout is being inflated, when the menu shows its
	 * first screen.
	 */
	protected void closeMenuIfOpened() {
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
	}

	/**
	 * Shows a screen of the menu. The screens opened on top of the previous one are dropped at
	 * once, before the new screen sets the toolbar, so back leaves the new screen instead of
	 * returning to them.
	 */
	protected void show(Class<? extends BaseFragment> fragmentClass, Bundle args) {
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showFragment((BaseFragment) Fragment.instantiate(this, fragmentClass.getName()), false, args);
	}

	/**
	 * Puts the fragment's titles, logo and home button on the toolbar, which must exist.
	 */
	protected void updateActionBar(BaseFragment fragment) {
		applyFragmentToolbar(fragment);
	}

	@Override
	protected void onHomeAction() {
		mDrawerLayout.openDrawer(GravityCompat.START);
	}
}
