/*
 * Fetches currency statuses through the FinanceApi helper found by HelperLocator, takes the list
 * out of the response and saves it with createOrUpdateAll. The stream emits SUCCESS after the
 * save, or ERROR when the DAO throws an SQLException, which is logged instead of failing the
 * stream. Network errors still reach the subscriber as Observable errors.
 */
package by.dalviria.finance.android.managers.rx;

import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.service.FinanceApi;
import by.dalviria.finance.android.data.response.CurrenciesStatusResponse;
import by.dalviria.shared.util.HelperLocator;

import io.reactivex.Observable;

import java.sql.SQLException;

public class RxCurrenciesStatusManager implements RxObservableManager<RxStatus, RxFilter>{
    private final DatabaseHelper mDatabaseHelper;

    public RxCurrenciesStatusManager(DatabaseHelper databaseHelper) {
        mDatabaseHelper = databaseHelper;
    }

    @Override
    public Observable<RxStatus> getData(RxFilter filter) {
        return HelperLocator.getHelper(FinanceApi.class)
            .getCurrenciesStatuses("YOUR_ACCESS_KEY", "get_currencies_statuses")
            .map(CurrenciesStatusResponse::getCurrenciesStatuses)
            .flatMap(list -> {
                try {
                    mDatabaseHelper.getCurrenciesStatusesDao().createOrUpdateAll(list);
                } catch (SQLException e) {
                    Logger.e(e.getMessage());
                    return Observable.just(RxStatus.ERROR);
                }
                return Observable.just(RxStatus.SUCCESS);
            });
    }
}
