/*
 * Delivers data to a receiver by posting the call to the main thread through TutApplication.
 */
package by.dalviria.finance.android.operations;

import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Receiver;

public class ResultSubmitter {

    public <Data> void submit(Receiver<Data> receiver, Data data) {
        TutApplication.getInstance().onMainThread(() -> receiver.receive(data));
    }

}
