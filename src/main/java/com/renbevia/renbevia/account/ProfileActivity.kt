/*
 * Hosts the profile screen in its own layout. defaultIntent builds the Intent that opens it,
 * carrying the given UserAuthorization as the "userAuthorization" extra.
 */
package com.renbevia.renbevia.account

import android.content.Context
import android.content.Intent

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.uibases.UserAuthenticatedActivity
import com.renbevia.travefycommon.UserAuthorization

class ProfileActivity : UserAuthenticatedActivity(R.layout.account_profile_activity) {
    companion object {

        fun defaultIntent(context: Context, userAuthorization: UserAuthorization): Intent {
            return Intent(context, ProfileActivity::class.java).putExtra("userAuthorization", userAuthorization)
        }
    }
}
