/*
 * OrmLite row of the banks_rates table holding one bank's buy and sell rate between two currencies
 * in a city, with an update time and an opened flag. Currency and bank references are loaded
 * automatically when a row is read, while the city is stored only as its id column. The buy and
 * sell values serve the Sortable contract.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates;

import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Sortable;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "banks_rates")
public class BanksRates implements Sortable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Long mId;

    @DatabaseField(columnName = "from_currency", foreign = true, foreignAutoRefresh = true)
    private Currency mFromCurrency;

    @DatabaseField(columnName = "to_currency", foreign = true, foreignAutoRefresh = true)
    private Currency mToCurrency;

    @DatabaseField(columnName = "bank", foreign = true, foreignAutoRefresh = true)
    private Bank mBank;

    @DatabaseField
    private double mSell;
    @DatabaseField
    private double mBuy;
    @DatabaseField
    private Date mUpdateTime;
    @DatabaseField(columnName = "is_opened")
    private int mIsOpened;

    @DatabaseField(columnName = "city_id", foreign = true)
    private City mCity;

    /**
     * OrmLite uses this no-argument constructor to build instances when it reads rows.
     */
    public BanksRates() {}

    /**
     * Parameters take buy before sell. mId stays null, so the database generates it on insert.
     */
    public BanksRates(Currency fromCurrency, Currency toCurrency, Bank bank, double buy, double sell, Date updateTime, int isOpened,
            City city) {

        mFromCurrency = fromCurrency;
        mToCurrency = toCurrency;
        mBank = bank;
        mSell = sell;
        mBuy = buy;
        mUpdateTime = updateTime;
        mIsOpened = isOpened;
        mCity = city;
    }

    public Bank getBank() {
        return mBank;
    }

    public Currency getFromCurrency() {
        return mFromCurrency;
    }

    public Currency getToCurrency() {
        return mToCurrency;
    }

    @Override
    public String toString() {
        // Joins the from-currency, the city and the bank name with no separators; it throws if the
        // from-currency or the bank is null.
        return mFromCurrency.toString() + mCity + mBank.name();
    }

    @Override
    public double getBuyValue() {
        return mBuy;
    }

    @Override
    public double getSellValue() {
        return mSell;
    }

}
