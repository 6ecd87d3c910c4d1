package com.bririzo.merp.ui.warehouse.analytics.ia

/**
 * Mutable state for the in-progress session.
 */
internal data class IaSessionState(
    var sessionId: String = "",
    var entryPoint: EntryPoint? = null,
    var startedAtMs: Long = 0,

    // Quant-grid focus / action membership.
    val focusedQuants: MutableSet<Long> = mutableSetOf(),
    val appliedQuants: MutableSet<Long> = mutableSetOf(),
    val clearedQuants: MutableSet<Long> = mutableSetOf(),
    val manualIncrementQuants: MutableSet<Long> = mutableSetOf(),
    val manualQuantityInputQuants: MutableSet<Long> = mutableSetOf(),
    val manualPickedFromMatchesQuants: MutableSet<Long> = mutableSetOf(),
    val anyScanQuants: MutableSet<Long> = mutableSetOf(),
    val productScanQuants: MutableSet<Long> = mutableSetOf(),
    val lotScanQuants: MutableSet<Long> = mutableSetOf(),
    val packagingScanQuants: MutableSet<Long> = mutableSetOf(),
    val gs1ScanQuants: MutableSet<Long> = mutableSetOf(),
    val hibcScanQuants: MutableSet<Long> = mutableSetOf(),
    val uniqueProductIds: MutableSet<Long> = mutableSetOf(),
    val uniqueLocationIds: MutableSet<Long> = mutableSetOf(),

    // Counters / signals.
    var noMatchScansCount: Int = 0,
    var locationScansCount: Int = 0,
    var filtersChangedCount: Int = 0,
    var historyViewsCount: Int = 0,
    var quantInfoViewsCount: Int = 0,
    var conflictsEncounteredCount: Int = 0,
    var quantsApplyAllCount: Int? = null,
    val conflictResolutionCounts: MutableMap<ConflictResolution, Int> = mutableMapOf(),
    val applyResultCounts: MutableMap<DifferenceSign, Int> = mutableMapOf(),
    val gs1AisSeen: MutableSet<String> = mutableSetOf(),
    val focusMethodsUsed: MutableSet<FocusMethod> = mutableSetOf(),
    var usedCamera: Boolean = false,
    var usedExternalScanner: Boolean = false,
    var lastScanTimeMs: Long? = null,
    var lastActionTimeMs: Long? = null,
    var isRFID: Boolean = false,

    // Settings snapshot + override + filter-revert tracking.
    // `baseSettings` is the effective-settings snapshot.
    // `settingOverrides` accumulates user toggles; effective lookup = base + override
    // (override wins).
    var baseSettings: IaSettingsSnapshot = IaSettingsSnapshot(),
    val settingOverrides: MutableMap<String, Any?> = mutableMapOf(),
    var filtersAtDefault: Boolean = true,
    var filterBaseline: Map<FilterType, String?> = emptyMap(),
    val pendingFilterChanges: MutableList<PendingFilterChange> = mutableListOf(),

    /**
     * ts of the most recent mark that left a quant unapplied.
     */
    var lastAbandonedMarkAtMs: Long? = null,
    var completed: Boolean = false,
) {
    /** Effective tracked-field lookup: override wins, base fills the rest. */
    fun effectiveSettings(): Map<String, Any?> {
        // Kotlin's Map plus builds a new map in which a key present in both takes the value from
        // settingOverrides, so the overrides must stay on the right for "override wins" to hold.
        // For example, base {"a"=1, "b"=2} plus overrides {"b"=5} gives {"a"=1, "b"=5}. Keys found
        // only in overrides are added after the base keys. The result is a fresh snapshot, so
        // later toggles in settingOverrides do not show up in a map that was already returned.
        return baseSettings.values + settingOverrides
    }
}
