/*
 * Adapts the app Config to the LaunchStorage interface: each of the six overridden methods
 * forwards straight to one Config getter or setter. Launch time, launch step and launch counter
 * therefore live only in the Config passed to the constructor, and ConfigHelper keeps no copy of
 * them.
 */
package by.dalviria.finance.android.helpers;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.shared.device.LaunchStorage;

public class ConfigHelper implements LaunchStorage {
    private Config mConfig;

    public ConfigHelper(Config config) {
        mConfig = config;
    }

    @Override
    public void updateTimeToStart(long time) {
        mConfig.setLaunchTimeInMillis(time);
    }

    @Override
    public long getTimeToStart() {
        return mConfig.getLaunchTimeInMillis();
    }

    @Override
    public void updateStepToStart(int step) {
        mConfig.updateLaunchStep(step);
    }

    @Override
    public int getStepToStart() {
        return mConfig.getLaunchStep();
    }

    @Override
    public void updateLaunchCounter(int counter) {
        mConfig.updateLaunchCounter(counter);
    }

    @Override
    public int getLaunchCounter() {
        return mConfig.getLaunchCounter();
    }
}
