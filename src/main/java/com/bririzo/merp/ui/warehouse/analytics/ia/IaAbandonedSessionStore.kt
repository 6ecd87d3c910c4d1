package com.bririzo.merp.ui.warehouse.analytics.ia

/**
 * Persists the abandoned Inventory-Adjustment session (unapplied counted variances).
 */
interface IaAbandonedSessionStore {
    /** Persist the current still-pending variances as a JSON-ready payload. */
    fun save(payload: Map<String, Any?>)

    /** The stored payload, or null if nothing was persisted. */
    fun load(): Map<String, Any>?

    /** Drop any stored payload. */
    fun clear()
}
