package com.bririzo.merp.remote

import kotlin.jvm.JvmInline

/**
 * Error may hold no cause; handlers pass null for warnings and missing data.
 */
sealed interface Try<out T> {
    @JvmInline
    value class Success<T>(val data: T) : Try<T>

    @JvmInline
    value class Error(val t: Throwable? = null) : Try<Nothing>
}
