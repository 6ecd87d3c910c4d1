/*
 * Models an authentication outcome: a success carrying the user id, optional session and profile
 * fields plus the raw JSON, or a bare rejection.
 */
package com.bririzo.merp.core.network

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

sealed interface AuthenticateResult {
    data class Authenticated(
        val uid: Int,
        val sessionId: String?,
        val userContext: JsonObject?,
        val companyId: Int?,
        val userCompanies: JsonElement?,
        val userLogin: String?,
        val userName: String?,
        val isSystem: Boolean?,
        val rawResult: JsonObject
    ) : AuthenticateResult {
        /**
         * Converts the context through toAnyMap; a missing context gives an empty map, never null.
         */
        fun getUserContextMap(): Map<String, Any?> = userContext?.toAnyMap() ?: emptyMap()
    }

    data object Rejected : AuthenticateResult
}
