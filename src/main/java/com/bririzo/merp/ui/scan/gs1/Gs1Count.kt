/*
 * Extracts a trade-item count from a parsed GS1 result.
 */
package com.bririzo.merp.ui.scan.gs1

import com.bririzo.merp.ui.scan.ApplicationIdentifier
import com.bririzo.merp.ui.scan.ElementStrings

data class Gs1Count(
    val ai: ApplicationIdentifier,
    val value: String
) {

    companion object {
        private val COUNT_AI = listOf(
            ApplicationIdentifier.COUNT_OF_TRADE_ITEMS,
            ApplicationIdentifier.VARIABLE_COUNT
        )

        @JvmStatic
        fun of(parseResult: ElementStrings.ParseResult): Gs1Count? {
            // COUNT_OF_TRADE_ITEMS is checked before VARIABLE_COUNT, so when both are present the
            // first one wins; when neither is present the result is null.
            return COUNT_AI.firstOrNull { ai -> parseResult.contains(ai) }?.let { ai ->
                val value = parseResult.getString(ai)
                Gs1Count(ai, value)
            }
        }
    }
}
