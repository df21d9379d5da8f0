/*
 * Two exchange rate modes, one reading the sell value and one the buy value, each carrying a view
 * id and a string resource id. title resolves the string through the application instance, and
 * byId finds a constant by its view id. format renders the chosen value with the national currency
 * code and a foreign-to-national amount ratio, while compare gives each mode its own ordering.
 */
package by.dalviria.finance.android.ui.fragments.ratesmap;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.PriceFormatter;

import java.util.Arrays;

public enum RateFilter implements MenuItem {
  SELL_RATE(R.id.filter_sell_rate, R.string.filter_title_sell_rate) {
    @Override
    public String format(ExchangeRate er) {
      // The float cast keeps the ratio from integer division: a foreign amount of 100 over a
      // national amount of 1 gives 100.0.
      return PriceFormatter.format(
          er.getSellValue(),
          er.getNationalCurrency().getCode(),
          (float) er.getForeignCurrency().getAmount() / er.getNationalCurrency().getAmount());
    }

    @Override
    public int compare(ExchangeRate er1, ExchangeRate er2) {
      // Ascending, so the lowest sell value sorts first.
      return Double.compare(er1.getSellValue(), er2.getSellValue());
    }
  },
  BUY_RATE(R.id.filter_buy_rate, R.string.filter_title_buy_rate) {
    @Override
    public String format(ExchangeRate er) {
      return PriceFormatter.format(
          er.getBuyValue(),
          er.getNationalCurrency().getCode(),
          (float) er.getForeignCurrency().getAmount() / er.getNationalCurrency().getAmount());
    }

    @Override
    public int compare(ExchangeRate er1, ExchangeRate er2) {
      // Arguments are swapped, so the highest buy value sorts first.
      return Double.compare(er2.getBuyValue(), er1.getBuyValue());
    }
  };

  private final int mId;
  private final int mTitleId;

  RateFilter(int id, int titleId) {
    mId = id;
    mTitleId = titleId;
  }

  @Override
  public int id() {
    return mId;
  }

  @Override
  public String title() {
    return FinanceTutBy.getInstance().getString(mTitleId);
  }

  /**
   * Scans the constants in declaration order and wraps the first whose id equals the argument in a
   * Maybe.
   */
  public static Maybe<RateFilter> byId(final int id) {
    return CollectionUtils.findFirst(
        Arrays.asList(RateFilter.values()),
        rateFilter -> rateFilter.id() == id
    );
  }

  public abstract String format(ExchangeRate er);

  public abstract int compare(ExchangeRate er1, ExchangeRate er2);

}
