/*
 * Contract for saving and reading a timestamp stored per key pair.
 */
package by.dalviria.finance.android.core.db

interface SyncController {

    fun updateSync(mainKey : String, additionalKey: String, timestamp: Long)

    fun getSync(mainKey: String, additionalKey: String) : Long
}
