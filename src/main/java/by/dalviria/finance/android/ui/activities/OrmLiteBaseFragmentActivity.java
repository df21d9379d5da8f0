/*
 * Base activity that gives subclasses the application-wide DatabaseHelper. It also catches any
 * Throwable from the parent's onDestroy and sends it to the ErrorLogger instead of letting it
 * propagate.
 */
package by.dalviria.finance.android.ui.activities;

import android.os.Bundle;

import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.HelperLocator;

public abstract class OrmLiteBaseFragmentActivity extends BaseMenuFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The helper belongs to the application object, so it is neither created nor closed here.
	 */
	public DatabaseHelper getHelper() {
		return ((FinanceTutBy) getApplication()).getDatabaseHelper();
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Throwable e) {
			HelperLocator.getHelper(ErrorLogger.class).logException(e);
		}
	}
}
