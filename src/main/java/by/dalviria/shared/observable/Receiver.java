/*
 * Callback that accepts one value; StickyValue is one itself and also passes values on to the
 * receivers subscribed to it.
 */
package by.dalviria.shared.observable;

public interface Receiver<Type> {
    void receive(Type t);
}
