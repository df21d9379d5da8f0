/*
 * Builds SQL literal text: quoted strings, and parenthesized integer lists for IN clauses.
 */
package by.dalviria.finance.android.ui.utils;

import java.util.List;

public class SqlUtils {

    public static final String ORDER_DESC = " DESC";

    /**
     * E.g. it's becomes 'it''s'; String.valueOf turns a null source into 'null'.
     */
    public static String toSqlText(String source) {
        // Single quotes are doubled so the value cannot end the literal early
        String escaped = String.valueOf(source).replace("'", "''");
        return "'" + escaped + "'";
    }

    public static String toSqlInQuery(List<Integer> ids) {
        // Ids are joined with ", ", e.g. [1, 2] gives "(1, 2)"; an empty list gives "()".
        StringBuilder idList = new StringBuilder("(");
        String delimiter = "";
        for (Integer id : ids) {
            idList.append(delimiter);
            delimiter = ", ";
            idList.append(id);
        }
        return idList.append(")").toString();
    }
}
