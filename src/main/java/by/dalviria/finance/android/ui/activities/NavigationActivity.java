/*
 * Hosts the drawer-based navigation screen that shows one fragment at a time. Each onCreate
 * advances the startup-prompt step and may show the prompt; on a fresh start it then reads intent
 * extras to open either the widget settings screen or the best-rates screen. The drawer entries
 * come from NavigationUtils. The activity subscribes to city changes so the menu is rebuilt, and
 * it drops that subscription in onDestroy. The default drawer position is the entry whose id
 * matches the configured start screen.
 */
package by.dalviria.finance.android.ui.activities;

import android.os.Bundle;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;
import by.dalviria.finance.android.ui.fragments.settings.SettingsFragment;
import by.dalviria.finance.android.ui.fragments.settings.widget.WidgetSettingsFragment;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.device.LaunchStorage;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.ObjectUtils;
import by.dalviria.shared.util.StartupPrompt;
import by.dalviria.shared.ui.menu.ItemInfo;
import by.dalviria.shared.ui.menu.SimpleMenuItem;

import java.util.List;

public class NavigationActivity extends OrmLiteBaseFragmentActivity {
	/**
	 * Fallback index into getMenuItems() when no entry matches the start screen; index 0 is the
	 * sections header, so 1 is the best-rates entry.
	 */
	private static final int DEFAULT_POSITION = 1;

	/**
	 * Kept in a field so the very same Runnable reaches both subscribe and unSubscribe. It
	 * rebuilds the drawer because the location entry's title is the current city name.
	 */
	private final Runnable mCityChangeReceiver = this::setupSlidingMenuItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onLaunch();

		// Open a specific screen when launched from the widget or with a requested start screen
		if (savedInstanceState == null) {
			if ("settings".equals(getIntent().getStringExtra("widget_action.key"))) {
				// The drawer marks Settings as selected while the widget-specific settings
				// fragment, not SettingsFragment itself, is what gets shown.
				mMenuFragment.setSelectedItem(new SimpleMenuItem(SettingsFragment.class, NavigationUtils.Keys.SETTINGS));
				showFragment(new WidgetSettingsFragment(), true, null);
			} else if (BestRates.class.getSimpleName().equals(getIntent().getStringExtra("start_screen.key"))) {
				mMenuFragment.setSelectedItem(new SimpleMenuItem(BestRatesFragment.class, NavigationUtils.Keys.BEST_RATES));
				showFragment(new BestRatesFragment(), true, null);
			}
		}
		Config config = HelperLocator.getHelper(Config.class);
		// Paired with the unSubscribe in onDestroy; it is registered on every onCreate, recreation
		// included.
		config.onCityChangedSubscription().subscribe(mCityChangeReceiver);
	}

	@Override
	protected void onDestroy() {
		Config config = HelperLocator.getHelper(Config.class);
		// Removed before super.onDestroy so the config no longer calls setupSlidingMenuItems on a
		// destroyed activity.
		config.onCityChangedSubscription().unSubscribe(mCityChangeReceiver);
		super.onDestroy();
	}

	private void onLaunch() {
		LaunchStorage launchStorage = HelperLocator.getHelper(LaunchStorage.class);
		// Runs on every onCreate, including recreation with saved state, so each one advances the
		// step.
		StartupPrompt.advanceStartStep(launchStorage);
		if (StartupPrompt.isPromptEnabled(launchStorage)) {
			Tracker tracker = HelperLocator.getHelper(Tracker.class);
			StartupPrompt.showStartupPrompt(this, launchStorage, tracker);
		}
	}

	@Override
	public List<ItemInfo> getMenuItems() {
		return NavigationUtils.getMenuItems(this);
	}

	@Override
	public void showFragment(Class<BaseFragment> fragmentClass, Bundle args) {
		// The drawer is closed first so the chosen screen is not left hidden behind it.
		closeMenuIfOpened();
		show(fragmentClass, args);
	}

	@Override
	public void showFragment(BaseFragment fragment, boolean addToBackStack, Bundle args) {
		super.showFragment(fragment, addToBackStack, args);

		// The action bar is updated only when a toolbar exists. Any Throwable from the update is
		// swallowed, so the fragment already shown stays in place.
		if (toolbar() != null) {
			try {
				updateActionBar(fragment);
			} catch (Throwable ignored) {
			}
		}

	}

	@Override
	public void switchTo(ItemInfo menuItem) {
		mMenuFragment.showItem(menuItem);
	}

	// Position of the menu item matching the configured start screen
	@Override
	public int getDefaultGroup() {
		// Only SimpleMenuItems are tested, so headers never match. For example, a start screen of
		// "charts" yields index 2, and an unknown start screen yields DEFAULT_POSITION.
		return CollectionUtils.indexOfFirst(getMenuItems(),
				input -> input instanceof SimpleMenuItem && ObjectUtils
						.areEqual(HelperLocator.getHelper(Config.class).getStartScreen(), ((SimpleMenuItem) input).getId()))
				.orElse(DEFAULT_POSITION);
	}

	@Override
	protected int drawerId() {
		return R.id.drawerLayout;
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_navigation;
	}

	@Override
	protected int primaryContainerId() {
		return R.id.primaryFragment;
	}
}
