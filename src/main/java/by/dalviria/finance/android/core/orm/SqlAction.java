/*
 * Single-method callback for a piece of database work that may throw SQLException.
 */
package by.dalviria.finance.android.core.orm;

import java.sql.SQLException;

public interface SqlAction {
    public void doIt() throws SQLException;
}
