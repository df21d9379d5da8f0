/*
 * Supplies the currency list for this edit screen by turning CurrenciesManager's callback API into
 * a Single: the success callback emits the data and the error callback fails the Single. The
 * emitted list is then sorted by the order slot for the given offset and filtered by currency
 * code.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.managers.CurrenciesManager;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.shared.util.CollectionUtils;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.List;

public class EditNbCurrenciesListFragment extends BaseCurrenciesListFragment {

    @Override
    protected Single<List<Currency>> getCurrencies(int orderOffset) {
        FinanceTutBy application = (FinanceTutBy) FinanceTutBy.getInstance();
        // The manager is made per subscription, so that a failed load reaches the emitter.
        // Sorted by the 8-bit order slot at orderOffset; for example, offset 16 masks order with
        // 0xFF0000. BYN and BYR are dropped after sorting.
        return Single.<List<Currency>>create((emitter) -> new CurrenciesManager(
                application.getConfig(),
                application.getRemoteFacade(),
                new ORMCacheController(
                        application.getConfig(),
                        application.getDatabaseHelper()
                ),
                emitter::onError,
                new RxApiServiceImpl(application.getConfig()),
                new RxSQLiteCacheController(
                        application.getConfig(),
                        ((OrmLiteBaseFragmentActivity) getActivity()).getHelper()
                )
        ).getData(emitter::onSuccess, false))
                .map((currencies) -> CollectionUtils.sorted(
                        currencies,
                        (currency1, currency2) -> {
                            // 255L makes the shift a long one. An int shift would reduce offsets
                            // of 32 or more modulo 32.
                            long value1 = currency1.getOrder() & (255L << orderOffset);
                            long value2 = currency2.getOrder() & (255L << orderOffset);
                            return Long.compare(value1, value2);
                        })
                ).map((currencies) -> CollectionUtils.filter(
                        currencies, (currency) -> !Arrays.asList("BYN", "BYR").contains(currency.getCode())
                ));
    }

}
