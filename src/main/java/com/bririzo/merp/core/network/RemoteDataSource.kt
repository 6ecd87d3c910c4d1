/*
 * Declares suspendable remote operations on named models: a generic method call plus read,
 * searchRead, write and buttonValidate shortcuts, each returning a kotlin Result that wraps JSON,
 * a JSON list or a Boolean.
 */
package com.bririzo.merp.core.network

import kotlinx.serialization.json.JsonElement

interface RemoteDataSource {

    suspend fun callKw(
        model: String,
        method: String,
        args: List<Any?> = emptyList(),
        kwargs: Map<String, Any?> = emptyMap()
    ): Result<JsonElement>

    suspend fun read(
        model: String,
        ids: List<Long>,
        fields: List<String> = emptyList()
    ): Result<List<JsonElement>>

    /**
     * Only model is required; the rest default to an empty domain and field list, a null order and
     * limit, and offset 0.
     */
    suspend fun searchRead(
        model: String,
        domain: List<Any?> = emptyList(),
        fields: List<String> = emptyList(),
        order: String? = null,
        limit: Int? = null,
        offset: Int = 0
    ): Result<List<JsonElement>>

    suspend fun write(
        model: String,
        ids: List<Long>,
        values: Map<String, Any?>
    ): Result<Boolean>

    suspend fun buttonValidate(
        model: String,
        ids: List<Long>,
        context: Map<String, Any?> = emptyMap()
    ): Result<JsonElement>
}
