/*
 * Implements SyncDao with ORMLite query and update builders that filter Sync rows on city_id,
 * main_key and additional_key.
 */
package by.dalviria.finance.android.core.orm.dao

import by.dalviria.finance.android.core.orm.entities.Sync
import by.dalviria.finance.android.data.City
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.support.ConnectionSource
import java.sql.SQLException

class SyncDaoImplementation @Throws(SQLException::class) constructor(connectionSource: ConnectionSource) : BaseDaoImpl<Sync, Long>(connectionSource, Sync::class.java),
    SyncDao {


    override fun getByKey(city: City, mainKey: String, additionalKey: String?): Long {
        val builder = queryBuilder()
        val syncBuilder = builder.where()
        syncBuilder.eq("city_id", city.id)
        syncBuilder.and()
        syncBuilder.eq("main_key", mainKey)
        syncBuilder.and()
        // A null additional key matches rows where the column IS NULL, instead of comparing with
        // equals.
        if (additionalKey == null) syncBuilder.isNull("additional_key") else syncBuilder.eq("additional_key", additionalKey)
        val sync = builder.queryForFirst()
        // Takes the first matching row; when no row matches, the result is 0.
        return if (sync != null) sync.timestamp else 0
    }

    override fun updateSync(city: City, mainKey: String, additionalKey: String?, timestamp: Long) {
        val builder = updateBuilder()
        val syncBuilder = builder.where()
        syncBuilder.eq("city_id", city.id)
        syncBuilder.and()
        syncBuilder.eq("main_key", mainKey)
        syncBuilder.and()
        // LIKE with a trailing % matches every key that starts with additionalKey. So key "rates"
        // also resets rows such as "rates_BYN" to timestamp 0 before the new row is written.
        syncBuilder.like("additional_key", "$additionalKey%")
        builder.updateColumnValue("timestamp", 0)
        builder.update()
        val sync = Sync(mainKey, additionalKey, city.id, timestamp)
        createOrUpdate(sync)
    }

}
