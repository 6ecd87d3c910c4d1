/*
 * Pulls the error message and its first argument out of a JSON error response body.
 */
package com.bririzo.merp.util

import kotlin.text.trimIndent

import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun getMessage(jsonStr: String): Pair<String, String> {
    val jsonObject = JSONObject(jsonStr.trimIndent())
    val errorObject = jsonObject.getJSONObject("error")
    val message = errorObject.getString("message")
    // Any missing key, or an empty arguments array, throws JSONException.
    val argument = errorObject
        .getJSONObject("data")
        .getJSONArray("arguments")
        .get(0)
        .toString()

    return message to argument
}
