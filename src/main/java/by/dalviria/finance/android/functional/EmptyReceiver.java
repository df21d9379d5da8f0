/*
 * A Receiver that discards every value it gets, of any type.
 */
package by.dalviria.finance.android.functional;

import by.dalviria.shared.observable.Receiver;

public class EmptyReceiver<Data> implements Receiver<Data> {
    @Override
    public void receive(Data o) {

    }
}
