/*
 * Defines the credentials that screens pass to services: a user session made of id and token, and
 * a trip opened either as a member or by trip key. The concrete types are Serializable, so intents
 * can carry them.
 */
package com.renbevia.travefycommon

import java.io.Serializable

interface UserAuthorizable {
    val userId: Long
    val token: String
}

/** A signed-in user's session; travels in intents under the extra "userAuthorization". */
data class UserAuthorization(override val userId: Long, override val token: String) : UserAuthorizable, Serializable

interface TripAuthorization : Serializable {
    val tripId: Long
}

data class TripUserAuthorization(override val tripId: Long, val userId: Long, val tripUserId: Long?) : TripAuthorization

data class TripKeyAuthorization(val tripKey: String, override val tripId: Long) : TripAuthorization
