/*
 * A single-value test; CollectionUtils uses it to filter and search.
 */
package by.dalviria.shared.util;

public interface Predicate<Data> {
    boolean matches(Data data);
}
