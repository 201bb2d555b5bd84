/*
 * Records and checks which image URLs have been cached, using Realm rows of CachedImageUrl.
 * isCached queries the main realm synchronously, while didCache inserts a row through an
 * asynchronous Realm transaction wrapped in an Observable. Both methods throw through
 * failOnBackgroundThread unless they are called on the main thread.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.models.CachedImageUrl
import com.renbevia.repositoriesimpl.repositories.CachedImageUrlRepository
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.extensions.safeSubscribe

import io.realm.Realm

import rx.Observable

class CachedImageUrlRepositoryImpl(httpClient: RestHttpClient)
    : BaseRepositoryImpl<CachedImageUrl>(CachedImageUrl::class, httpClient), CachedImageUrlRepository {

    override fun isCached(url: String): Boolean {
        failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")

        val realm = MainRealm.getMainRealm()
        // A URL counts as cached when any row matches on the "url" field. didCache never checks
        // for an existing row, and findFirst needs only one match.
        return where(realm).equalTo("url", url).findFirst() != null
    }

    override fun didCache(url: String) {
        failOnBackgroundThread("Async writes must be called from the main thread")

        val insertUrl = Observable.create<Unit> { sub ->
            val realm = Realm.getDefaultInstance()
            realm.executeTransactionAsync({ r ->
                r.createObject(CachedImageUrl::class.java).url = url
                sub.onNext(Unit)
            },{
                sub.onCompleted()
                // The realm opened inside the create block is closed in both the success and the
                // error callbacks, so it is released either way.
                realm.close()
            }, { error ->
                sub.onError(error)
                realm.close()
            })
        }

        // Nothing waits on this, so didCache returns before the row is written. It is started here
        // on the main thread: the async transaction needs a Looper thread for its callbacks.
        insertUrl.safeSubscribe()
    }
}
