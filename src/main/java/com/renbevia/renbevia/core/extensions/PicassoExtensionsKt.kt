package com.renbevia.renbevia.core.extensions

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.squareup.picasso.Downloader
import com.squareup.picasso.c0_2
import com.squareup.picasso.t_2
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.globalContext
import xb.d_2

/**
 * One client is built lazily on first use from globalContext and shared by every loader in this
 * file.
 */
private val picassoClient: t_2 by lazy {
    t_2.b_2(globalContext)
        // Log images whose download failed with a 410 (gone) response
        .b { _, uri, exception ->
            if (exception is Downloader.ResponseException &&
                exception.localizedMessage?.contains("410") == true
            ) {
                RenbeviaLog.i("Image-410,URL=$uri")
            }
        }
        .a()
}

fun loadBitmapPicasso(url: String): d_2<Bitmap> {
    return d_2.n { emitter ->
        picassoClient.k(url).f(object : c0_2 {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: t_2.e_2?) {
                // A null bitmap never reaches the emitter, but a() is still called.
                if (bitmap != null) {
                    emitter.d(bitmap)
                }
                emitter.a()
            }

            override fun onBitmapFailed(drawable: Drawable?) {
                // The failure drawable is dropped, and the error carries no cause or URL.
                emitter.onError(RuntimeException("Picasso Bitmap"))
            }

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
        picassoClient.j(uri).d(this)
    }
}

fun ImageView.loadUrl(url: String?) {
    if (url.isNullOrBlank()) {
        setImageBitmap(null)
        RenbeviaLog.v("Stopped blank URL from being passed to Picasso")
    } else {
        picassoClient.k(url).d(this)
    }
}
