/*
 * A stage that moves stored data forward with an optional state, with a stumble path that recovers
 * from an error using the same data and state.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.step;

import io.reactivex.Observable;

public interface Stepper<Storageable, State> {

    Observable<Storageable> step(Storageable data, State state);

    Observable<Storageable> stumble(Throwable error, Storageable data, State state);

}
