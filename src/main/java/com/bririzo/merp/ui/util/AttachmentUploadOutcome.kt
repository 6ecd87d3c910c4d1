package com.bririzo.merp.ui.util

import com.bririzo.merp.remote.dto.response.ErpBaseResponse

/**
 * Counts uploaded and failed attachments and keeps the first server error
 * message taken from a failed response.
 */
class AttachmentUploadOutcome {
    var uploaded: Int = 0
        private set
    var failures: Int = 0
        private set
    var errorMessage: String? = null
        private set

    fun succeeded() {
        uploaded++
    }

    /**
     * JvmOverloads lets Java call failed() with no argument. Such a failure is counted but leaves
     * errorMessage unchanged.
     */
    @JvmOverloads
    fun failed(response: ErpBaseResponse? = null) {
        failures++
        // Keep the first non-blank server message seen; don't let a later,
        // possibly unrelated message from a different row overwrite it.
        if (errorMessage == null) {
            errorMessage = serverMessage(response)
        }
    }

    private fun serverMessage(response: ErpBaseResponse?): String? {
        // error.message is preferred. The first argument in error data is the fallback, and a
        // blank value counts as missing.
        val error = response?.error ?: return null
        return error.message?.takeIf { it.isNotBlank() }
            ?: error.data?.arguments?.firstOrNull()?.takeIf { it.isNotBlank() }
    }
}
