/*
 * Implements SyncUpdater by storing the sync timestamp through SyncController under the provider's
 * key pair. It also records a session flag in Config under both keys joined with an underscore.
 */
package by.dalviria.finance.android.core.db

import by.dalviria.finance.android.core.app.Config
import by.dalviria.finance.android.core.app.SyncUpdater
import by.dalviria.finance.android.functional.SimpleProvider
import by.dalviria.shared.observable.InstanceProvider

class DatabaseSyncUpdater(
    private val config: Config,
    private val keyProvider: InstanceProvider<Pair<String, String>>,
    private val cacheController: SyncController
) : SyncUpdater {


    /**
     * Wraps a fixed key pair in a SimpleProvider.
     */
    constructor(config:Config, mainKey: String, additionalKey : String, cacheController: SyncController)
            : this(config, SimpleProvider(Pair(mainKey, additionalKey)), cacheController)

    /**
     * The provider is read on each access, so a provider that returns a different pair changes the
     * keys used. With keys "rates" and "USD", the session key is "rates_USD".
     */
    override fun update(timestamp: Long) {
        cacheController.updateSync(keyProvider.instance.first, keyProvider.instance.second, timestamp)
        config.updatedInSession(keyProvider.instance.first + "_" + keyProvider.instance.second, timestamp)
    }

    override fun get(): Long {
        return cacheController.getSync(keyProvider.instance.first, keyProvider.instance.second)
    }

    override fun isUpdatedInSession(): Boolean {
        return config.updatedInSession(keyProvider.instance.first + "_" + keyProvider.instance.second)
    }
}
