/*
 * Supplies the bank list for the places filter through the cache-or-remote flow of
 * BaseDataManager, and sorts every list it hands to callers with CompareUtils.compare. A remote
 * refresh is a chain of three steps. UpdateBanks fetches the banks, then partnerships are loaded,
 * cache allowed. Then the banks are read back from the cache and delivered. The bank list that the
 * remote step returns is never passed on directly. The cache controller is the single source of
 * the delivered data.
 */
package by.dalviria.finance.android.ui.fragments.places.filter;

import android.text.format.DateUtils;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.managers.BaseDataManager;
import by.dalviria.finance.android.managers.PartnershipsManager;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.operations.UpdateBanks;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.ui.utils.CompareUtils;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.util.CollectionUtils;

import java.util.List;

public class BanksManager extends BaseDataManager<List<Bank>> {

    /**
     * Partnerships are loaded only as a step of a remote bank refresh, and their result is
     * discarded once the load finishes.
     */
    private final BaseDataManager<List<Partnership>> mPartnershipsManager;

    public BanksManager(Config config,
                        ApiService apiService,
                        CacheController cacheController,
                        Receiver<Throwable> onException) {
        // The key from config.localize("banks_updated_time") is handed to the base class alongside
        // the services; how the base class stores or reads it is not visible here.
        super(config, config.localize("banks_updated_time"), apiService, cacheController, onException);
        mPartnershipsManager = new PartnershipsManager(config, apiService, cacheController, onException);
    }

    @Override
    protected Operation getRemoteData(Receiver<List<Bank>> onData, Receiver<Throwable> onException) {
        // The caller's receiver is wrapped by onBanks, so a successful remote update starts the
        // partnership load and does not hand UpdateBanks' own list to onData.
        return new UpdateBanks(apiService(),
                cacheController(),
                onBanks(onData, onException),
                onException
        );
    }

    @Override
    public Maybe<Operation> getData(Receiver<List<Bank>> onData, boolean doNotIgnoreCache) {
        // Only the wrapped receiver reaches super.getData, so any list the base class delivers
        // through it arrives sorted, whether from the cache or a refresh.
        Receiver<List<Bank>> onBanks = (list) -> onData.receive(CollectionUtils.sorted(list, CompareUtils::compare));
        return super.getData(onBanks, doNotIgnoreCache);
    }

    @Override
    protected boolean isSessionDependent() {
        return false;
    }

    @Override
    protected long dataRelevancePeriod() {
        // 90 days in milliseconds: 90 × 86,400,000 = 7,776,000,000. DAY_IN_MILLIS is a long, so
        // the product does not overflow int arithmetic.
        return 90 * DateUtils.DAY_IN_MILLIS;
    }

    @Override
    protected Operation getCachedData(Receiver<List<Bank>> onData, Receiver<Throwable> onException) {
        return cacheController().getBanks(onData, onException);
    }

    private Receiver<List<Bank>> onBanks(Receiver<List<Bank>> onData, Receiver<Throwable> onException) {
        // The freshly fetched banks are ignored. The receiver only triggers the partnership load,
        // passing false so a cached copy may be used.
        return (banks) -> mPartnershipsManager.getData(onPartnerships(onData, onException), false);
    }

    private Receiver<List<Partnership>> onPartnerships(Receiver<List<Bank>> onData, Receiver<Throwable> onException) {
        // Partnerships are ignored. The banks are re-read from the cache, which must already hold
        // what UpdateBanks fetched for this to return fresh data.
        return (partnerships) -> getCachedData(onData, onException);
    }
}
