package com.bririzo.merp.ui.warehouse.model

import com.google.gson.GsonBuilder

import java.util.regex.Pattern

/**
 * Pretty printing puts each element of a two-item array on its own line; the regex joins
 * string-number pairs back, e.g. `[\n "qty",\n 5\n]` becomes `["qty", 5]`.
 */
fun VentorFilter.toJson(): String = GsonBuilder()
    .setPrettyPrinting()
    .create()
    .toJson(this)
    .let { str: String ->
        patternJsonFormat.matcher(str).replaceAll("[\"\$1\", \$2]")
    }

private val patternJsonFormat: Pattern =
    Pattern.compile("\\[\\s*\"([^\"]*)\"\\s*,\\s*(\\d+(?:\\.\\d+)?)\\s*]")
