/*
 * Pairs a bank with an integer opened flag and its rates.
 */
package by.dalviria.finance.android.data.dto

import by.dalviria.finance.android.orm.entities.Bank

class BanksRatesDTO (
    val bank: Bank,
    val isOpened: Int,
    val rates: List<RateDTO>
)
