/*
 * Declares reading, storing and a session-update check for a long sync version.
 */
package by.dalviria.finance.android.core.app;

public interface SyncUpdater {
    boolean isUpdatedInSession();

    long get();

    void update(long version);
}
