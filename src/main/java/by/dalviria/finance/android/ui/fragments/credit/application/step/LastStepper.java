package by.dalviria.finance.android.ui.fragments.credit.application.step;

import d.d.n;

/**
 * Final stage, run after every Stepper in the list has completed; turns the collected data into
 * the result.
 */
public interface LastStepper<Storageable, Result> {

    n<Result> come(Storageable data);

}
