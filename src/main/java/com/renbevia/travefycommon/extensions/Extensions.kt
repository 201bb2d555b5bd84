/*
 * Small RxJava and date helpers that the app shares.
 */
package com.renbevia.travefycommon.extensions

import android.os.Handler
import android.os.Looper
import rx.Observable
import rx.schedulers.Schedulers
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * A scheduler that posts each task to the main looper; observeOnMainThread uses it.
 */
private val mainThread = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }

/**
 * Drops nulls and narrows the type; the !! cannot fail after the filter.
 */
fun <T> Observable<T?>.filterOutNulls(): Observable<T> = filter { it != null }.map { it!! }

fun <T> Observable<T>.observeOnMainThread(): Observable<T> = observeOn(mainThread)

fun <T, R> Observable<T>.takeIfNotNull(selector: (T) -> R?): Observable<R> = map(selector).filterOutNulls()

/**
 * Example: add(2, TimeUnit.HOURS) gives a date 7,200,000 ms later.
 */
fun Date.add(amount: Long, unit: TimeUnit) = Date(time + unit.toMillis(amount))

/**
 * Changes the given format in place and returns it, now set to UTC.
 */
fun <T : DateFormat> UTC(format: T): T = format.apply { timeZone = TimeZone.getTimeZone("UTC") }
