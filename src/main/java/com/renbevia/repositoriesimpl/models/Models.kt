/*
 * Holds plain data for users, trip reports and trip memberships, where nearly every field is
 * nullable, so readers must handle absent values.
 */
package com.renbevia.repositoriesimpl.models

import java.util.Date

class User(
    val id: Long?,
    val username: String?,
    val fullName: String?,
    val imageUrl: String?,
    val isSysAdmin: Boolean,
    val iconColor: String?,
    val iconInitials: String?
)

/**
 * userIds may be null, and TripReportDisplay treats that as an empty list.
 */
class TripReport(
    val id: Long?,
    val name: String?,
    val tripKey: String?,
    val imageUrl: String?,
    val dateStart: Date?,
    val dateEnd: Date?,
    val lastActivity: Date?,
    val isCanceled: Boolean,
    val hasAgentWithMobileApps: Boolean,
    val userIds: List<Long>?,
    val currentTripUserId: Long?
)

/** A user's membership of a trip. */
class TripUser(val tripId: Long?, val userId: Long?, val tripUserId: Long?)
