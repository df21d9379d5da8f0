/*
 * Supplies the currency list for this edit screen by building API and SQLite cache clients from
 * the application config and the activity's database helper. It then delegates to
 * getBestRatesCurrencies with the configured city, the "ignore_currencies" argument and the base
 * class's getOrderOffset().
 */
package by.dalviria.finance.android.ui.fragments.edit;

import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.utils.ExtensionsKt;

import io.reactivex.Single;

import java.util.List;

public class EditBestRatesCurrenciesListFragment extends BaseCurrenciesListFragment {

    @Override
    protected Single<List<Currency>> getCurrencies(int orderOffset) {
        // The host activity must be an OrmLiteBaseFragmentActivity, or the cast below throws.
        FinanceTutBy application = (FinanceTutBy) FinanceTutBy.getInstance();
        return ExtensionsKt.getBestRatesCurrencies(
                new RxApiServiceImpl(application.getConfig()),
                new RxSQLiteCacheController(
                        application.getConfig(),
                        ((OrmLiteBaseFragmentActivity) getActivity()).getHelper()
                ),
                application.getConfig().getCity(),
                getArguments().getStringArrayList("ignore_currencies"),
                getOrderOffset()
        );
    }

}
