/*
 * Currency DAO contract covering catalog refresh that keeps local settings, bit-mask updates of
 * visibility and order, and mask-based queries.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.orm.entities.Currency;

import java.sql.SQLException;
import java.util.List;

public interface CurrencyDao extends CoreDao<Currency, String> {

    void update(List<Currency> result, boolean updateStatus) throws SQLException;

    /**
     * Returns currencies selected by a visibility mask and ordered by the order slot at the given
     * shift.
     */
    List<Currency> queryCurrenciesByMasks(int visibilityMask, int orderMask) throws SQLException;

    void updateSettings(final List<Currency> result,
                        final List<Currency> visibleCurrencies,
                        final int visibilityTemplate, final int orderTemplate,
                        final boolean updateOrder)
            throws SQLException;

}
