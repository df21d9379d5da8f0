/*
 * Builds the query for currencies found on either side of the city's best rates, leaving out
 * ignored ids and returning one row per currency.
 */
package by.dalviria.finance.android.utils

import by.dalviria.finance.android.data.City
import by.dalviria.shared.util.SqlUtils

fun getBestRatesCurrencies(city: City, shift: Int, ignoreCurrencies: List<String>): String {
  // Rows sort by the order column masked to eight bits starting at shift, so shift 8 keeps bits 8
  // to 15. Ties sort by the lowest best rate id.
  return """
      SELECT currencies._id,
             currencies.mName,
             currencies.mFlag,
             currencies.visibility
      FROM currencies
      INNER JOIN best_rates ON best_rates.from_currency = currencies._id
                                         OR best_rates.to_currency = currencies._id
      WHERE currencies._id NOT IN (${SqlUtils.joinQuoted(ignoreCurrencies)})
      AND best_rates.city_id = ${city.getId()}
      GROUP BY currencies._id
      ORDER BY currencies.'order' & (255 << $shift), MIN(best_rates._id)
""".trimIndent()
}
