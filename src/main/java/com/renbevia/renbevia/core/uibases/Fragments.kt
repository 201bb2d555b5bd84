/*
 * Provides base fragments that inflate a given layout, set any toolbar found in it as the host's
 * action bar, and read the user's authorization from the host activity's intent. The presenter
 * variants start their presenter once the view exists and tell it before the view goes.
 */
package com.renbevia.renbevia.core.uibases

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.renbevia.renbevia.R
import com.renbevia.travefycommon.UserAuthorization

abstract class BaseFragment(@LayoutRes private val layout: Int) : Fragment() {

    /**
     * Null while the fragment is detached or when the intent has no authorization extra.
     */
    val userAuthorization: UserAuthorization?
        get() = activity?.intent?.getSerializableExtra(USER_AUTHORIZATION) as UserAuthorization?

    val userId: Long? get() = userAuthorization?.userId

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be an AppCompatActivity whenever the layout contains a toolbar, or this
        // cast throws.
        view.findViewById<Toolbar>(R.id.toolbar)?.let { (activity as AppCompatActivity).setSupportActionBar(it) }
    }

    fun setTitle(title: String) {
        activity?.title = title
    }
}

abstract class BaseOptionalUserFragment<P : BasePresenter<*>>(@LayoutRes layout: Int) : BaseFragment(layout) {

    protected abstract val presenter: P

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base has set up the toolbar, so the presenter starts with a finished
        // view.
        presenter.onViewCreated()
    }

    override fun onDestroyView() {
        // The presenter is told before super, so its subscriptions are cleared while the view
        // still exists.
        presenter.viewDestroyed()
        super.onDestroyView()
    }
}

abstract class BaseUserFragment<P : BasePresenter<*>>(@LayoutRes layout: Int) : BaseOptionalUserFragment<P>(layout)
