package com.prinoro.kaidu.models

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import java.util.Date
import java.util.concurrent.TimeUnit

@IgnoreExtraProperties
data class SavedMapLocation(
    var id: String? = null,
    val coordinates: LatLng? = null,
    val placeId: String? = null,
    // Either coordinates or placeId should be set, depending if the user
    // searched for a location or dropped a pin on the map
    val description: String? = null
) {
    companion object {
        const val DB_NODE_NAME = "savedLocations"
    }

    /**
     * Null defaults give Firestore a no-argument constructor.
     */
    data class LatLng(val lat: Double? = null, val lon: Double? = null)

    /**
     * Return if the location was saved from a user search.
     * Returns true if it was, false if it was from dropping a pin on the map
     */
    fun isSearch(): Boolean {
        /**
         * Only placeId decides this; coordinates are never checked.
         */
        return placeId != null
    }

    /**
     * Store the date as a date in code, but as seconds in the database
     */
    @field:Exclude
    private var lastUsedDate: Date = Date()

    /**
     * Firestore stores whole seconds, so a round trip drops milliseconds: 1,500 ms reads as 1 and
     * restores as 1,000 ms.
     */
    var lastUsed: Long
        get() = TimeUnit.MILLISECONDS.toSeconds(lastUsedDate.time)
        set(value) {
            lastUsedDate = Date(TimeUnit.SECONDS.toMillis(value))
        }
}
