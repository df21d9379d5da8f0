/*
 * Anything that can render itself as a complete SQL statement for rawQuery.
 */
package by.dalviria.finance.android.db;

public interface Sqlable {

    public String toSql();
}
