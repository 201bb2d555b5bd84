/*
 * Presenter for the trips list that adds nothing to BaseUserPresenter. Both of its view lifecycle
 * hooks are empty.
 */
package com.renbevia.renbevia.trips

import com.renbevia.renbevia.core.uibases.BaseUserPresenter

class ProTripsListPresenter(interactor: ProTripsListInteractor) : BaseUserPresenter<ProTripsListInteractor>(interactor) {

  override fun onViewCreated() {}
  override fun onViewDestroyed() {}
}
