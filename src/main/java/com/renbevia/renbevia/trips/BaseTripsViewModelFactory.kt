/*
 * Hands ViewModelProvider a BaseTripsViewModel built with a fixed user id and authorization,
 * whatever class it requests.
 */
package com.renbevia.renbevia.trips

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renbevia.travefycommon.UserAuthorizable

class BaseTripsViewModelFactory(val userId: Long, val userAuthorization: UserAuthorizable) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BaseTripsViewModel(userId, userAuthorization) as T
    }
}
