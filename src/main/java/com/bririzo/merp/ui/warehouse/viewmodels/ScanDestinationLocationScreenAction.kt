/*
 * Defines one-shot screen actions; currently only a toast request carrying a string resource id
 * and format arguments.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

sealed interface ScanDestinationLocationScreenAction {
    /**
     * args defaults to an empty array, for messages without placeholders.
     */
    data class ShowToast(val resId: Int, val args: Array<String> = arrayOf()) : ScanDestinationLocationScreenAction {
        // Arrays are compared by content
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ShowToast

            if (resId != other.resId) return false
            // Content comparison makes ShowToast(1, arrayOf("a")) equal to another ShowToast(1,
            // arrayOf("a")), which reference comparison of arrays would not.
            if (!args.contentEquals(other.args)) return false

            return true
        }

        /**
         * Uses the array's content hash so equal actions, per the equals above, also get equal
         * hash codes.
         */
        override fun hashCode(): Int {
            var result = resId
            result = 31 * result + args.contentHashCode()
            return result
        }
    }
}
