/*
 * A contract for prefetching all images of one trip, given its id and a TripAuthorization, as an
 * Observable of Unit.
 */
package com.renbevia.servicesimpl.services

import com.renbevia.travefycommon.TripAuthorization

import rx.Observable

interface ImagePrefetchService {
    fun prefetchAllImages(tripAuthorization: TripAuthorization, tripId: Long): Observable<Unit>
}
