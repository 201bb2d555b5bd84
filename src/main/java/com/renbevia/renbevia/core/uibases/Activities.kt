/*
 * Provides base activities that inflate a given layout, install an optional toolbar, read the
 * user's authorization from the launching intent and clear their Rx subscriptions on destroy. The
 * subclass for signed-in users turns an absent authorization into a crash rather than a null.
 */
package com.renbevia.renbevia.core.uibases

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renbevia.renbevia.R
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.travefycommon.UserAuthorization
import rx.subscriptions.CompositeSubscription

/** An activity that shows its layout with or without a signed-in user (the "userAuthorization" extra). */
abstract class OptionalUserAuthenticatedActivity(@LayoutRes private val layout: Int) : AppCompatActivity(), LifecycleSubscriber {

    /**
     * Subscriptions made through subscribeOnLifecycle gather here and are cleared in onDestroy.
     */
    override val lifecycleSubscriptions = CompositeSubscription()

    /**
     * The extra is read from the intent on every access and is null when the intent lacks it.
     */
    open val userAuthorization: UserAuthorization?
        get() = intent.getSerializableExtra(USER_AUTHORIZATION) as UserAuthorization?

    open val userId: Long? get() = userAuthorization?.userId

    /**
     * The service is read at construction, so ServiceLocator.start must have run first.
     */
    val userService = ServiceLocator.userService

    /**
     * Because the lookup is lazy, the first read must come after setContentView, and the value is
     * null if the layout has no toolbar view.
     */
    val toolbar: Toolbar? by lazy { findViewById(R.id.toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        toolbar?.let { setSupportActionBar(it) }
    }

    override fun onDestroy() {
        lifecycleSubscriptions.clear()
        super.onDestroy()
    }
}

/** An activity that needs a signed-in user. */
abstract class UserAuthenticatedActivity(@LayoutRes layout: Int) : OptionalUserAuthenticatedActivity(layout) {
    /**
     * Throws a NullPointerException if the activity was started without the authorization extra.
     */
    override val userAuthorization: UserAuthorization get() = super.userAuthorization!!
    override val userId: Long get() = userAuthorization.userId
}
