/*
 * A converter tab that prices currencies from the best offers of a user-chosen set of banks, in a
 * buy or sell direction the user picks. Both choices are kept in serialized preferences and
 * restored when the fragment is constructed. onAttach builds the API service and SQLite cache
 * controller. getRates and getTimestamp later read through them. onViewCreated loads the
 * currencies, fetches the banks for them, and then wires the bank and rate-type popups. Each popup
 * writes its choice back to the fields and preferences and calls updateRates(false).
 */
package by.dalviria.finance.android.ui.fragments.converter.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import by.dalviria.finance.android.R
import by.dalviria.finance.android.core.app.FinanceTutBy
import by.dalviria.finance.android.core.orm.DatabaseHelper
import by.dalviria.finance.android.core.orm.ORMCacheController
import by.dalviria.finance.android.core.remote.RxApiServiceImpl
import by.dalviria.finance.android.core.rx.Observables
import by.dalviria.finance.android.core.service.RxApiService
import by.dalviria.finance.android.data.dto.ArchiveRate
import by.dalviria.finance.android.data.dto.RatesArchive
import by.dalviria.finance.android.db.RxSQLiteCacheController
import by.dalviria.finance.android.functional.IgnoreErrors
import by.dalviria.finance.android.functional.TabFragmentFactory
import by.dalviria.finance.android.orm.entities.Bank
import by.dalviria.finance.android.orm.entities.Currency
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter.ALL_BANKS
import by.dalviria.finance.android.ui.fragments.places.filter.BanksManager
import by.dalviria.finance.android.ui.fragments.places.filter.PlacesFilterFragment
import by.dalviria.finance.android.ui.fragments.ratesmap.RateFilter
import by.dalviria.finance.android.ui.fragments.ratesmap.RateFilter.BUY_RATE
import by.dalviria.finance.android.ui.fragments.ratesmap.RateFilter.SELL_RATE
import by.dalviria.finance.android.ui.widgets.FinancePopup
import by.dalviria.shared.analytics.TrackingEvent
import by.dalviria.shared.analytics.Tracker
import by.dalviria.shared.observable.Maybe
import by.dalviria.shared.observable.Receiver
import by.dalviria.shared.log.ErrorLogger
import by.dalviria.shared.storage.SerializedPreference
import by.dalviria.shared.util.CollectionUtils
import by.dalviria.shared.util.HelperLocator
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.Date

class BestRatesConverterFragment : BaseConverterFragment() {
    private val persistentRateType = SerializedPreference(FinanceTutBy.getInstance(),
            "brc_rate_type", RateFilter.SELL_RATE.id())
    /**
     * If the stored id matches no RateFilter, the direction falls back to SELL_RATE.
     */
    private var rateType = RateFilter.byId(persistentRateType.get()).orElse(SELL_RATE)
    private val persistentSelectedBanks = SerializedPreference(FinanceTutBy.getInstance(),
            "brc_selected_banks", arrayListOf<Bank>())
    /**
     * An empty list means no bank choice has been saved yet; onViewCreated then replaces it with
     * every fetched bank.
     */
    private var selectedBanks: List<Bank> = persistentSelectedBanks.get()

    /**
     * These are lateinit and assigned only in onAttach, so reading them before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var banksManager: BanksManager

    private lateinit var helper: DatabaseHelper
    private lateinit var apiService: RxApiService
    private lateinit var cacheController: RxSQLiteCacheController

    /**
     * Sorting ascending puts the smallest time at index 0. For example, cached times 1700 and 1500
     * give 1500.
     */
    override fun getTimestamp(currencies: List<Currency>): Single<Long> {
        // Oldest cached update time among the non-BYN currencies
        return Observable.fromIterable(currencies)
                .filter { input -> input.code != "BYN" }
                .flatMapSingle { c -> cacheController.getSync("best_rates_update_time", c.code) }
                .toSortedList()
                .map { times -> times[0] }
    }

    /**
     * The bank ids and currency ids are passed to the best-rates query with refresh forwarded.
     * Each returned entry becomes one RatesArchive, and the pair's Long is passed through
     * unchanged beside the list.
     */
    override fun getRates(currencies: List<Currency>, date: Date, refresh: Boolean): Single<Pair<List<RatesArchive>, Long>> {
        return Observables.getBestBanksRates(apiService, cacheController,
                selectedBanks.map { it.id() }, currencies.map { it.id }, refresh)
                .flatMap { par ->
                    Observable.fromIterable(par.first)
                            .map {
                                // The buy and sell values are keyed by the filter view ids that
                                // getFromRatesType and getToRatesType return, and both are stamped
                                // with the current time.
                                RatesArchive.Builder()
                                        .setCurrency(it.fromCurrency.code)
                                        .addRate(R.id.filter_buy_rate, ArchiveRate(Date(),
                                                it.buyValue.toFloat()))
                                        .addRate(R.id.filter_sell_rate, ArchiveRate(Date(),
                                                it.sellValue.toFloat()))
                                        .build()
                            }
                            .toList()
                            .map { it to par.second }
                }
    }

    /**
     * From and to are always opposite sides. BUY_RATE reads from buy and converts to sell, and any
     * other direction does the reverse.
     */
    override fun getFromRatesType(): Int {
        return if (rateType == BUY_RATE) R.id.filter_buy_rate else R.id.filter_sell_rate
    }

    override fun getToRatesType(): Int {
        return if (rateType == BUY_RATE) R.id.filter_sell_rate else R.id.filter_buy_rate
    }

    /**
     * 1 shl 4 is 16. It is passed to the currencies screen together with the order offset.
     */
    override fun getVisibilityMask(): Int {
        return 1 shl 4
    }

