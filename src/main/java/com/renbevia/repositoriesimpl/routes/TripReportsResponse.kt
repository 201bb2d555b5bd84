/*
 * Holds a list of trip reports and their meta, both null until set; meta is read-only outside this
 * class.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.TripReport

class TripReportsResponse {
    var tripReports: List<TripReport>? = null
    var meta: TripReportMeta? = null
        private set
}
