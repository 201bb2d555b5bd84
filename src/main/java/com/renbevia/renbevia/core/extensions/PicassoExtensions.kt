/*
 * Loads images through one shared Picasso client, either as an Rx Observable of a bitmap or
 * straight into an ImageView by Uri or URL string. A null or blank source clears the view instead
 * of reaching Picasso. The client is built on first use, so globalContext must already be set,
 * which the Application's onCreate does.
 */
package com.renbevia.renbevia.core.extensions

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.squareup.picasso.Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.globalContext
import rx.Observable

/**
 * One client is built lazily on first use from globalContext and shared by every loader in this
 * file.
 */
private val picassoClient: Picasso by lazy {
    // Building the client reads globalContext, so nothing here may run before the Application has
    // set it.
    Picasso.Builder(globalContext)
        // Log images whose download failed with a 410 (gone) response
        .listener { _, uri, exception ->
            if (exception is Downloader.ResponseException &&
                exception.localizedMessage?.contains("410") == true
            ) {
                // Only the URI is logged, not the exception itself, and a failure with any other
                // status code is not logged.
                RenbeviaLog.i("Image-410,URL=$uri")
            }
        }
        .build()
}

/**
 * The Observable is cold: each subscription starts its own load into a new Target.
 */
fun loadBitmapPicasso(url: String): Observable<Bitmap> {
    return Observable.create { emitter ->
        picassoClient.load(url).into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                // A null bitmap never reaches the emitter, but onCompleted() is still called.
                if (bitmap != null) {
                    emitter.onNext(bitmap)
                }
                emitter.onCompleted()
            }

            override fun onBitmapFailed(drawable: Drawable?) {
                // The failure drawable is dropped, and the error carries no cause or URL.
                emitter.onError(RuntimeException("Picasso Bitmap"))
            }

            // No placeholder is shown, so nothing happens before the load begins.
            override fun onPrepareLoad(drawable: Drawable?) { }
        })
    }
}

fun ImageView.loadUri(uri: Uri?) {
    // Clearing the view keeps an earlier image from showing when there is no source.
    if (uri == null) {
        setImageBitmap(null)
        RenbeviaLog.v("Stopped null uri from being passed to Picasso")
    } else {
        picassoClient.load(uri).into(this)
    }
}

/**
 * A blank value counts as absent, so an empty or whitespace-only string also clears the view.
 */
fun ImageView.loadUrl(url: String?) {
    if (url.isNullOrBlank()) {
        setImageBitmap(null)
        RenbeviaLog.v("Stopped blank URL from being passed to Picasso")
    } else {
        picassoClient.load(url).into(this)
    }
}
