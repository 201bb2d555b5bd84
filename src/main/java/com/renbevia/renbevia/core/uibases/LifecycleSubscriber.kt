/*
 * Defines the intent extra key for the user's authorization, and a mixin whose owners subscribe to
 * Observables into one CompositeSubscription. The owner clears that composite when its view or
 * screen goes away.
 */
package com.renbevia.renbevia.core.uibases

import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.travefycommon.RenbeviaLog
import rx.Observable
import rx.subscriptions.CompositeSubscription

/** The intent extra that carries the signed-in user's authorization. */
const val USER_AUTHORIZATION = "userAuthorization"

/** Subscriptions made here are observed on the main thread and dropped when the owner's view goes. */
interface LifecycleSubscriber {
    /**
     * The owner supplies the composite and must clear it at the end of its lifetime.
     */
    val lifecycleSubscriptions: CompositeSubscription

    /**
     * onNext comes last, so a trailing lambda is taken as the value handler.
     */
    fun <T> Observable<T>.subscribeOnLifecycle(
        onError: (Throwable) -> Unit = { RenbeviaLog.reportException(it) },
        onComplete: () -> Unit = {},
        onNext: (T) -> Unit = {}
    ) {
        // clear() on the composite unsubscribes everything added here and still lets later
        // subscriptions be added.
        lifecycleSubscriptions.add(subscribeOnMainThread(onNext, onError, onComplete))
    }

    fun <T> subscribeOnLifecycle(observable: Observable<T>, onNext: (T) -> Unit) =
        observable.subscribeOnLifecycle(onNext = onNext)

    fun <T> subscribeOnLifecycle(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit) =
        observable.subscribeOnLifecycle(onError, onNext = onNext)
}
