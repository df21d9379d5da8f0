/*
 * Package-private keys that WorkState maps to marker icons for one, two, or more items.
 */
package by.dalviria.finance.android.core.utils;

public class Keys {

    static final String DOUBLE_MARKER = "double";
    static final String GROUP_MARKER = "group";
    static final String SINGLE_MARKER = "single";
}
