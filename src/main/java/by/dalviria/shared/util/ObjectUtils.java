package by.dalviria.shared.util;

/**
 * Null-aware equality that calls equals only when v1's class is the same as, or a superclass of,
 * v2's class.
 */
public class ObjectUtils {

    public static boolean areEqual(Object v1, Object v2) {
        if (v1 == null) {
            return v2 == null;
        }
        if (v2 == null) {
            return false;
        }
        return (v1.getClass().isPrimitive() || v1.getClass().isAssignableFrom(v2.getClass())) && v1.equals(v2);
    }

}
