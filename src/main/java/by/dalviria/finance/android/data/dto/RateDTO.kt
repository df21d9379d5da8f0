/*
 * Holds buy and sell prices from one currency to another, with update time.
 */
package by.dalviria.finance.android.data.dto

import by.dalviria.finance.android.orm.entities.Currency

import java.util.Date

class RateDTO (
     val buy: Double,
     val sell: Double,
     val fromCurrency: Currency,
     val toCurrency: Currency,
     val updateTime: Date
)
