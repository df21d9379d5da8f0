package by.dalviria.finance.android.utils

import by.dalviria.finance.android.core.db.RxCacheController
import by.dalviria.finance.android.core.db.status.RxStatus
import by.dalviria.finance.android.core.service.RxApiService
import by.dalviria.finance.android.data.City
import by.dalviria.finance.android.orm.entities.Currency

import io.reactivex.Single

// Best rates come from the cache; the API is asked only when the cache has none.
fun getBestRatesCurrencies(apiService: RxApiService, cacheController: RxCacheController, city: City, ignoreCurrencies: List<String>,
                           orderOffset: Int):
    Single<List<Currency>> {
  // With an empty ignore list, this only checks whether the city has any cached best rates.
  return cacheController.getBestRates(city, emptyList())
      .flatMap { list ->
        if (list.isEmpty())
          apiService.getBestRates(city).flatMap { cacheController.updateBestRates(city, it) }
        else Single.just(RxStatus.SUCCESS)
      }
      .flatMap {
        // Fetched best rates are stored first; currencies are always read from the cache with the
        // ignore list and offset.
        cacheController.getBestRatesCurrencies(city, ignoreCurrencies, orderOffset)
      }
}
