/*
 * Carries changed places, ids of deleted places and a timestamp.
 */
package by.dalviria.finance.android.data.dto

import by.dalviria.finance.android.orm.entities.Place

data class PlacesResponse(
    val updated: List<Place>,
    val deleted: List<Long>,
    val timestamp: Long
)
