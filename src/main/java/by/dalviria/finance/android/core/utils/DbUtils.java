/*
 * Holds SQL statements that rebuild a one-column integers table filled with the digits 0 to 9.
 */
package by.dalviria.finance.android.core.utils;

public class DbUtils {

    /**
     * Run the statements in array order. The drop clears any earlier table, so rerunning the
     * script still leaves exactly ten rows, and each insert needs the table created just before
     * it.
     */
    public static final String[] INTEGERS_CREATOR = new String[] {
            "DROP TABLE IF EXISTS integers;",
            "CREATE TABLE integers (digit INTEGER);",
            "INSERT INTO integers (digit) VALUES (0);",
            "INSERT INTO integers (digit) VALUES (1);",
            "INSERT INTO integers (digit) VALUES (2);",
            "INSERT INTO integers (digit) VALUES (3);",
            "INSERT INTO integers (digit) VALUES (4);",
            "INSERT INTO integers (digit) VALUES (5);",
            "INSERT INTO integers (digit) VALUES (6);",
            "INSERT INTO integers (digit) VALUES (7);",
            "INSERT INTO integers (digit) VALUES (8);",
            "INSERT INTO integers (digit) VALUES (9);",
    };
}
