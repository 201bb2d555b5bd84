/*
 * Defines presenters that hold an interactor, keep their own subscriptions and read the user's
 * authorization through that interactor, which must be a BaseFragment. The user variants expose
 * that authorization as required or optional.
 */
package com.renbevia.renbevia.core.uibases

import com.renbevia.travefycommon.UserAuthorization
import rx.subscriptions.CompositeSubscription

abstract class BasePresenter<I : Any>(val interactor: I?) : LifecycleSubscriber {

    override val lifecycleSubscriptions = CompositeSubscription()

    /** The authorization of the fragment that is the interactor, read once it is attached. */
    protected val authorization: UserAuthorization? by lazy { (interactor as BaseFragment).userAuthorization }

    abstract fun onViewCreated()

    abstract fun onViewDestroyed()

    /**
     * Subscriptions are cleared first, so no callback reaches the subclass after onViewDestroyed.
     */
    fun viewDestroyed() {
        lifecycleSubscriptions.clear()
        onViewDestroyed()
    }
}

abstract class BaseUserPresenter<I : Any>(interactor: I) : BasePresenter<I>(interactor) {
    /**
     * Throws if the fragment's intent carried no authorization.
     */
    val userAuthorization: UserAuthorization get() = authorization!!
    val userId: Long get() = userAuthorization.userId
}

abstract class BaseUserOptionalPresenter<I : Any>(interactor: I) : BasePresenter<I>(interactor) {
    val userAuthorization: UserAuthorization? get() = authorization
    val userId: Long? get() = authorization?.userId
}
