/*
 * Wraps the list of per-bank rates in one response.
 */
package by.dalviria.finance.android.data.dto

data class BanksRatesResponse(
    val banksRates: List<BanksRatesDTO>
)
