// The README's short example: an activity that hosts ProTripsListFragment. Start it with the signed-in
// user's authorization in the "userAuthorization" extra.
package com.renbevia.stubs.host

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renbevia.renbevia.trips.ProTripsListFragment

class ProTripsExampleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, ProTripsListFragment()).commit()
        }
    }
}
