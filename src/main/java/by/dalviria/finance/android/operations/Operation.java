/*
 * Marker interface shared by the update classes. It declares no methods.
 */
package by.dalviria.finance.android.operations;

public interface Operation {
}
