/*
 * Empty Operation implementation with no behaviour of its own.
 */
package by.dalviria.finance.android.operations;

public class SimpleOperation implements Operation {
}
