/*
 * A Runnable whose run does nothing, for places that require a callback.
 */
package by.dalviria.finance.android.functional;

public class DoNothing implements Runnable {
    @Override
    public void run() {

    }
}
