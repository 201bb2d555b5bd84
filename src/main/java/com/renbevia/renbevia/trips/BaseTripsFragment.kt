/*
 * Ties a fragment's view lifetime to a view-model stream of trip reports. On view creation it
 * starts the presenter and subscribes, and each emission replaces filteredTrips and calls the
 * subclass hook. Teardown clears the subscriptions and then tells the presenter.
 */
package com.renbevia.renbevia.trips

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import com.renbevia.renbevia.core.uibases.BaseFragment
import com.renbevia.renbevia.core.uibases.BasePresenter
import com.renbevia.renbevia.core.uibases.LifecycleSubscriber
import rx.Observable
import rx.subscriptions.CompositeSubscription

/** A fragment that lists the signed-in user's trips, kept by BaseTripsViewModel. */
abstract class BaseTripsFragment<P : BasePresenter<*>>(@LayoutRes layout: Int) :
    BaseFragment(layout), TripsActivityCallbacks, LifecycleSubscriber {

    override val lifecycleSubscriptions = CompositeSubscription()

    /**
     * The view model is built on first use and scoped to this fragment, and it needs the activity
     * intent to carry an authorization or the !! throws.
     */
    private val viewModel by lazy {
        val authorization = userAuthorization!!
        ViewModelProvider(this, BaseTripsViewModelFactory(authorization.userId, authorization))[BaseTripsViewModel::class.java]
    }

    /**
     * Starts empty and is replaced whole on every emission, never edited in place.
     */
    internal var filteredTrips = listOf<TripReportDisplay>()

    abstract fun getPresenter(): P

    internal abstract fun filteredTripsDidChange()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getPresenter().onViewCreated()
        // Subscribes after the presenter has started, so its setup comes before the first trips
        // arrive.
        subscribeOnLifecycle(viewModel.monitorTripReports()) { setTrips(it) }
    }

    override fun onDestroyView() {
        // Clearing first means no setTrips call arrives after the presenter is told the view is
        // gone.
        lifecycleSubscriptions.clear()
        getPresenter().viewDestroyed()
        super.onDestroyView()
    }

    override fun setTrips(trips: List<TripReportDisplay>) {
        filteredTrips = trips
        filteredTripsDidChange()
    }

    /**
     * Nothing happens until the caller subscribes to the returned Observable.
     */
    protected fun refresh(): Observable<Unit> = viewModel.refresh()
}
