/*
 * Final stage of a step sequence that turns the stored data into an observable result.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.step;

import io.reactivex.Observable;

public interface LastStepper<Storageable, Result> {

    Observable<Result> come(Storageable data);

}
