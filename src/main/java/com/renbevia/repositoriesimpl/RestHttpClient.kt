package com.renbevia.repositoriesimpl

import com.google.gson.GsonBuilder
import rx.Observable
import rx.schedulers.Schedulers
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Talks JSON to the app's REST API at baseUrl; calls run on the io scheduler. */
class RestHttpClient(private val baseUrl: String, private val sessionToken: () -> String?) {

    /**
     * The message joins the code and the server's error text, and callers branch on code, as
     * LoginActivity does for 401.
     */
    class HttpError(val code: Int, message: String) : IOException("HTTP $code $message")

    /**
     * Dates parse as ISO 8601 with a zone offset, the same form used when bodies are sent.
     */
    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssX").create()

    /** A ByteArray body is sent as is; any other body as JSON. A Unit type reads no body. */
    fun <T> request(method: String, path: String, type: Class<T>, body: Any? = null, token: String? = sessionToken()): Observable<T> =
        Observable.fromCallable {
            /**
             * The token default is evaluated when request is called, while the connection opens
             * only on subscribe, on an io thread.
             */
            val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            connection.requestMethod = method
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                connection.doOutput = true
                // Every ByteArray body is labelled as image/png.
                connection.setRequestProperty("Content-Type", if (body is ByteArray) "image/png" else "application/json")
                connection.outputStream.use { it.write(body as? ByteArray ?: gson.toJson(body).toByteArray()) }
            }
            val code = connection.responseCode
            /**
             * Any status from 300 up becomes an HttpError in onError, and a missing error stream
             * gives an empty message.
             */
            if (code >= 300) throw HttpError(code, connection.errorStream?.reader()?.use { it.readText() }.orEmpty())
            val text = connection.inputStream.reader().use { it.readText() }
            @Suppress("UNCHECKED_CAST")
            if (type == Unit::class.java) Unit as T else gson.fromJson(text, type)
        }.subscribeOn(Schedulers.io())
}
