/*
 * Decides how to sign in, runs the chosen login Observable on the main thread, and on success
 * hands the authorization to the trips screen and finishes itself. A failure is shown in the error
 * text, and the user can retry through the button.
 */
package com.renbevia.renbevia.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.extensions.textValue
import com.renbevia.renbevia.trips.PersonalTripsActivity
import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.travefycommon.UserAuthorization
import rx.Observable

/**
 * The launcher: a stored session goes straight to the trips; else the sign-in form. Started with
 * the "creepLink" extra, a signed-in sys-admin signs in as the user that the link names.
 */
class LoginActivity : AppCompatActivity() {

    private val userService = ServiceLocator.userService
    private val editTextEmail by bindView<EditText>(R.id.login_activity_edittext_email)
    private val editTextPassword by bindView<EditText>(R.id.login_activity_edittext_password)
    private val buttonSignIn by bindView<Button>(R.id.login_activity_button_signin)
    private val textViewError by bindView<TextView>(R.id.login_activity_textview_error)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        // The creepLink extra takes priority over a stored session.
        val creepLink = intent.getStringExtra("creepLink")
        val storedAuthorization = userService.loggedInAuthorization
        if (creepLink != null) {
            signIn(userService.creepIn(creepLink))
        } else if (storedAuthorization != null) {
            openTrips(storedAuthorization)
        }
        // The button is wired even after a stored session has opened the trips screen, because
        // finish does not stop onCreate.
        buttonSignIn.setOnClickListener {
            // Clears any earlier error before each attempt.
            textViewError.text = null
            signIn(userService.login(editTextEmail.textValue, editTextPassword.textValue))
        }
    }

    private fun signIn(login: Observable<UserAuthorization>) {
        // A 401 from RestHttpClient means wrong credentials, while any other failure, including
        // network errors, gets the generic message.
        login.subscribeOnMainThread(onNext = { openTrips(it) }, onError = {
            textViewError.text = if ((it as? RestHttpClient.HttpError)?.code == 401) "Wrong email or password." else "Couldn't sign in. Please try again."
        })
    }

    private fun openTrips(authorization: UserAuthorization) {
        startActivity(PersonalTripsActivity.defaultIntent(this, authorization))
        // finish removes the login screen, so Back does not return to it after signing in.
        finish()
    }

    companion object {
        /**
         * This intent carries no extras, so the stored-session path decides where the user goes.
         */
        fun defaultIntent(context: Context) = Intent(context, LoginActivity::class.java)
    }
}
