/*
 * Turns trip-page actions into tripService and userService calls. Each call is subscribed through
 * subscribeOnLifecycle and reports back to the interactor. Opening a trip makes it the user's
 * current trip, then passes userId, tripId and tripUserId to startTripDaysActivity.
 */
package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.core.openWebPage
import com.renbevia.renbevia.core.uibases.BaseUserPresenter
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.extensions.takeIfNotNull
import androidx.appcompat.app.AlertDialog
import rx.Observable

class ProTripsPresenter(interactor: ProTripsInteractor) : BaseUserPresenter<ProTripsInteractor>(interactor) {

  internal val tripService = ServiceLocator.tripService
  private val userService = ServiceLocator.userService

  internal fun joinTripAndSelect(tripId: Long, userId: Long, dialog: AlertDialog) {
    // doOnNext sets the current trip before the success callback runs. The dialog is dismissed on
    // both success and error.
    subscribeOnLifecycle(tripService.joinProTeamTrip(tripId, userId)
        .observeOnMainThread()
        .doOnNext { tripService.setCurrentTripId(userId, tripId) }, {
      dialog.dismiss()
      interactor?.startTripDaysActivity(userId, tripId, it.tripUserId)
    }, {
      dialog.dismiss()
      interactor?.showTripLoadingError()
    })
  }

  internal fun loadUsers(userIds: List<Long>) {
    subscribeOnLifecycle(userService.getUsersAsync(userIds, userAuthorization, FetchType.FIRST_SOURCE)
        .takeIfNotNull { it.data }) {
      interactor?.loadedOtherUsers(it)
    }
  }

  internal fun reportClicked(tripId: Long, userId: Long, tripUserId: Long?) {
    // The current trip is set first. A tripUserId that was supplied is used as is, and otherwise
    // it is fetched. filterOutNulls drops a null result, so no activity starts in that case.
    subscribeOnLifecycle(tripService.setCurrentTripId(userId, tripId)
        .observeOnMainThread()
        .concatMap { if (tripUserId != null) Observable.just(tripUserId) else tripService.getTripUserIdAsync(tripId, userId) }
        .filterOutNulls()) {
      interactor?.startTripDaysActivity(userId, tripId, it)
    }
  }

  fun viewOnWeb(tripId: Long) {
    subscribeOnLifecycle(tripService.getShareableLink(tripId)) { url ->
      openWebPage(url)
    }
  }

  override fun onViewCreated() {

  }

  override fun onViewDestroyed() {

  }

}
