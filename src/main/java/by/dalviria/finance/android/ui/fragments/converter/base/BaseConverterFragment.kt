/*
 * Shared base for currency converter screens: a keypad feeds an input row, and the typed amount is
 * converted into every listed currency using rates supplied by a subclass. onViewCreated wires the
 * views, keypad and refresh triggers, then loads the currencies and their timestamp to decide
 * whether the first updateRates call is forced. updateRates builds a fresh ConverterRatesAdapter
 * that keeps the current input currency and text, and pairs it with the subclass's getRates
 * result. On success it swaps the adapter, the rates list and the update label together. getRate
 * derives a cross rate through BYN, and subclasses choose the rate types, the currency mask, the
 * ordering and how rates are fetched.
 */
package by.dalviria.finance.android.ui.fragments.converter.base

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import by.dalviria.finance.android.R
import by.dalviria.finance.android.core.app.FinanceTutBy
import by.dalviria.finance.android.core.utils.TimeUtils
import by.dalviria.finance.android.data.dto.RatesArchive
import by.dalviria.finance.android.functional.LogException
import by.dalviria.finance.android.core.orm.DatabaseHelper
import by.dalviria.finance.android.orm.entities.Currency
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity
import by.dalviria.finance.android.ui.fragments.ContentLoaderFragment
import by.dalviria.finance.android.ui.fragments.converter.Converter
import by.dalviria.finance.android.ui.fragments.converter.ConverterRatesAdapter
import by.dalviria.finance.android.ui.utils.FormatUtils
import by.dalviria.finance.android.ui.utils.SyncUtils

import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.math.BigDecimal
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

@Suppress("PrivatePropertyName")
abstract class BaseConverterFragment : ContentLoaderFragment() {

    /**
     * Each button id is subscribed in onViewCreated to push its digit into the current adapter's
     * input.
     */
    private val buttonValues = mapOf(
            R.id.buttonZero to 0,
            R.id.buttonOne to 1,
            R.id.buttonTwo to 2,
            R.id.buttonThree to 3,
            R.id.buttonFour to 4,
            R.id.buttonFive to 5,
            R.id.buttonSix to 6,
            R.id.buttonSeven to 7,
            R.id.buttonEight to 8,
            R.id.buttonNine to 9)
    /**
     * Stays null until the first updateRates succeeds, so keypad clicks before that do nothing
     * because of the safe calls.
     */
    private var ratesAdapter: ConverterRatesAdapter? = null

    /**
     * Replaced on each successful update together with the adapter, and read at call time by
     * getRate, isEnabled and getUpdatedTimeInfo.
     */
    protected var rates: List<RatesArchive> = LinkedList()

    /**
     * Сохранённое состояние для следующего адаптера; сбрасывается после его установки
     */
    var previousState: Bundle? = null

    private lateinit var updatedLabel: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var currenciesView: RecyclerView

    override fun onViewCreated(view: View, previousState: Bundle?) {
        super.onViewCreated(view, previousState)

        // Kept so the first adapter built by updateRates can restore its input state. It is
        // cleared once that adapter is installed.
        this.previousState = previousState

        updatedLabel = view.findViewById(R.id.updateTimeTextview)

        unSubscribeOnDestroyView(RxView.clicks(view.findViewById<View>(R.id.footer_parent))
                .subscribe({ updateRates(true) }))

        val layoutManager = LinearLayoutManager(activity)

        currenciesView = view.findViewById(R.id.currencies)
        currenciesView.layoutManager = layoutManager

        swipeRefreshLayout = view.findViewById(R.id.swipe)

        unSubscribeOnDestroyView(RxSwipeRefreshLayout.refreshes(swipeRefreshLayout).subscribe({ updateRates(true) }))

        // Skips the divider for the input row and the row above it. With inputPosition 3, items 2
        // and 3 get no offset. No item gets an offset until an adapter exists.
        val itemDecoration = object : DividerItemDecoration(activity!!, layoutManager.orientation) {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

                val adapter = ratesAdapter

                if (adapter != null) {
                    val position = parent.getChildAdapterPosition(view)
                    val inputPosition = adapter.getInputPosition()

                    if (position != inputPosition && (position + 1) != inputPosition) {
                        super.getItemOffsets(outRect, view, parent, state)
                    }
                }
            }
        }

