/*
 * Connects the profile screen to the user service. When the view is created it starts watching the
 * current user and forwards each update. When saving, it checks the input, calls the service, and
 * turns the outcome into updateFinished on the interactor.
 */
package com.renbevia.renbevia.account

import androidx.appcompat.app.AlertDialog

import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.core.uibases.BaseUserPresenter
import com.renbevia.travefycommon.areAnyNullOrBlank
import com.renbevia.travefycommon.extensions.filterOutNulls

class ProfilePresenter(interactor: ProfileInteractor) :
    BaseUserPresenter<ProfileInteractor>(interactor) {

    private val userService = ServiceLocator.userService

    override fun onViewCreated() {
        // Null emissions are dropped, and each remaining user is wrapped in a UserDisplay for the
        // fields.
        userService.monitorUserAsync(userId).filterOutNulls().subscribeOnLifecycle {
            interactor?.setUser(UserDisplay(it))
        }
    }

    internal fun saveUser(name: String, email: String, imagePath: String?, dialog: AlertDialog) {
        // If this check fails, failure is reported at once and the service is never called.
        if (areAnyNullOrBlank(listOf(name, email))) {
            interactor?.updateFinished(false, dialog)
            return
        }

        // imagePath is null when no photo was picked. An error maps to false and completion maps
        // to true, each handing back the same dialog.
        userService.saveUser(userAuthorization, name, email, imagePath).subscribeOnLifecycle(
            onError = {
                interactor?.updateFinished(false, dialog)
            },
            onComplete = {
                interactor?.updateFinished(true, dialog)
            }
        )
    }

    override fun onViewDestroyed() {
    }
}
