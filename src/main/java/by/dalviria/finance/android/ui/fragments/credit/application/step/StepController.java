/*
 * Runs a list of Stepper stages in turn over the same data, then hands the data to a LastStepper
 * for the result. An AtomicInteger index moves forward after each successful step, and onSaveState
 * and the Bundle constructor carry it across recreation. When a stage fails, the previous stage's
 * stumble runs and its output walks forward again.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.step;

import android.os.Bundle;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StepController<Storageable, State, Result> {

    private static final String SAVED_CURRENT_STEP = "saved_current_step";

    private final List<Stepper<Storageable, State>> mStepperList;
    private final LastStepper<Storageable, Result> mLastStepper;
    private AtomicInteger mCurrentStep = new AtomicInteger(0);

    private State mSavedState;

    public StepController(List<Stepper<Storageable, State>> stepperList, LastStepper<Storageable, Result> lastStepper, Bundle savedState, State initState) {
        mStepperList = stepperList;
        mLastStepper = lastStepper;
        mSavedState = initState;

        if (savedState != null) {
            mCurrentStep.set(savedState.getInt(SAVED_CURRENT_STEP));
        } else {
            mCurrentStep.set(0);
        }
    }

    public StepController(List<Stepper<Storageable, State>> stepperList, LastStepper<Storageable, Result> lastStepper) {
        this(stepperList, lastStepper, null, null);
    }

    public Observable<Result> walk(Storageable data) {

        // The initial state is taken once and then cleared, so only the step or stumble started
        // from this first call receives it, and recursive walk calls pass null.
        final State state = mSavedState;

        mSavedState = null;

        if (mCurrentStep.get() >= mStepperList.size()) {
            // When every step is done and the last stepper fails, the index drops back one step,
            // that stepper stumbles, and the walk moves on again; with three steppers, for
            // example, the index goes from 3 to 2.
            return mLastStepper.come(data).onErrorResumeNext((Throwable e) -> getStepper(mCurrentStep.decrementAndGet()).stumble(e, data, state).map(this::incrementStep).flatMap(this::walk));
        }

        return getStepper(mCurrentStep.get())
                .step(data, state)
                .onErrorResumeNext((Throwable e) -> getStepper(mCurrentStep.decrementAndGet()).stumble(e, data, state))
                .map(this::incrementStep)
                .flatMap(this::walk);

    }

    private Storageable incrementStep(Storageable data) {
        mCurrentStep.incrementAndGet();
        return data;
    }

    /**
     * Clamps the index into the list and stores it, so a decrement below 0 stays at 0.
     */
    private Stepper<Storageable, State> getStepper(int step) {

        if (step < 0) {
            step = 0;
        } else if (step >= mStepperList.size()) {
            step = mStepperList.size() - 1;
        }

        mCurrentStep.set(step);

        return mStepperList.get(step);
    }

    public Bundle onSaveState() {
        Bundle bundle = new Bundle(1);
        bundle.putInt(SAVED_CURRENT_STEP, mCurrentStep.get());

        return bundle;
    }

}
