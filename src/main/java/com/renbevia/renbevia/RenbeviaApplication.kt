/*
 * Publishes the application as globalContext, then starts the services that every screen reads
 * from ServiceLocator.
 */
package com.renbevia.renbevia

import android.app.Application
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.travefycommon.globalContext

class RenbeviaApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        globalContext = this
        ServiceLocator.start(this)
    }
}
