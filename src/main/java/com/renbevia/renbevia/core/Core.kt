/*
 * Provides small helpers for views and intents: lazy view lookups, a TextWatcher base with empty
 * methods, intent and storage checks, and opening a URL from the app-wide context.
 */
package com.renbevia.renbevia.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.travefycommon.globalContext

/**
 * The lookup runs on first read, so reading before setContentView fails, and the !! turns a
 * missing id into a crash rather than a null.
 */
fun <T : View> Activity.bindView(id: Int) = lazy { findViewById<T>(id)!! }

/**
 * requireView throws until onCreateView has returned a view, so read only from onViewCreated
 * onward.
 */
fun <T : View> Fragment.bindView(id: Int) = lazy { requireView().findViewById<T>(id)!! }

fun <T : View> RecyclerView.ViewHolder.bindView(id: Int) = lazy { itemView.findViewById<T>(id)!! }

open class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}

fun Fragment.canOpenIntent(intent: Intent) = intent.resolveActivity(requireContext().packageManager) != null

fun isExternalStorageAvailable() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

fun openWebPage(url: String) {
    // FLAG_ACTIVITY_NEW_TASK is needed because globalContext is the Application, not an activity.
    globalContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
