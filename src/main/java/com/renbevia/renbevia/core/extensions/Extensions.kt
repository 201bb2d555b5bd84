/*
 * Provides extension helpers for keyboard, bitmap, dialog and view tasks, plus a main-thread
 * subscribe whose error handler defaults to reporting the exception. The visibility helpers and
 * inflate are thin wrappers that are shared so screens behave the same way.
 */
package com.renbevia.renbevia.core.extensions

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.extensions.observeOnMainThread
import rx.Observable
import rx.Subscription
import java.io.File

fun Activity.hideSoftKeyboard() {
    // With no focused view there is no window token, so the keyboard is left as it is.
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Bitmap.saveAsPng(path: String) {
    // PNG is lossless, so the quality value has no effect, and use closes the stream even if
    // compress throws.
    File(path).outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/**
 * The dialog cannot be cancelled by the user, so the caller must dismiss it.
 */
fun Context.progressDialog(message: String): AlertDialog =
    AlertDialog.Builder(this).setMessage(message).setView(ProgressBar(this)).setCancelable(false).create()

val EditText.textValue get() = text.toString()

fun View.snack(message: String) = Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()

/**
 * Callbacks run on the main thread, and the default onError reports the exception instead of
 * leaving the error unhandled.
 */
fun <T> Observable<T>.subscribeOnMainThread(
    onNext: (T) -> Unit = {},
    onError: (Throwable) -> Unit = { RenbeviaLog.reportException(it) },
    onComplete: () -> Unit = {}
): Subscription = observeOnMainThread().subscribe(onNext, onError, onComplete)

fun View.toVisible() { visibility = View.VISIBLE }
fun View.toGone() { visibility = View.GONE }
fun View.toInvisible() { visibility = View.INVISIBLE }
/**
 * The lambda is evaluated once, at the time of the call.
 */
fun View.toVisibleOrGone(visible: () -> Boolean) = if (visible()) toVisible() else toGone()

/**
 * attachToRoot is false, so the parent's layout params apply but the caller, such as a
 * RecyclerView, adds the view itself.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)
