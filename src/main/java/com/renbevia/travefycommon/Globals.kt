/*
 * Holds app-wide helpers: the application context, the build flavor mapped to an enum, build-type
 * checks and small null-handling wrappers.
 */
package com.renbevia.travefycommon

import android.content.Context
import com.renbevia.renbevia.BuildConfig

/** Set by the app's Application in onCreate. */
lateinit var globalContext: Context

enum class AppFlavor { RENBEVIA, RENBEVIA_PRO, RENBEVIA_TRIP_PLANS }

val appFlavor: AppFlavor
    get() = when (BuildConfig.FLAVOR) {
        "renbeviaPro" -> AppFlavor.RENBEVIA_PRO
        "renbeviaTripPlans" -> AppFlavor.RENBEVIA_TRIP_PLANS
        else -> AppFlavor.RENBEVIA
    }

val AppFlavor.isPro get() = this == AppFlavor.RENBEVIA_PRO
val AppFlavor.isTripPlans get() = this == AppFlavor.RENBEVIA_TRIP_PLANS

fun isDebug() = BuildConfig.DEBUG
fun isBeta() = BuildConfig.BUILD_TYPE == "beta"

class Unwrapper<T>(val unwrapped: T?)

fun <T> unwrap(value: T?) = Unwrapper(value)

/** unwrapped holds every value, or is null when any of them is null. */
class Chainer(val unwrapped: List<Any>?)

/**
 * Example: unwraps(1, "a") holds [1, "a"], while unwraps(1, null) holds null.
 */
fun unwraps(vararg values: Any?) = Chainer(if (values.any { it == null }) null else values.filterNotNull())

/**
 * True when any entry is null, empty or only whitespace.
 */
fun areAnyNullOrBlank(values: List<String?>) = values.any { it.isNullOrBlank() }
