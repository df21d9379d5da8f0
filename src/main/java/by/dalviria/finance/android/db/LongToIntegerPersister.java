/*
 * ORMLite data type that stores Java primitive long fields in an SQL INTEGER column. One shared
 * instance is exposed through getSingleton, and the protected constructor lets subclasses map
 * other SQL types or classes. Defaults are parsed and results are read as longs. The type also
 * declares itself usable for version fields and generated ids.
 */
package by.dalviria.finance.android.db;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;

public class LongToIntegerPersister extends BaseDataType {
    private final static LongToIntegerPersister INSTANCE = new LongToIntegerPersister();

    public static LongToIntegerPersister getSingleton() {
        return INSTANCE;
    }

    private LongToIntegerPersister() {
        super(SqlType.INTEGER, new Class<?>[]{Long.TYPE});
    }

    protected LongToIntegerPersister(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) {
        // Throws NumberFormatException when the default string is not a decimal long.
        return Long.parseLong(defaultStr);
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
            throws SQLException {
        return results.getLong(columnPos);
    }

    @Override
    public Object convertIdNumber(Number number) {
        return number.longValue();
    }

    @Override
    public Object moveToNextValue(Object currentValue) {
        // Null starts the sequence at 1; otherwise the value goes up by one, so 41 becomes 42.
        long id = currentValue == null ? 1L : (Long) currentValue + 1L;
        return id;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public boolean isEscapedValue() {
        return false;
    }

    @Override
    public boolean isValidForVersion() {
        return true;
    }

    @Override
    public boolean isValidGeneratedType() {
        return true;
    }
}
