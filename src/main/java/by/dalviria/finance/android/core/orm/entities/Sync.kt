/*
 * Maps a sync table row whose text id joins the city and both keys.
 */
package by.dalviria.finance.android.core.orm.entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "sync")
class Sync(

    @field:DatabaseField(columnName = "main_key")
    var mainKey : String? = null,

    @field:DatabaseField(columnName = "additional_key")
    var additionalKey : String? = null,

    @field:DatabaseField(columnName = "city_id")
    var city : Long? = null,

    @field:DatabaseField(columnName = "timestamp")
    var timestamp : Long = 0

	) {


	@DatabaseField(id = true, columnName = "_id")
	var id: String

	init {
		// This is set only at construction, so later field changes keep the old id. Nulls become
		// text: city 5, key a and no additional key give 5_a_null.
		id = "${city.toString()}_${mainKey}_$additionalKey"
	}
}
