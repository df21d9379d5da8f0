/*
 * Tracks one update timestamp in Config under a key fetched from the provider on every call, so a
 * provider whose answer changes moves the timestamp to a new key. Writing through putLong also
 * marks that key in Config's session map, and isUpdatedInSession then reports it.
 */
package by.dalviria.finance.android.core.app;

import by.dalviria.finance.android.functional.SimpleProvider;
import by.dalviria.shared.observable.InstanceProvider;

public class ConfigUpdater implements SyncUpdater {
    private final Config mConfig;
    private final InstanceProvider<String> mKeyProvider;

    public ConfigUpdater(Config config, String fixedNameKey) {
        this(config, new SimpleProvider(fixedNameKey));
    }

    public ConfigUpdater(Config config, InstanceProvider<String> keyProvider) {
        mConfig = config;
        mKeyProvider = keyProvider;
    }

    @Override
    public void update(long time) {
        mConfig.putLong(mKeyProvider.getInstance(), time);
    }

    @Override
    public long get() {
        return mConfig.getLong(mKeyProvider.getInstance());
    }

    @Override
    public boolean isUpdatedInSession() {
        return mConfig.updatedInSession(mKeyProvider.getInstance());
    }

    public String key() {
        return mKeyProvider.getInstance();
    }

    @Override
    public String toString() {
        return mKeyProvider.getInstance();
    }
}
