/*
 * Supplies a value of the given type when asked.
 */
package by.dalviria.shared.observable;

public interface InstanceProvider<Data> {
    Data getInstance();
}
