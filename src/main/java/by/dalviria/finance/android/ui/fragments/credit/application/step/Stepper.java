package by.dalviria.finance.android.ui.fragments.credit.application.step;

import d.d.n;

public interface Stepper<Storageable, State> {

    n<Storageable> step(Storageable data, State state);

    /**
     * Called on the step before the one that failed; its returned data is used to retry that step.
     */
    n<Storageable> stumble(Throwable error, Storageable data, State state);

}
