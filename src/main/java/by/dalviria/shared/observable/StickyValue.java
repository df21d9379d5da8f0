/*
 * Extends the raw ListenerRegistry, so subscribe accepts any object and casts it to Receiver.
 * receive stores the value and then pushes it to each subscriber. A late subscriber gets the
 * stored value at once unless that value is null.
 */
package by.dalviria.shared.observable;

// Keeps the last value and hands it to every newly subscribed receiver.
public class StickyValue<Data> extends ListenerRegistry implements Receiver<Data> {
    private Data value;


    @Override
    public void subscribe(Object listener) {
        //noinspection unchecked
        subscribeReceiver((Receiver<Data>) listener);
    }

    @Override
    public void receive(final Data data) {
        // The value is stored before the loop, so a receiver that subscribes during the loop still
        // gets the new value through subscribeReceiver.
        this.value = data;
        doAction(new ListenerAction<Receiver<Data>>() {
            @Override
            public void doIt(Receiver<Data> dataReceiver) {
                dataReceiver.receive(data);
            }
        });
    }

    public void setValue(Data nextValue) {
        // Setting null sends null to current receivers and stops later subscribers from getting
        // any value on subscribe.
        receive(nextValue);
    }


    public void subscribeReceiver(Receiver<Data> obj) {
        super.subscribe(obj);
        Data current = value;
        if (current != null) obj.receive(current);
    }
}
