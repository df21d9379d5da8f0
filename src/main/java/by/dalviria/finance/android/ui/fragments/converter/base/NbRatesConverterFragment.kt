/*
 * Converter page that uses the national bank rate type for both sides. It fetches archive rates
 * for a single date through RxApiService and caches them with RxCacheController. onAttach builds
 * both services from the application config and the host activity's ORM helper. The application
 * context must therefore be FinanceTutBy and the activity an OrmLiteBaseFragmentActivity. getRates
 * is the main data path. The other overrides tell the base class which rate type, visibility mask,
 * order offset and layout apply. The companion factory lets the tab helper create and match this
 * page by its filter.
 */
package by.dalviria.finance.android.ui.fragments.converter.base

import android.content.Context
import android.support.v4.app.Fragment

import by.dalviria.finance.android.R
import by.dalviria.finance.android.core.app.FinanceTutBy
import by.dalviria.finance.android.core.db.RxCacheController
import by.dalviria.finance.android.core.remote.RxApiServiceImpl
import by.dalviria.finance.android.core.service.RxApiService
import by.dalviria.finance.android.data.dto.GetRatesArchiveRequest
import by.dalviria.finance.android.data.dto.RatesArchive
import by.dalviria.finance.android.db.RxSQLiteCacheController
import by.dalviria.finance.android.functional.TabFragmentFactory
import by.dalviria.finance.android.orm.entities.Currency
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity
import by.dalviria.shared.analytics.TrackingEvent
import by.dalviria.shared.log.ErrorLogger
import by.dalviria.shared.util.CollectionUtils
import by.dalviria.shared.util.HelperLocator
import by.dalviria.shared.util.Transformer

import io.reactivex.Observable
import io.reactivex.Single

import java.util.Date

class NbRatesConverterFragment : BaseConverterFragment(){

    private lateinit var apiService: RxApiService

    private lateinit var cacheController: RxCacheController

    override fun onAttach(context: Context) {
        super.onAttach(context)

        apiService = RxApiServiceImpl((context.applicationContext as FinanceTutBy).config)
        cacheController = RxSQLiteCacheController((context.applicationContext as FinanceTutBy).config,
                (activity as OrmLiteBaseFragmentActivity).helper)
    }

    /**
     * Reads the stored update time through getSync under this key, with an empty default.
     */
    override fun getTimestamp(currencies: List<Currency>): Single<Long> {
        return cacheController.getSync("best_rates_update_time", "")
    }

    // Loads the archive rates missing from the cache (all of them when forced), stores the non-empty ones and emits the actual rates
    override fun getRates(currencies: List<Currency>, date: Date, forced: Boolean): Single<Pair<List<RatesArchive>, Long>> {
        // When forced, every currency code is requested. Otherwise the cache reports which codes
        // lack an archive entry for date.time.
        return (if (forced) Observable.just(currencies.map { it.code }) else cacheController.getMissedArchiveRates(currencies, date.time))
                .flatMap({ missRatesCurrencies ->
                    apiService.getRatesArchive(CollectionUtils.mapAll(missRatesCurrencies,
                            object : Transformer<String, GetRatesArchiveRequest> {
                                override fun transform(from: String): GetRatesArchiveRequest {
                                    // Each request covers a one-day range, from date to the same
                                    // date.
                                    return GetRatesArchiveRequest(Currency(from), listOf(android.support.v4.util.Pair.create(date, date)))
                                }
                            }))
                })
                .doOnError { HelperLocator.getHelper(ErrorLogger::class.java).logException(it) }
                .onErrorReturn { mutableListOf<RatesArchive>() }
                .flatMap { Observable.fromIterable(it) }
                .filter({ it -> !it.getRates(getFromRatesType()).isEmpty() })
                .toList()
                .flatMapObservable { cacheController.updateRatesArchive(it) }
                .flatMap { cacheController.getActualRate(currencies) }
                .map { it -> Pair(it, System.currentTimeMillis()) }
                .firstOrError()
    }

    override fun showEditCurrenciesFragment(trackLabel : String) {
        trackEvent(TrackingEvent("\u0441onverter", "edit", trackLabel))
        // parentFragment is passed as the host of the edit screen. The literals 1 and 0 equal the
        // values of getVisibilityMask and getOrderOffset.
        navigationController.showEditAllCurrenciesScreen(parentFragment, emptyList(),
                1, 0, true, "\u0441onverter")
    }

    /**
     * The from side and the to side both use the NB rate type.
     */
    override fun getFromRatesType(): Int {
        return R.id.filter_nb_rate
    }

    override fun getToRatesType(): Int {
        return R.id.filter_nb_rate
    }

    override fun getVisibilityMask(): Int {
        return 1
    }

    override fun getOrderOffset(): Int {
        return 0
    }

    override fun getInflateLayoutResId(): Int {
        return R.layout.fragment_nb_rates_converter
    }

    companion object {

        fun factory(filter: ConverterFilter): TabFragmentFactory<ConverterFilter> {
            return object : TabFragmentFactory<ConverterFilter> {

                override fun title(): String {
                    return filter.title
                }

                /**
                 * Data-class equality, so two filters match exactly when their titles are equal.
                 */
                override fun match(converterFilter: ConverterFilter): Boolean {
                    return filter == converterFilter
                }

                /**
                 * The filter is returned unchanged.
                 */
                override fun updateFilter(converterFilter: ConverterFilter): ConverterFilter {
                    return converterFilter
                }

                /**
                 * Each call creates a new instance.
                 */
                override fun create(): Fragment {
                    return NbRatesConverterFragment()
                }
            }
        }
    }
}
