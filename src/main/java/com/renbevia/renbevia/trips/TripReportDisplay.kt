/*
 * Copies a trip report's fields for display and removes the viewing user from its member ids. For
 * example, ids [5, 7] seen by user 5 give [7], and with no user every id stays.
 */
package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.User

/** A trip report as a list shows it to one user (null when signed out). */
class TripReportDisplay(tripReport: TripReport, user: User?) {
    /**
     * Every field is read from the report once, at construction.
     */
    val id = tripReport.id
    val name = tripReport.name
    val tripKey = tripReport.tripKey
    val imageUrl = tripReport.imageUrl
    val dateStart = tripReport.dateStart
    val dateEnd = tripReport.dateEnd
    val lastActivity = tripReport.lastActivity
    val isCanceled = tripReport.isCanceled
    val currentTripUserId = tripReport.currentTripUserId
    /** The members other than the user. */
    val otherUserIds = tripReport.userIds.orEmpty().filter { it != user?.id }
}
