/*
 * Produces a Data value on demand; each implementation decides how it is made.
 */
package by.dalviria.finance.android.functional;

public interface Factory<Data> {

    public Data create();
}
