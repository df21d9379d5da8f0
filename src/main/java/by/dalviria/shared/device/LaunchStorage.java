/*
 * Storage for a launch counter, a step count and a time value, each with a getter and an update
 * method.
 */
package by.dalviria.shared.device;

public interface LaunchStorage {

    int getLaunchCounter();

    void updateLaunchCounter(int counter);

    int getStepToStart();

    void updateStepToStart(int counter);

    long getTimeToStart();

    void updateTimeToStart(long time);
}
