package com.bririzo.merp.remote

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.bririzo.merp.remote.dto.response.ErpError
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.remote.dto.response.ErrorData
import com.bririzo.merp.remote.dto.response.model.Attachment
import com.bririzo.merp.util.GsonHelper

/**
 * Parses the response of an attachment upload.
 *
 * The body is expected to hold a JSON object with `id` on success or an `error` on failure, but it
 * may be surrounded by other text.
 *
 * This parser extracts the first JSON object from the response and maps it into an [ErpGenericResponse].
 */
object UploadAttachmentParser {

    private const val FIELD_ID = "id"
    private const val FIELD_ERROR = "error"

    /**
     * Extracts the upload result from [body].
     *
     * @param body Raw response body of the upload request. Anything outside the outermost JSON
     * brackets is ignored.
     * @param unexpectedResponse Error message used when the body cannot be interpreted.
     *
     * @return A parsed response envelope.
     *
     * - When the payload is a JSON object (or an array whose first element is one) with an `id`, [ErpGenericResponse.result] holds the [Attachment].
     * - When the error field is present [ErpGenericResponse.error] holds the [ErpError] object.
     * - When no parsable payload is found [ErpGenericResponse.error] holds an [ErpError] object containing [unexpectedResponse]
     */
    @JvmStatic
    fun parse(body: String?, unexpectedResponse: String): ErpGenericResponse<Attachment> {
        // A null, blank or unparsable body is reported with the caller's unexpectedResponse
        // message.
        val json = parseJsonPayload(body) ?: return errorResponse(unexpectedResponse)
        // An error field takes precedence even when id is also present. A blank error text falls
        // back to unexpectedResponse.
        json.asErrorMessage()?.let { return errorResponse(it.ifBlank { unexpectedResponse }) }
        // Without id the object is not treated as an attachment, so no half-filled Attachment
        // reaches result.
        if (!json.has(FIELD_ID)) return errorResponse(unexpectedResponse)
        return ErpGenericResponse<Attachment>().apply {
            result = GsonHelper.getGson().fromJson(json, Attachment::class.java)
        }
    }

    /**
     * Parses the text from the first '[' or '{' (whichever comes first) up to the last matching closing
     * bracket, returning the object itself or the first element of an array when that is an object.
     */
    private fun parseJsonPayload(body: String?): JsonObject? {
        if (body.isNullOrBlank()) return null
        val jsonArrayStartIndex = body.indexOf('[')
        val jsonObjectStartIndex = body.indexOf('{')
        val jsonStartIndex: Int
        val jsonEndChar: Char
        // Picks whichever bracket appears first. For example, "ok [{"id":1}]" starts at '[' while
        // "x {"a":[1]}" starts at '{'.
        if (jsonArrayStartIndex >= 0 && (jsonObjectStartIndex < 0 || jsonObjectStartIndex > jsonArrayStartIndex)) {
            jsonStartIndex = jsonArrayStartIndex
            jsonEndChar = ']'
        } else {
            jsonStartIndex = jsonObjectStartIndex
            jsonEndChar = '}'
        }
        // The last closing bracket of the chosen kind ends the span, so trailing text is dropped
        // while nested brackets stay inside.
        val jsonEndIndex = body.lastIndexOf(jsonEndChar)
        // A missing closing bracket gives -1, which the start > end check also rejects, as it does
        // a closing bracket that only occurs before the opening one.
        if (jsonStartIndex < 0 || jsonStartIndex > jsonEndIndex) return null
        val jsonString = body.substring(jsonStartIndex, jsonEndIndex + 1)
        // Malformed JSON becomes null instead of throwing, and parse then reports
        // unexpectedResponse.
        return runSafely { JsonParser.parseString(jsonString) }.getOrNull().asJsonObject()
    }

    /**
     * Only the first array element is considered. An empty array or a non-object first element
     * gives null.
     */
    private fun JsonElement?.asJsonObject(): JsonObject? = when (this) {
        is JsonObject -> this
        is JsonArray -> firstOrNull() as? JsonObject
        else -> null
    }

    private fun JsonElement.asErrorMessage(): String? {
        val error = (this as? JsonObject)?.get(FIELD_ERROR) ?: return null
        if (error.isJsonNull) return null
        // A primitive error is used as its string, while an object or array error is kept as its
        // JSON text.
        return if (error.isJsonPrimitive) error.asString else error.toString()
    }

    private fun errorResponse(message: String): ErpGenericResponse<Attachment> {
        // The message is stored both on the error and as the single argument of its data.
        val errorData = ErrorData().apply { arguments = listOf(message) }
        val error = ErpError().apply {
            this.message = message
            this.data = errorData
        }
        return ErpGenericResponse<Attachment>().apply { this.error = error }
    }
}
