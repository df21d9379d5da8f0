/*
 * Hosts the converter screen: a ViewPager whose adapter TabFragmentsHelper builds from the
 * NB-rates and best-rates converter factories, with a SlidingTabLayout showing the tab headers.
 * The last selected page index is saved in a SerializedPreference and restored without animation
 * when the view is created. Each page switch fires a tracking event. The edit menu item forwards
 * to the converter page that is current. onViewCreated assigns viewPager, so it must run before
 * the options item handler.
 */
package by.dalviria.finance.android.ui.fragments.converter.base

import android.os.Bundle
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import by.dalviria.finance.android.R
import by.dalviria.finance.android.core.app.FinanceTutBy
import by.dalviria.shared.storage.SerializedPreference
import by.dalviria.finance.android.ui.fragments.BaseFragment
import by.dalviria.finance.android.ui.fragments.places.PlacesTabsColorizer
import by.dalviria.finance.android.ui.fragments.places.TabFragmentsHelper
import by.dalviria.shared.app.TutApplication
import by.dalviria.shared.analytics.TrackingEvent
import by.dalviria.shared.analytics.Tracker
import by.dalviria.shared.observable.Maybe
import by.dalviria.shared.util.HelperLocator
import by.dalviria.shared.widget.tabs.SlidingTabLayout

class ConvertersFragment : BaseFragment(){

    /**
     * Page index saved under "converter_page", defaulting to 0. It is read once in onViewCreated
     * and written on every page selection.
     */
    private val selectedPage =
            SerializedPreference(FinanceTutBy.getInstance(), "converter_page", 0)


    /**
     * Factory order fixes page positions: index 0 is the NB converter. The tracking listener below
     * relies on that order. Titles are resolved through the application instance when the fragment
     * is constructed.
     */
    private val tabFragmentsHelper: TabFragmentsHelper<ConverterFilter> =
            TabFragmentsHelper(listOf(
                    NbRatesConverterFragment.factory(ConverterFilter(FinanceTutBy.getInstance().getString(R.string.title_converter_nb))),
                    BestRatesConverterFragment.factory(ConverterFilter(FinanceTutBy.getInstance().getString(R.string.title_converter_best_rate)))
            ))

    private lateinit var viewPager: ViewPager

    override fun getTitle(): String {
        return TutApplication.getInstance().getString(R.string.converter)
    }

    override fun screenTrackingName(): Maybe<String> {
        return Maybe.of("Converter_")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPager = view.findViewById(R.id.pager)
        val sync = view.findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        sync.setCustomTabColorizer(PlacesTabsColorizer())
        sync.setCustomTabView(R.layout.finance_view_pager_tab, R.id.title)
        sync.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {

                // Position 0 is reported as NB rates. Every other position is reported as best
                // rates.
                if (position == 0){
                    HelperLocator.getHelper(Tracker::class.java).trackEvent(Maybe.empty(),
                            TrackingEvent("\u0441onverter", "switch_mode", "nbrb_rates"))
                }else{
                    HelperLocator.getHelper(Tracker::class.java).trackEvent(Maybe.empty(),
                            TrackingEvent("\u0441onverter", "switch_mode", "best_rates"))

                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })
        // The child fragment manager is used because the converter pages are nested inside this
        // fragment.
        viewPager.adapter = tabFragmentsHelper.createPagerAdapter(childFragmentManager)
        sync.setViewPager(viewPager)

        // The saving listener is added only after this restore, so the restore itself does not
        // write the index back.
        viewPager.setCurrentItem(selectedPage.get(), false)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectedPage.set(position)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Throws if the framework passes a null inflater.
        inflater!!.inflate(R.menu.item_edit, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.item_edit){
            // For a FragmentStatePagerAdapter, instantiateItem returns the fragment already held
            // for that position instead of creating a new one when it exists. The cast assumes
            // every page is a BaseConverterFragment.
            val adapter = viewPager.adapter as FragmentStatePagerAdapter
            val fragment = adapter.instantiateItem(viewPager as ViewGroup, viewPager.currentItem) as BaseConverterFragment
            fragment.showEditCurrenciesFragment("action_bar")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getInflateLayoutResId(): Int {
        return R.layout.fragment_converter_base
    }
}
