@file:JvmName("ImagePrefetchServiceImplKt")

package com.renbevia.servicesimpl.services.implementations

import com.squareup.picasso.Callback
import com.squareup.picasso.RequestCreator
import rx.Observable

/**
 * Wraps Picasso's fetch, emitting a single Unit on success, then completing. Each subscription
 * starts a new fetch.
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
