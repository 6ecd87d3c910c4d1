/*
 * Group-read parameters: model, optional filter conditions, and one groupBy field.
 */
package com.bririzo.merp.remote.requests

data class ReadGroupRequest(
    val model: String,
    val domain: List<Array<Any>>? = null,
    val groupBy: String,
)
