/*
 * ORMLite DAO for Sync rows with Long ids, adding timestamp lookup and update by city, main key
 * and optional additional key.
 */
package by.dalviria.finance.android.core.orm.dao

import by.dalviria.finance.android.core.orm.entities.Sync
import by.dalviria.finance.android.data.City
import com.j256.ormlite.dao.Dao

interface SyncDao: Dao<Sync, Long> {

    fun getByKey(city: City, mainKey: String, additionalKey: String?) : Long

    fun updateSync(city: City, mainKey: String, additionalKey: String?, timestamp: Long)
}
