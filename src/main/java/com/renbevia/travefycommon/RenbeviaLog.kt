/*
 * Writes every app log line under one Android log tag, so filtering on that tag shows them all.
 * reportException logs the throwable with its stack trace at error level.
 */
package com.renbevia.travefycommon

import android.util.Log

object RenbeviaLog {
    private const val TAG = "Renbevia"

    fun v(message: String) = Log.v(TAG, message)
    fun d(message: String) = Log.d(TAG, message)
    fun i(message: String) = Log.i(TAG, message)
    fun w(message: String) = Log.w(TAG, message)
    fun e(message: String) = Log.e(TAG, message)
    fun reportException(e: Throwable) = Log.e(TAG, "Reported exception", e)
}
