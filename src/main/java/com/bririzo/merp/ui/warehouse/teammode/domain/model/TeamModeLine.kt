/*
 * Models one move in a team session, with a derived remaining quantity.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.model

/** A line of a team mode session. */
data class TeamModeLine(
    val moveId: Long,
    val productId: Long,
    val productName: String? = null,
    val demand: Double,
    val done: Double,
    val contributions: List<LineContribution> = emptyList(),
    val moveLines: List<LineMoveLine> = emptyList(),
) {
    /**
     * Clamped at zero, so over-picking never goes negative: demand 5.0 and done 7.0 give 0.0.
     */
    val remaining: Double get() = (demand - done).coerceAtLeast(0.0)
}
