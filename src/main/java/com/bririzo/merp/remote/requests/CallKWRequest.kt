/*
 * Holds a model, a method name, positional args and keyword args, which default to empty.
 */
package com.bririzo.merp.remote.requests

data class CallKWRequest(
    val model: String,
    val methodName: String,
    val args: List<Any>,
    val kwArgs: Map<String, Any> = emptyMap()
)
