@file:JvmName("ConnectionFailure")

package com.bririzo.merp.remote

import java.io.IOException

import org.apache.http.client.HttpResponseException

/**
 * Only these statuses count; other HTTP errors return false, though HttpResponseException is an
 * IOException.
 */
private val SERVER_UNAVAILABLE = setOf(502, 503, 504)

/**
 * Classifies a failure as a transport or server-availability problem: an
 * HTTP 502/503/504 response, or any other I/O failure.
 */
fun Throwable.isConnectionFailure(): Boolean = when (this) {
    is HttpResponseException -> statusCode in SERVER_UNAVAILABLE
    is IOException -> true
    else -> false
}
