package com.bririzo.merp.localnetwork

/**
 * Whether a permission request was successful, and if not, the reason why.
 * Used to give the user correct feedback.
 */
enum class PermissionRequestResult(val event: String) {
    /** Permission was granted. */
    GRANTED("granted"),

    /** Permission was denied. The user can be asked again. */
    DENIED("denied"),

    /**
     * Permission was denied, and the user will never again be asked. The only way to grant the
     * permission is via Settings.
     */
    DENIED_PERMANENTLY("denied_permanently"),

    /**
     * Permission was denied without a rationale being possible before or after the request, so
     * the user may not have been prompted. Only Settings can grant the permission.
     */
    DENIED_WITHOUT_PROMPT("denied_without_prompt"),

    /** The request was interrupted and returned no result. */
    INTERRUPTED("request_interrupted");

    /**
     * Order matters: the result map is checked first, then rationale state after the request, then
     * before it.
     */
    companion object {
        /** Derives the [PermissionRequestResult] from the result of a permission request. */
        fun of(
            result: Map<String, Boolean>,
            permission: String,
            couldAskBefore: Boolean,
            canAskNow: Boolean,
        ): PermissionRequestResult =
            when {
                // An empty map means the request was cancelled before the user answered.
                result.isEmpty() -> INTERRUPTED
                result[permission] == true -> GRANTED
                canAskNow -> DENIED
                // Rationale was possible before but not after, so this denial ended future
                // prompts.
                couldAskBefore -> DENIED_PERMANENTLY
                else -> DENIED_WITHOUT_PROMPT
            }
    }
}