        itemDecoration.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.fin_list_divider)!!)
        currenciesView.addItemDecoration(itemDecoration)

        for ((resId, value) in buttonValues) {
            unSubscribeOnDestroyView(RxView.clicks(view.findViewById<View>(resId))
                    .subscribe({ ratesAdapter?.addDigit(value) }))
        }

        unSubscribeOnDestroyView(RxView.clicks(view.findViewById<View>(R.id.buttonFloat)).subscribe({ ratesAdapter?.addFloatingPoint() }))

        unSubscribeOnDestroyView(RxView.clicks(view.findViewById<View>(R.id.buttonReset)).subscribe({ ratesAdapter?.removeLast() }))

        // A short press removes the last character, and a long press clears the whole input.
        unSubscribeOnDestroyView(RxView.longClicks(view.findViewById<View>(R.id.buttonReset)).subscribe({ ratesAdapter?.clearInput() }))

        val helper = (activity as OrmLiteBaseFragmentActivity).helper

        // Forces the first refresh only when auto-refresh is on and the stored timestamp is not
        // actual. Otherwise updateRates(false) still runs, so the adapter is built either way.
        val subscription = getCurrencies(helper)
                .flatMap { currencies -> getTimestamp(currencies) }
                .subscribe({ timestamp ->
                    updateRates(config.autoRefresh && !SyncUtils.isActual(timestamp))
                }, LogException())

        unSubscribeOnDestroyView(subscription)
    }

    protected fun updateRates(forced: Boolean) {
        // These are read before the adapter is replaced, so the new one keeps them. On the first
        // call they fall back to the first currency and "0".
        val currency = ratesAdapter?.getInputCurrency()
        val inputString = ratesAdapter?.getInputString()

        swipeRefreshLayout.isRefreshing = true

        val helper = (activity as OrmLiteBaseFragmentActivity).helper

        val result = inBackGround(getCurrencies(helper)
                .flatMap { currencies ->

                    val adapter = ConverterRatesAdapter(currencies, currency ?: currencies[0], inputString
                            ?: "0"
                            , object : Converter {

                        // Returns -1.0 when getRate finds no usable rate for either side.
                        override fun convert(from: Currency, to: Currency, amount: Double): Double {

                            val rate = getRate(from, to)

                            if (rate != null) {

                                // Divides the amount by the cross rate and rounds to the target
                                // currency's scale. Mode 5 is BigDecimal.ROUND_HALF_DOWN. For
                                // example, 100 / 0.3333 with scale 2 gives about 300.03.
                                return divide(BigDecimal(amount), BigDecimal(rate), to)
                            }
                            return -1.0
                        }

                        override fun isEnabled(currency: Currency): Boolean {

                            // BYN is the base currency with an implicit rate of 1, so it is always
                            // enabled. Other currencies are enabled only when an archive exists
                            // for their code.
                            return currency.code == "BYN" || rates.find { currency.code == it.currency } != null
                        }

                        override fun getUpdatedTimeInfo(currency: Currency): String {
                            val rate = rates.find { currency.code == it.currency }

                            if (rate == null) {
                                return ""
                            }

                            // The label is returned only when the first from-type entry is dated
                            // before the start of today. Entries from today, or no entries at all,
                            // give "".
                            if (rate.getRates(getFromRatesType()).any()) {
                                val todayDate = TimeUtils.getDayStart(Date())
                                val leftBorder = todayDate.time
                                val date = rate.getRates(getFromRatesType())[0].date

                                if (leftBorder > date) {
                                    return getString(R.string.updated_short, SimpleDateFormat("dd MMMM", Locale.getDefault()).format(rate.getRates(getFromRatesType())[0].date))
                                }
                            }

                            return ""
                        }
                    }, Runnable { showEditCurrenciesFragment("footer") }, previousState)

                    val startOfDay = TimeUtils.getDayStart(Date())

                    // Zipping delivers the adapter and the rates with their timestamp as one
                    // value, so they are installed together.
                    Single.zip<ConverterRatesAdapter, Pair<List<RatesArchive>, Long>, Pair<ConverterRatesAdapter, Pair<List<RatesArchive>, Long>>>(Single.just(adapter), getRates(currencies, startOfDay, forced), BiFunction({ first, second -> Pair(first, second) }))
                })


        // doOnEvent runs on both success and error, so the spinner always stops.
        val subscription = result.doOnEvent { t1, t2 -> swipeRefreshLayout.isRefreshing = false }
                .subscribe({ tuple ->
                    updatedLabel.text = FormatUtils.formatUpdateTime(FinanceTutBy.getInstance() as Context, tuple.second.second)

                    ratesAdapter = tuple.first
                    rates = tuple.second.first
                    // The saved state is consumed by this adapter. Later adapters carry the live
                    // input instead.
                    previousState = null

                    currenciesView.adapter = ratesAdapter
                }, LogException())

        unSubscribeOnDestroyView(subscription)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so the state lands in the bundle. Nothing is stored while no
        // adapter exists.
        ratesAdapter?.storeState(outState)

        super.onSaveInstanceState(outState)
    }

    /**
     * Only SQLException is caught. It yields a fixed four-currency list so the screen can still be
     * built.
     */
    protected fun getCurrencies(helper: DatabaseHelper): Single<List<Currency>> {
        return Single.create<List<Currency>>({ subscriber ->
            try {
                subscriber.onSuccess(helper.getCurrencyDao().queryCurrenciesByMasks(getVisibilityMask(), getOrderOffset()))

            } catch (e: SQLException) {
                subscriber.onSuccess(listOf(Currency.BYN, Currency.USD, Currency.EUR, Currency.RUB))
            }
        })
    }

    /**
     * Non-BYN sides take the first entry of their rate type, and a later archive with the same
     * code overrides an earlier one. If either side has no rate, null is returned.
     */
    internal fun getRate(from: Currency, to: Currency): Double? {
        var fromMultiplier: Double? = null

        if ("BYN" == from.code) {
            fromMultiplier = 1.0
        }

        var fromDivisor: Double? = null

        if ("BYN" == to.code) {
            fromDivisor = 1.0
        }

        for (rate in rates) {
            if (to.code == rate.currency) {
                if (rate.getRates(getToRatesType()).any()) {
                    fromDivisor = rate.getRates(getToRatesType())[0].rate.toDouble()
                }
            }
            if (from.code == rate.currency) {
                if (rate.getRates(getFromRatesType()).any()) {
                    fromMultiplier = rate.getRates(getFromRatesType())[0].rate.toDouble()
                }
            }
        }

        if (fromDivisor != null && fromMultiplier != null) {

            // Example: from USD (amount 1, rate 3.0) to BYN (divisor 1, amount 1) gives 1 / 3.0 ≈
            // 0.3333. convert then turns 100 USD into about 300 BYN.
            val numeratorAmount = fromDivisor * from.amount
            val denominatorAmount = fromMultiplier * to.amount

            return numeratorAmount / denominatorAmount
        }

        return null
    }

    /**
     * Returns the rates together with the timestamp that the update label formats.
     */
    protected abstract fun getRates(currencies: List<Currency>, date: Date, forced: Boolean): Single<Pair<List<RatesArchive>, Long>>

    protected abstract fun getVisibilityMask(): Int

    protected abstract fun getOrderOffset(): Int

    /**
     * The footer row of the adapter passes "footer".
     */
    abstract fun showEditCurrenciesFragment(source: String)

    internal fun divide(from: BigDecimal, to: BigDecimal, toCurrency: Currency): Double {
        return from.divide(to, toCurrency.scale, 5).toDouble()
    }

    /**
     * Key passed to RatesArchive.getRates for the target side's divisor.
     */
    protected abstract fun getToRatesType(): Int

    /**
     * Key for the source side's multiplier, also used for the update-date label.
     */
    protected abstract fun getFromRatesType(): Int

    /**
     * Its value decides, through SyncUtils.isActual, whether the first refresh is forced.
     */
    protected abstract fun getTimestamp(currencies: List<Currency>): Single<Long>
}