    /**
     * 1 shl 5 is 32.
     */
    override fun getOrderOffset(): Int {
        return 1 shl 5
    }

    override fun showEditCurrenciesFragment(trackLabel: String) {
        trackEvent(TrackingEvent("сonverter", "edit", trackLabel))
        // The screen receives an empty list plus this fragment's mask and offset, and it is hosted
        // by the parent fragment.
        navigationController.showBestRatesCurrenciesScreen(parentFragment, emptyList(),
                getVisibilityMask(), getOrderOffset(), "сonverter")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        banksManager = BanksManager((context.applicationContext as FinanceTutBy).config,
                (context.applicationContext as FinanceTutBy).remoteFacade,
                ORMCacheController(
                        (context.applicationContext as FinanceTutBy).config,
                        (activity as OrmLiteBaseFragmentActivity).helper
                ),
                IgnoreErrors())
        // The activity must be an OrmLiteBaseFragmentActivity, or the cast throws. helper has to
        // be set before cacheController, which is built from it.
        helper = (activity as OrmLiteBaseFragmentActivity).helper
        apiService = RxApiServiceImpl((context.applicationContext as FinanceTutBy).config)
        cacheController = RxSQLiteCacheController((context.applicationContext as FinanceTutBy).config, helper)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bank list is fetched once per view on the computation scheduler and delivered on the
        // main thread. Every click on rates_institute then re-emits that same list, so the popup
        // never refetches. The subscription is disposed with the view.
        unSubscribeOnDestroyView(getCurrencies(helper)
                .flatMap { currencies ->
                    Observables.getBestRatesBanks(apiService, cacheController, currencies.map { it.id })
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                // Nothing saved yet: all banks count as selected
                .doOnSuccess { if (selectedBanks.isEmpty()) selectedBanks = it }
                .flatMapObservable { b -> RxView.clicks(view.findViewById(R.id.rates_institute)).map { b } }
                .subscribe({ allBanks ->
                    FinancePopup.show(context!!, ALL_BANKS,
                            PlacesFilterFragment.OnHeaderChecked { adapter, checked ->
                                if (checked) adapter.checkAll() else adapter.unCheckAll()
                            },
                            PlacesFilterFragment.OnCheckedChanged<Bank> {
                                // The result is true only when the checked banks are exactly all
                                // banks.
                                CollectionUtils.sameElements(it, allBanks)
                            },
                            R.string.bank, allBanks, selectedBanks, Receiver<List<Bank>> {
                        // Both the field and the preference take the new selection. The preference
                        // gets an ArrayList copy to match its declared type.
                        selectedBanks = it
                        persistentSelectedBanks.set(ArrayList(it))
                        updateRates(false)
                        HelperLocator.getHelper(Tracker::class.java).trackEvent(Maybe.empty(),
                                TrackingEvent("сonverter_best_rates", "pop-up_bank", it.joinToString { it.name() })
                        )
                    })
                }, { HelperLocator.getHelper(ErrorLogger::class.java).logException(it) })
        )

        // The label shows the direction restored from preferences before any click.
        view.findViewById<TextView>(R.id.rates_type)
                .setText(if (rateType == SELL_RATE) R.string.sellRateTitle
                else R.string.buyRateTitle)
        unSubscribeOnDestroyView(RxView.clicks(view.findViewById(R.id.rates_type))
                .subscribe({
                    // The popup lists only BUY_RATE, so a checked item means buy and an empty
                    // selection means sell. The header logic is inverted to match: checking the
                    // header clears the item, and the header reads checked when the selection is
                    // empty.
                    FinancePopup.show(context!!, SELL_RATE,
                            PlacesFilterFragment.OnHeaderChecked { adapter, checked ->
                                if (checked) adapter.unCheckAll() else adapter.checkAll()
                            },
                            PlacesFilterFragment.OnCheckedChanged<RateFilter> { it.isEmpty() },
                            R.string.currency, listOf(BUY_RATE),
                            if (rateType == BUY_RATE) listOf(rateType) else emptyList(), Receiver<List<RateFilter>> {
                        // For example, unticking buy yields an empty list, which selects SELL_RATE
                        // and the sell title. Ticking it yields [BUY_RATE] and the buy title.
                        rateType = if (it.isEmpty()) {
                            view.findViewById<TextView>(R.id.rates_type).setText(R.string.sellRateTitle)
                            SELL_RATE
                        } else {
                            view.findViewById<TextView>(R.id.rates_type).setText(R.string.buyRateTitle)
                            BUY_RATE
                        }
                        // Storing the id here lets the next instance restore the direction.
                        persistentRateType.set(rateType.id())
                        updateRates(false)
                        HelperLocator.getHelper(Tracker::class.java).trackEvent(Maybe.empty(),
                                TrackingEvent("сonverter_best_rates", "pop-up_course", rateType.name)
                        )
                    })
                }, { HelperLocator.getHelper(ErrorLogger::class.java).logException(it) })
        )
    }

    override fun getInflateLayoutResId(): Int {
        return R.layout.fragment_best_rates_converter
    }

    companion object {
        /**
         * The factory captures one filter. match is plain equality against it, create returns a
         * new fragment on every call, and updateFilter hands its argument back unchanged.
         */
        fun factory(filter: ConverterFilter): TabFragmentFactory<ConverterFilter> {
            return object : TabFragmentFactory<ConverterFilter> {
                override fun title(): String {
                    return filter.title
                }

                override fun match(converterFilter: ConverterFilter): Boolean {
                    return filter == converterFilter
                }

                override fun create(): BestRatesConverterFragment {
                    return BestRatesConverterFragment()
                }

                override fun updateFilter(converterFilter: ConverterFilter): ConverterFilter {
                    return converterFilter
                }
            }
        }
    }
}
