/*
 * Requests the bank list from ApiService during construction. On success the banks are written to
 * the cache first and then passed to the result receiver. Failures go directly to the errors
 * handler.
 */
package by.dalviria.finance.android.operations;

import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public class UpdateBanks implements Operation {

    private final CacheController mCacheController;
    private final ApiService mApiService;

    private final Receiver<List<Bank>> mResultReceiver;
    private final Receiver<Throwable> mErrorsHandler;

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor passes it to the request.
     */
    private final Receiver<List<Bank>> mBanksReceiver = new Receiver<List<Bank>>() {
        @Override
        public void receive(List<Bank> banks) {
            mCacheController.updateBanks(banks);
            mResultReceiver.receive(banks);
        }
    };

    public UpdateBanks(ApiService apiService,
                       CacheController cacheController,
                       Receiver<List<Bank>> resultReceiver,
                       Receiver<Throwable> errorsHandler) {
        this.mApiService = apiService;
        this.mCacheController = cacheController;

        this.mResultReceiver = resultReceiver;
        this.mErrorsHandler = errorsHandler;

        // The request is issued last, so all fields are set before any callback can run.
        this.mApiService.getBanks(mBanksReceiver, this.mErrorsHandler);
    }

}
