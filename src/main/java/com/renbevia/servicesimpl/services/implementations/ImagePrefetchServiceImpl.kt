/*
 * Downloads the images of a trip's ideas into Picasso's cache and records each url that loads.
 * Each list of ideas from the repository becomes one url list ranked by kind, urls the cache
 * repository already reports as cached are dropped, and the rest are fetched one at a time.
 * rx_fetch turns Picasso's callback-based fetch into an Observable. The result emits Unit for each
 * image that downloads.
 */
@file:JvmName("ImagePrefetchServiceImplKt")

package com.renbevia.servicesimpl.services.implementations

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.repositories.CachedImageUrlRepository
import com.renbevia.repositoriesimpl.repositories.TripIdeaRepository
import com.renbevia.servicesimpl.services.ImagePrefetchService
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.TripAuthorization
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.globalContext
import rx.Observable

class ImagePrefetchServiceImpl : BaseServiceImpl(), ImagePrefetchService {
    private val ideaRepo: TripIdeaRepository = RepositoryLocator.tripIdeaRepository
    private val cachedImageUrlRepo: CachedImageUrlRepository = RepositoryLocator.cachedImageUrlRepository

    override fun prefetchAllImages(tripAuthorization: TripAuthorization, tripId: Long): Observable<Unit> =
        ideaRepo
            .fetchAllTripIdeas(tripId)
            .onBackpressureBuffer()
            .observeOnMainThread()
            .map {
                // An idea with imageUrl a and photos p1, p2 gives (p1,2), (p2,2), (a,1). After
                // flattening every idea and the stable sort by rank, all imageUrls come before all
                // photo urls, and each group keeps the order of its ideas.
                it.map { idea ->
                    // order urls from highest to lowest priority
                    mutableListOf<Pair<String, Int>>().apply {
                        // Photos with a null photoUrl are skipped, and a null ideaDetails,
                        // photoInfo or photos adds nothing.
                        idea.ideaDetails?.photoInfo?.photos?.mapNotNull { it.photoUrl }?.forEach {
                            add(Pair(it, 2))
                        }
                        idea.imageUrl?.let {
                            add(Pair(it, 1))
                        }
                    }
                }
            }
            .map { it.flatten() }
            .map { it.sortedBy { it.second } }
            .map { it.map { it.first } }
            .map { it.filterNot { cachedImageUrlRepo.isCached(it) } }
            .doOnNext { RenbeviaLog.v("Prefetching ${it.size} images") }
            .flatMap { Observable.from(it) }
            .concatMap {
                RenbeviaLog.v("Prefetching $it")
                // concatMap starts the next fetch only after the previous one finishes, so
                // downloads follow the priority order. rx_fetch emits only on success, so a failed
                // url is not recorded as cached.
                Picasso.with(globalContext).load(it).rx_fetch().doOnNext { _ ->
                    cachedImageUrlRepo.didCache(it)
                }
            }
}

/**
 * On success the Observable emits Unit and then completes. On error it only completes, so the
 * chain above does not terminate with an error and the next url is still fetched.
 */
internal fun RequestCreator.rx_fetch(): Observable<Unit> =
    Observable.create { sub ->
        sub.onStart()
        fetch(object: Callback {
            override fun onSuccess() {
                sub.onNext(Unit)
                sub.onCompleted()
            }

            override fun onError() {
                sub.onCompleted()
            }
        })
    }
