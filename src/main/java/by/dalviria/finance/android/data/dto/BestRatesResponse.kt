/*
 * Wraps the list of best rates returned by getBestRates.
 */
package by.dalviria.finance.android.data.dto

import by.dalviria.finance.android.data.BestRates

data class BestRatesResponse(
    val bestRates: List<BestRates>
)
