/*
 * Read parameters for one model's records; ids is untyped, and context and specification are
 * optional.
 */
package com.bririzo.merp.remote.requests

data class WebReadRequest(
    val ids: Any,
    val model: String,
    val context: Map<String, Any>? = null,
    val specification: Map<String, Any?>? = null,
) {

    companion object {
        const val CONTEXT_SHOW_SRC_PACKAGE = "show_src_package"
        const val CONTEXT_SHOW_DEST_PACKAGE = "show_dest_package"
        const val SPECIFICATION_FIELDS = "fields"
        const val SPECIFICATION_CONTEXT = "context"

        @JvmField
        val DISPLAY_NAME_SPECIFICATION: Map<String, Any> = mapOf("display_name" to emptyMap<String, Any>())
    }
}
