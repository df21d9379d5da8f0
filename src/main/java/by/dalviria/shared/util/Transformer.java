/*
 * Converts one input into one output; it is used by mapAll and by SqlUtils.
 */
package by.dalviria.shared.util;

public interface Transformer<Input, Output> {
    Output transform(Input input);
}
