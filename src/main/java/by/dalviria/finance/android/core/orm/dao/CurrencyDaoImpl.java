/*
 * Maintains currencies whose visibility and order columns are bit fields. Each update of the
 * catalog carries over visibility and order from stored rows with the same id. Settings edits set
 * or clear visibility bits and rewrite one 8-bit order slot through SQL expressions. Queries then
 * filter on the visibility bits and sort by that slot.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.orm.entities.Currency;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class CurrencyDaoImpl extends CoreDaoImpl<Currency, String> implements CurrencyDao {

    public CurrencyDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Currency.class);
    }

    @Override
    public void update(final List<Currency> result, final boolean updateStatus) throws SQLException {
        // Stored rows are read before any delete, so their visibility and order survive even when
        // the table is cleared.
        final List<Currency> localResult = queryForAll();
        // A delete builder with no where clause removes every currency row.
        if (updateStatus)
            deleteBuilder().delete();
        final CurrencyDaoImpl dao = this;
        callBatchTasks((Callable<Object>) () -> {
            for (Currency currency : result) {
                int visibility = currency.getVisibility();
                long order = currency.getOrder();
                // An incoming currency takes its stored visibility and order. If none matches by
                // id, it keeps its own values, and when several match the last one wins.
                for (Currency local : localResult) {
                    if (local.getId().equals(currency.getId())) {
                        visibility = local.getVisibility();
                        order  = local.getOrder();
                    }
                }
                currency.setOrder(order);
                currency.setVisibility(visibility);
                dao.createOrUpdate(currency);
            }
            return result;
        });
    }

    @Override
    public void updateSettings(final List<Currency> all, final List<Currency> visible,
                               final int visibilityTemplate, final int orderTemplate,
                               final boolean updateOrder)
            throws SQLException {
        final CurrencyDaoImpl dao = this;
        callBatchTasks((Callable<Object>) () -> {
            // index is a currency's position in all, counted only when order is being rewritten.
            int index = 0;
            for (Currency currency : all) {
                UpdateBuilder<Currency, String> updateBuilder = dao.updateBuilder();
                // order is backquoted because it is an SQL keyword. For orderTemplate 8 and index
                // 3, bits 8–15 are cleared and then set to 3 << 8 = 768.
                if (updateOrder) {
                    // the position is stored in an 8-bit slot of `order` shifted by orderTemplate
                    updateBuilder.updateColumnExpression("order",
                            "(`order` & ~(255 << " + orderTemplate + "))"
                                    + " | (" + index + " << " + orderTemplate + ")");
                    index++;
                }
                // contains relies on Currency.equals. A visible currency gets the
                // visibilityTemplate bits ORed in, and any other currency has them cleared.
                if (visible.contains(currency))
                    updateBuilder.updateColumnExpression("visibility", "visibility | " + visibilityTemplate);
                else updateBuilder.updateColumnExpression("visibility", "visibility & ~(" + visibilityTemplate + ")");

                // Each UpdateBuilder changes exactly one row, chosen by _id.
                updateBuilder.where().eq("_id", currency.getId());
                updateBuilder.update();
            }
            return all;
        });
    }

    @Override
    public List<Currency> queryCurrenciesByMasks(int visibilityMask, int orderTemplate) throws SQLException {
        QueryBuilder<Currency, String> builder = queryBuilder();
        // In SQLite & binds tighter than >, so this reads (visibility & mask) > 0. Mask 4 with
        // visibility 6 passes, and with visibility 2 it does not.
        builder.where().raw("visibility & " + visibilityMask + " > 0");
        // Sorts ascending by the masked 8-bit slot. With orderTemplate 8, stored order 768 sorts
        // after 512.
        builder.orderByRaw("`order` & (255 << " + orderTemplate + ")");
        return builder.query();
    }


}
