/*
 * Receives the user to show and whether an update succeeded, along with its dialog.
 */
package com.renbevia.renbevia.account

import androidx.appcompat.app.AlertDialog

interface ProfileInteractor {
    fun setUser(user: UserDisplay)
    fun updateFinished(success: Boolean, dialog: AlertDialog)
}
