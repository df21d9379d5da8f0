/*
 * Builds the fixed drawer menu of NavigationActivity, which has three headed sections, each
 * followed by its entries. Every SimpleMenuItem ties an icon, a title, the fragment class to open
 * and a string id. The ids in Keys are the ones other code refers to, such as NavigationActivity
 * when it preselects an entry. The remaining ids are inline literals. List positions double as the
 * group indexes that NavigationActivity returns.
 */
package by.dalviria.finance.android.ui.activities;

import android.content.Context;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.ui.fragments.bestcrossrates.BestCrossRatesFragment;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;
import by.dalviria.finance.android.ui.fragments.charts.CurrenciesChartsFragment;
import by.dalviria.finance.android.ui.fragments.converter.base.ConvertersFragment;
import by.dalviria.finance.android.ui.fragments.credit.application.CreditApplicationFragment;
import by.dalviria.finance.android.ui.fragments.credit.online.OnlineCreditFragment;
import by.dalviria.finance.android.ui.fragments.location.LocationFragment;
import by.dalviria.finance.android.ui.fragments.places.PlacesFragment;
import by.dalviria.finance.android.ui.fragments.ratesmap.RatesMapFragment;
import by.dalviria.finance.android.ui.fragments.settings.SettingsFragment;
import by.dalviria.finance.android.ui.fragments.transfers.TransfersFragment;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.ui.menu.HeaderMenuItem;
import by.dalviria.shared.ui.menu.ItemInfo;
import by.dalviria.shared.ui.menu.SimpleMenuItem;

import java.util.Arrays;
import java.util.List;

public class NavigationUtils {

	/**
	 * Builds a new fixed-size list on each call, so callers cannot add or remove entries. The
	 * location title is read from Config at call time, which is why the menu must be rebuilt after
	 * a city change. Order matters: NavigationActivity's DEFAULT_POSITION of 1 assumes best rates
	 * is the second element, after the first header.
	 */
	public static List<ItemInfo> getMenuItems(Context context) {
		return Arrays.asList(
				new HeaderMenuItem(R.string.menu_header_sections),
				new SimpleMenuItem(R.drawable.ic_menu_best_rates, context.getString(R.string.menu_best_rates),
						BestRatesFragment.class, Keys.BEST_RATES),
				new SimpleMenuItem(R.drawable.ic_menu_charts, context.getString(R.string.menu_currencies_charts),
						CurrenciesChartsFragment.class, Keys.CHARTS),
				new SimpleMenuItem(R.drawable.ic_menu_rates_map, context.getString(R.string.menu_rates_map),
						RatesMapFragment.class, Keys.RATES_MAP),
				new SimpleMenuItem(R.drawable.ic_menu_converter, context.getString(R.string.menu_converter),
						ConvertersFragment.class, Keys.CONVERTER),
				new SimpleMenuItem(R.drawable.ic_menu_conversion_rates, context.getString(R.string.menu_conversion_rates),
						BestCrossRatesFragment.class, Keys.BEST_CROSS_RATES),
				new SimpleMenuItem(R.drawable.ic_menu_places, context.getString(R.string.menu_places),
						PlacesFragment.class, Keys.PLACES),
				new SimpleMenuItem(R.drawable.ic_menu_online_credit, context.getString(R.string.menu_online_credit),
						OnlineCreditFragment.class, "online-credit"),
				new SimpleMenuItem(R.drawable.ic_menu_online_credit, context.getString(R.string.menu_credit_application),
						CreditApplicationFragment.class, "credit-application"),
				new SimpleMenuItem(R.drawable.ic_menu_transfers, context.getString(R.string.menu_transfers),
						TransfersFragment.class, "transfers"),

				new HeaderMenuItem(R.string.menu_header_city),
				new SimpleMenuItem(R.drawable.ic_menu_location, HelperLocator.getHelper(Config.class).getCity().getName(),
						LocationFragment.class, "location"),

				new HeaderMenuItem(R.string.menu_header_additional),
				new SimpleMenuItem(R.drawable.ic_menu_settings, context.getString(R.string.menu_settings), SettingsFragment.class,
						Keys.SETTINGS)
		);
	}

	/**
	 * These ids are compared with Config.getStartScreen() to find the default entry, so changing a
	 * value stops it from matching a start screen set to the old value.
	 */
	public static class Keys {

		/**
		 * The value "conversion_rates", not the constant's name, is what gets compared, and it
		 * matches the menu title resource rather than the fragment name.
		 */
		public static final String BEST_CROSS_RATES = "conversion_rates";
		public static final String BEST_RATES = "best_rates";
		public static final String CHARTS = "charts";
		public static final String CONVERTER = "converter";
		public static final String PLACES = "places";
		public static final String RATES_MAP = "rates_map";
		public static final String SETTINGS = "settings";
	}
}
