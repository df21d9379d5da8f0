/*
 * Fixed lists of currency codes for best rates, converter, widget and charts, kept in the
 * companion object VisibleItems.
 */
package by.dalviria.finance.android.core.db

class CurrenciesDefaults {
    companion object VisibleItems {
        val bestRates: List<String> = listOf("USD", "EUR", "RUB", "UAH", "PLN")
        val converter: List<String> = listOf("USD", "EUR", "RUB", "BYN")
        val widget: List<String> = listOf("USD", "EUR", "RUB")
        val charts: List<String> = listOf("USD")
    }
}
