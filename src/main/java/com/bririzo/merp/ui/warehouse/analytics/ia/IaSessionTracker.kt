/*
 * Tracks one IA session in memory and reports it through the analytics router. start replaces the
 * state and emits the start event. Each domain callback then updates counters and ID sets in that
 * state, and most also emit their own event. complete sends one summary built from everything
 * accumulated. Every payload is baseContext (session id plus effective settings) merged with
 * event-specific keys. Filter changes are queued and only sent when items load or the session
 * completes. markPotentiallyAbandoned saves a throttled summary marked abandoned, which complete
 * clears and recoverAbandonedSession forwards in a later process.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.analytics.ScanInput
import com.bririzo.merp.ui.warehouse.analytics.SignatureBuilder
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.util.analytics.AnalyticsRouter
import java.time.Clock
import java.util.UUID

/**
 * Collects IA session state, aggregates counters in memory, and flushes as a
 * single [Events.SESSION_COMPLETED] event on session completion.
 *
 * Collaborators ([AnalyticsRouter], [IaSettingsProvider], [SignatureBuilder],
 * [IaAbandonedSessionStore]) are injected.
 *
 * Lifecycle:
 * 1. [start] records session_id, isRFID, and snapshots settings.
 * 2. Domain methods ([onQuantFocused], [onQuantApplied], etc.) update state
 *    and, for some of them, emit events immediately.
 * 3. [complete] flushes [Events.SESSION_COMPLETED] and clears the persistence store.
 * 4. [markPotentiallyAbandoned] persists an aggregated completed payload
 *    with end_event=abandoned, which [recoverAbandonedSession] can forward later.
 */
class IaSessionTracker(
    private val router: AnalyticsRouter,
    private val settingsProvider: IaSettingsProvider,
    private val signatureBuilder: SignatureBuilder,
    private val clock: Clock,
    private val abandoneStore: IaAbandonedSessionStore
) {

    /**
     * Replaced with a new instance by start, so each session's counters and sets begin from
     * IaSessionState's defaults rather than from the previous session's values.
     */
    private  var state = IaSessionState()

    /** Must be called before any other domain method. */
    fun start(entryPoint: EntryPoint, isRFID: Boolean, filterSnapshot: IaFilterSnapshot) {
        // A random id per start. baseContext copies it into every payload, so events of one
        // session can be joined.
        val sessionId = UUID.randomUUID().toString()
        val nowMs = clock.millis()
        // The settings snapshot is taken once here; changes made later are recorded as overrides
        // in state rather than by re-snapshotting.
        val settings = settingsProvider.snapshot(isRFID)
        // The state must be assigned before trackEvent below, because baseContext and
        // computeSettingsAtDefault read the session id, settings and overrides from it.
        state = IaSessionState(
            sessionId = sessionId,
            entryPoint = entryPoint,
            isRFID = isRFID,
            startedAtMs = nowMs,
            baseSettings = settings,
            filtersAtDefault = filterSnapshot.isAtDefault,
        )
        router.trackEvent(
            Events.SESSION_STARTED,
            baseContext() + mapOf(
                PayloadKeys.ENTRY_POINT to entryPoint.wireName,
                PayloadKeys.PRE_FILTER to filterSnapshot.preFilter,
                PayloadKeys.SETTINGS_AT_DEFAULT to computeSettingsAtDefault(),
                PayloadKeys.FILTERS_AT_DEFAULT to state.filtersAtDefault,
            )
        )
    }

    // region Domain methods

    fun onQuantFocused(quant: StockQuantity, focusMethod: FocusMethod) {
        // idLong yields null for a missing or empty id, so such a quant adds nothing to
        // focusedQuants but is still reported in the focus event.
        quant.idLong()?.let { state.focusedQuants += it }
        // The set of methods used across the session later decides quant_focus_method in the
        // summary: one method, "mixed", or null.
        state.focusMethodsUsed += focusMethod
        recordUniqueEntities(quant)
        emitQuantFocused(quant, focusMethod)
        touchAction()
    }

    /**
     * Records a scan event. On a UNIQUE_MATCH with a non-null [quant], the
     * focus method derived from [context].scanInput is reported in a
     * focus event, and the per-scanType quant bucket is updated.
     */
    fun onQuantScanned(
        quant: StockQuantity?,
        context: IaScanContext,
        scanResolution: ScanResolution,
        resultedInFocusChange: Boolean,
    ) {
        // Both gaps are measured before lastScanTimeMs and lastActionTimeMs are overwritten at the
        // end. They are null on the first scan or before any action; e.g. a last scan at 1000 and
        // now 4500 gives 3500.
        val nowMs = clock.millis()
        val sinceScanMs = state.lastScanTimeMs?.let { nowMs - it }
        val sinceActionMs = state.lastActionTimeMs?.let { nowMs - it }

        // Resolution rollup
        when (scanResolution) {
            // A UNIQUE_MATCH with a null quant updates no bucket, but the scanned event below is
            // still sent with null signature and ids.
            ScanResolution.UNIQUE_MATCH -> quant?.let { recordResolvedScan(it, context) }
            ScanResolution.NO_MATCH -> state.noMatchScansCount++
        }
        // Location scans are counted whatever the resolution, because scanTypeBucket has no
        // per-quant set for LOCATION.
        if (context is IaScanContext.Location) {
            state.locationScansCount++
        }

        // AI codes are only gathered from GS1 scans and accumulate across the whole session for
        // gs1_ais_seen.
        if (context.gs1) {
            state.gs1AisSeen += context.aiCodes
        }

        // The camera and external-scanner flags are set for every scan, matched or not.
        applyScanInput(context.scanInput)

        router.trackEvent(
            Events.QUANT_SCANNED,
            baseContext() + mapOf(
                PayloadKeys.QUANT_SIGNATURE to quant?.let { signatureBuilder.build(it) },
                PayloadKeys.PRODUCT_ID to quant?.product?.keyLong(),
                PayloadKeys.LOCATION_ID to quant?.location?.keyLong(),
                PayloadKeys.SCAN_TYPE to context.scanType?.wireName,
                PayloadKeys.GS1 to context.gs1,
                PayloadKeys.HIBC to context.hibc,
                PayloadKeys.AI_CODES to context.aiCodes.toList(),
                PayloadKeys.SCAN_INPUT to context.scanInput.wireName,
                PayloadKeys.SCAN_RESOLUTION to scanResolution.wireName,
                PayloadKeys.RESULTED_IN_FOCUS_CHANGE to resultedInFocusChange,
                PayloadKeys.TIME_SINCE_PREVIOUS_SCAN_MS to sinceScanMs,
                PayloadKeys.TIME_SINCE_PREVIOUS_ACTION_MS to sinceActionMs
            )
        )

        // The focus event follows the scanned event. Its method comes from the scan input (RFID
        // counts as SCANNER), not from a caller-supplied FocusMethod.
        if (scanResolution == ScanResolution.UNIQUE_MATCH && quant != null) {
            emitQuantFocused(quant, scanInputToFocusMethod(context.scanInput))
        }

        // Both timestamps use the same nowMs the gaps were computed from, instead of calling
        // touchAction, which would read the clock again.
        state.lastScanTimeMs = nowMs
        state.lastActionTimeMs = nowMs
    }

    fun onQuantApplied(quant: StockQuantity, applySource: ApplySource) {
        // An applied quant is also counted as focused, so quants_focused_count includes quants
        // that were applied without a separate focus.
        quant.idLong()?.let {
            state.appliedQuants += it
            state.focusedQuants += it
        }
        recordUniqueEntities(quant)
        // Counted, on-hand and difference quantities are read from the quant as it is at call
        // time.
        val countedQty = quant.inventoryQty
        val onHandQty = quant.theoreticalQty
        val diff = quant.inventoryDiffQty
        // Tallies applies by the sign of the difference: merge inserts 1 for a new sign or adds 1.
        // E.g. a diff of -2.0 increments LESS.
        state.applyResultCounts.merge(differenceSign(diff), 1) { a, b -> a + b }
        router.trackEvent(
            Events.QUANT_APPLIED,
            baseContext() + mapOf(
                PayloadKeys.QUANT_SIGNATURE to signatureBuilder.build(quant),
                PayloadKeys.PRODUCT_ID to quant.product?.keyLong(),
                PayloadKeys.LOCATION_ID to quant.location?.keyLong(),
                PayloadKeys.COUNTED_QTY to countedQty,
                PayloadKeys.ON_HAND_QTY to onHandQty,
                PayloadKeys.DIFFERENCE_QTY to diff,
                PayloadKeys.DIFFERENCE_SIGN to differenceSign(diff).wireName,
                PayloadKeys.WAS_INVENTORY_SET_BEFORE to quant.isInventorySet,
                PayloadKeys.APPLY_SOURCE to applySource.wireName
            )
        )
        touchAction()
    }

    fun onQuantCleared(quant: StockQuantity) {
        // A cleared quant is likewise added to the focused set.
        quant.idLong()?.let {
            state.clearedQuants += it
            state.focusedQuants += it
        }
        recordUniqueEntities(quant)
        router.trackEvent(
            Events.QUANT_CLEARED,
            baseContext() + mapOf(
                PayloadKeys.QUANT_SIGNATURE to signatureBuilder.build(quant),
                PayloadKeys.WAS_INVENTORY_SET_BEFORE to quant.isInventorySet,
            )
        )
        touchAction()
    }

    fun onApplyAllExecuted(quantsCount: Int, reasonProvided: Boolean, hasUnsetQuants: Boolean) {
        // Overwritten on each call, so the summary holds the last scope size. Any non-null value
        // makes complete report APPLY_ALL_FINISHED.
        state.quantsApplyAllCount = quantsCount
        router.trackEvent(
            Events.APPLY_ALL_EXECUTED,
            baseContext() + mapOf(
                PayloadKeys.QUANTS_IN_SCOPE_COUNT to quantsCount,
                PayloadKeys.REASON_TEXT_PROVIDED to reasonProvided,
                PayloadKeys.HAS_UNSET_QUANTS to hasUnsetQuants
            )
        )
        touchAction()
    }

    fun onConflictResolved(quant: StockQuantity, resolution: ConflictResolution) {
        // The total and the per-resolution tally are both updated in this method only, once per
        // call.
        state.conflictsEncounteredCount++
        state.conflictResolutionCounts.merge(resolution, 1) { a, b -> a + b }
        recordUniqueEntities(quant)
        router.trackEvent(
            Events.CONFLICT_RESOLVED,
            baseContext() + mapOf(
                PayloadKeys.QUANT_SIGNATURE to signatureBuilder.build(quant),
                PayloadKeys.RESOLUTION to resolution.wireName
            )
        )
        touchAction()
    }

    fun onManualQuantitySet(quant: StockQuantity, value: Float, previous: Float) {
        // value and previous come from the caller and are reported as given; they are not read
        // from the quant.
        quant.idLong()?.let { state.manualQuantityInputQuants += it }
        recordUniqueEntities(quant)
        router.trackEvent(
            Events.QUANTITY_SET_MANUALLY,
            baseContext() + mapOf(
                PayloadKeys.QUANT_SIGNATURE to signatureBuilder.build(quant),
                PayloadKeys.PRODUCT_ID to quant.product?.keyLong(),
                PayloadKeys.VALUE_ENTERED to value,
                PayloadKeys.PREVIOUS_COUNTED_QTY to previous
            )
        )
        touchAction()
    }

    fun onIncrementClicked(quant: StockQuantity) {
        // Increments emit no event of their own and appear only as a count in the summary.
        quant.idLong()?.let { state.manualIncrementQuants += it }
        recordUniqueEntities(quant)
        touchAction()
    }

    fun onFilterChanged(type: FilterType, newValue: String?, filterSnapshot: IaFilterSnapshot) {
        // Once any filter changes, filtersAtDefault stays false until the next start, since only
        // start sets it otherwise.
        state.filtersChangedCount++
        state.filtersAtDefault = false
        // The change is not sent here: it waits in the queue with its snapshot until onItemsLoaded
        // or complete flushes it.
        state.pendingFilterChanges += PendingFilterChange(type, newValue, filterSnapshot)
        touchAction()
    }

    fun onItemsLoaded(itemsCount: Int) {
        // Every queued change gets the same item count; e.g. two changes followed by a load of 42
        // items send two events with items_after_filter 42. With nothing queued, nothing is sent.
        flushPendingFilterChanges(itemsAfter = itemsCount)
    }

    fun onHistoryViewed(quant: StockQuantity) {
        // The view counter increments per call, so repeated views of the same quant all count.
        state.historyViewsCount++
        recordUniqueEntities(quant)
        router.trackEvent(
            Events.HISTORY_VIEWED,
            baseContext() + mapOf(
                PayloadKeys.QUANT_SIGNATURE to signatureBuilder.build(quant),
                PayloadKeys.PRODUCT_ID to quant.product?.keyLong()
            )
        )
        touchAction()
    }

    fun onQuantInfoViewed(quant: StockQuantity) {
        // Per-call counter, like historyViewsCount.
        state.quantInfoViewsCount++
        recordUniqueEntities(quant)
        router.trackEvent(
            Events.QUANT_INFO_VIEWED,
            baseContext() + mapOf(
                PayloadKeys.QUANT_SIGNATURE to signatureBuilder.build(quant),
                PayloadKeys.PRODUCT_ID to quant.product?.keyLong()
            )
        )
        touchAction()
    }

    fun onSettingChangedInSession(name: String, newValue: Any?) {
        // Keyed by setting name, so the last value wins. A value equal to the default still counts
        // as an override, and computeSettingsAtDefault compares it against the defaults.
        state.settingOverrides[name] = newValue
        router.trackEvent(
            Events.SETTING_CHANGED_IN_SESSION,
            baseContext() + mapOf(
                PayloadKeys.SETTING_NAME to name,
                PayloadKeys.NEW_VALUE to newValue
            )
        )
        touchAction()
    }

    /**
     * Reconciles tracked override state with the source of truth.
     *
     * Settings changed without a call to [onSettingChangedInSession] are
     * detected by comparing the effective settings with a fresh snapshot
     * from [settingsProvider].
     *
     * Each diff fires an [Events.SETTING_CHANGED_IN_SESSION] event with the
     * new value as observed at reconciliation time.
     */
    fun reconcileSettings() {
        // Only names present in the fresh snapshot are checked, so a name present only in the
        // tracked settings raises no event.
        val tracked = state.effectiveSettings()
        val actual = settingsProvider.snapshot(state.isRFID).values
        for ((name, value) in actual) {
            if (tracked[name] != value) {
                // Routing through onSettingChangedInSession records the value as an override as
                // well as emitting the event.
                onSettingChangedInSession(name, value)
            }
        }
    }

    /**
     * Captures the filter stack at the moment the dialog is opened, so a
     * later [onFilterDialogApplied] can emit only real changes.
     */
    fun onFilterDialogOpened(currentFilters: Map<FilterType, IaFilterValue>) {
        // Only signatures are kept. Each dialog open replaces the previous baseline entirely.
        state.filterBaseline = currentFilters.mapValues { it.value.signature }
    }

    /**
     * Emits [Events.FILTER_CHANGED] only for filter types whose signature in
     * [currentFilters] differs from the baseline captured by
     * [onFilterDialogOpened].
     */
    fun onFilterDialogApplied(currentFilters: Map<FilterType, IaFilterValue>, filterSnapshot: IaFilterSnapshot) {
        // Only types present in currentFilters are examined. A type missing from the baseline
        // yields null, which differs from any non-null signature and so counts as changed.
        currentFilters.forEach { (type, value) ->
            val baselineSig = state.filterBaseline[type]
            val currentSig = value.signature
            if (baselineSig == currentSig) return@forEach
            // Differences go through onFilterChanged, so they are queued and counted, not emitted
            // until the next flush.
            onFilterChanged(type, value.reportedValue, filterSnapshot)
        }
    }

    fun complete(endEvent: EndEvent) {
        // The completed flag makes repeated calls no-ops, so at most one summary is sent per
        // session.
        if (state.completed) return
        state.completed = true
        // No item load will follow completion, so queued filter changes are sent now with a null
        // item count.
        flushPendingFilterChanges(itemsAfter = null)
        // An apply-all overrides the caller's reason; e.g. complete(X) after onApplyAllExecuted(5)
        // reports APPLY_ALL_FINISHED.
        val eventType = if (state.quantsApplyAllCount != null) EndEvent.APPLY_ALL_FINISHED else endEvent
        router.trackEvent(Events.SESSION_COMPLETED, completedPayload(eventType))
        // Clearing after the summary is sent keeps recoverAbandonedSession from forwarding a
        // second summary for this session.
        abandoneStore.clear()
    }

    /**
     * Best-effort persistence of the aggregated completed payload with
     * end_event=abandoned.
     *
     * Throttle: writes faster than once per [ABANDONED_THROTTLE_MS] are
     * dropped.
     */
    fun markPotentiallyAbandoned() {
        // A completed session has already sent its summary, so nothing is persisted.
        if (state.completed) return
        // The time of the last saved write drives the throttle. E.g. with a mark at 0, a call at
        // 4000 is dropped and one at 12000 is written.
        val nowMs = clock.millis()
        state.lastAbandonedMarkAtMs?.let { last ->
            if (nowMs - last < ABANDONED_THROTTLE_MS) return
        }
        // Updated only when a write goes ahead, so dropped calls do not extend the window.
        state.lastAbandonedMarkAtMs = nowMs
        // The saved payload carries the duration and counts as of this call, not as of the moment
        // the process later ends.
        abandoneStore.save(completedPayload(EndEvent.ABANDONED))
    }

    // endregion

    // region Internals

    private fun flushPendingFilterChanges(itemsAfter: Int?) {
        if (state.pendingFilterChanges.isEmpty()) return
        // The queue is copied and emptied before sending, so each queued change is emitted once
        // even if a flush is triggered again.
        val pending = state.pendingFilterChanges.toList()
        state.pendingFilterChanges.clear()
        pending.forEach { change ->
            router.trackEvent(
                Events.FILTER_CHANGED,
                baseContext() + mapOf(
                    PayloadKeys.FILTER_TYPE to change.type.wireName,
                    PayloadKeys.NEW_FILTER_VALUE to change.newValue,
                    PayloadKeys.ITEMS_AFTER_FILTER to itemsAfter,
                    PayloadKeys.FILTER_SNAPSHOT to change.filterSnapshot.preFilter
                )
            )
        }
    }

    /**
     * The on-hand and counted quantities reported are the quant's values at the moment of focus.
     */
    private fun emitQuantFocused(quant: StockQuantity, focusMethod: FocusMethod) {
        router.trackEvent(
            Events.QUANT_FOCUSED,
            baseContext() + mapOf(
                PayloadKeys.QUANT_SIGNATURE to signatureBuilder.build(quant),
                PayloadKeys.FOCUS_METHOD to focusMethod.wireName,
                PayloadKeys.ON_HAND_QTY to quant.theoreticalQty,
                PayloadKeys.CURRENT_COUNTED_QTY to quant.inventoryQty
            )
        )
    }

    /**
     * Built fresh on each call, so the settings map reflects the overrides present when the event
     * is sent.
     */
    private fun baseContext(): Map<String, Any?> = mapOf(
        PayloadKeys.SESSION_ID to state.sessionId,
        PayloadKeys.SETTINGS to state.effectiveSettings(),
    )

    /**
     * Counts are sizes of the per-session id collections, and durations run from startedAtMs to
     * now. The map-valued entries are re-keyed by enum wireName for the wire.
     */
    private fun completedPayload(endEvent: EndEvent): Map<String, Any?> =
        baseContext() + mapOf(
            PayloadKeys.DURATION_MS to (clock.millis() - state.startedAtMs),
            PayloadKeys.END_EVENT to endEvent.wireName,
            PayloadKeys.SETTINGS_AT_DEFAULT to computeSettingsAtDefault(),
            PayloadKeys.FILTERS_AT_DEFAULT to state.filtersAtDefault,

            // High-level actions
            PayloadKeys.FOCUSED_QUANTS_COUNT to state.focusedQuants.size,
            PayloadKeys.APPLIED_QUANTS_COUNT to state.appliedQuants.size,
            PayloadKeys.QUANTS_APPLY_ALL_COUNT to state.quantsApplyAllCount,
            PayloadKeys.QUANTS_CLEARED_COUNT to state.clearedQuants.size,

            // Manual input rollups
            PayloadKeys.QUANTS_WITH_MANUAL_INCREMENTS_COUNT to state.manualIncrementQuants.size,
            PayloadKeys.QUANTS_WITH_MANUAL_QUANTITY_INPUT_COUNT to state.manualQuantityInputQuants.size,
            PayloadKeys.QUANTS_WITH_MANUAL_PICK_COUNT to state.manualPickedFromMatchesQuants.size,

            // Entities worked on
            PayloadKeys.UNIQUE_PRODUCTS_COUNT to state.uniqueProductIds.size,
            PayloadKeys.UNIQUE_LOCATIONS_COUNT to state.uniqueLocationIds.size,

            // Scans (per-quant, per-scanType)
            PayloadKeys.QUANTS_WITH_ANY_SCAN_COUNT to state.anyScanQuants.size,
            PayloadKeys.QUANTS_WITH_PRODUCT_SCAN_COUNT to state.productScanQuants.size,
            PayloadKeys.QUANTS_WITH_LOT_SCAN_COUNT to state.lotScanQuants.size,
            PayloadKeys.QUANTS_WITH_PACKAGING_SCAN_COUNT to state.packagingScanQuants.size,
            PayloadKeys.QUANTS_WITH_GS1_SCAN_COUNT to state.gs1ScanQuants.size,
            PayloadKeys.QUANTS_WITH_HIBC_SCAN_COUNT to state.hibcScanQuants.size,
            // GS1: AI codes collected from GS1 scans.
            PayloadKeys.GS1_AI_CODES to state.gs1AisSeen.toList(),
            // LOCATION: session-wide scans classified as location barcodes.
            PayloadKeys.LOCATION_SCANS_COUNT to state.locationScansCount,

            // Filters
            PayloadKeys.FILTERS_CHANGED_COUNT to state.filtersChangedCount,

            // Viewing
            PayloadKeys.HISTORY_VIEWS_COUNT to state.historyViewsCount,
            PayloadKeys.QUANT_INFO_VIEWS_COUNT to state.quantInfoViewsCount,

            // NO_MATCH: session-wide scans that resolved to no quant.
            PayloadKeys.SCANS_WITH_NO_MATCH_COUNT to state.noMatchScansCount,

            // Input method
            PayloadKeys.USED_CAMERA to state.usedCamera,
            PayloadKeys.USED_EXTERNAL_SCANNER to state.usedExternalScanner,
            PayloadKeys.QUANT_FOCUS_METHOD to dominantFocusMethod(),

            // Conflicts
            PayloadKeys.CONFLICTS_ENCOUNTERED_COUNT to state.conflictsEncounteredCount,
            PayloadKeys.CONFLICT_RESOLUTIONS to state.conflictResolutionCounts
                .mapKeys { it.key.wireName },

            // Apply results
            PayloadKeys.APPLY_RESULTS to state.applyResultCounts
                .mapKeys { it.key.wireName },
        )

    private fun computeSettingsAtDefault(): Boolean {
        // If the snapshot at start was not at default, overrides cannot bring it back, so the
        // answer is false.
        if (!state.baseSettings.isAtDefault) return false
        val defaults = if (state.isRFID) {
            IaSettingsSnapshot.DEFAULT_RFID_IA_SETTINGS
        } else {
            IaSettingsSnapshot.DEFAULT_IA_SETTINGS
        }
        // baseSettings was at defaults; we are only at defaults if no override
        // moved us away from those defaults.
        return state.settingOverrides.all { (k, v) -> defaults[k] == v }
    }

    /**
     * Returns null if nothing was focused, the single method's wireName if one method was used,
     * and "mixed" if two or more were used.
     */
    private fun dominantFocusMethod(): String? = when {
        state.focusMethodsUsed.isEmpty() -> null
        state.focusMethodsUsed.size == 1 -> state.focusMethodsUsed.first().wireName
        else -> FOCUS_METHOD_MIXED
    }

    private fun applyScanInput(scanInput: ScanInput) {
        // The flags only ever turn true; only a new state from start resets them.
        when (scanInput) {
            ScanInput.CAMERA -> state.usedCamera = true
            ScanInput.HID -> state.usedExternalScanner = true
            ScanInput.RFID -> { /* RFID sets neither the camera nor the scanner flag. */ }
        }
    }

    /**
     * A zero difference, including -0f, falls to EQUALS; so does NaN, because every comparison
     * with NaN is false.
     */
    private fun differenceSign(difference: Float): DifferenceSign = when {
        difference < 0f -> DifferenceSign.LESS
        difference > 0f -> DifferenceSign.MORE
        else -> DifferenceSign.EQUALS
    }

    /**
     * Updates state buckets only — does NOT emit a focus event. Used by
     * [onQuantScanned] when the resolution produced a unique match; the
     * focus event is emitted once via [emitQuantFocused] from the caller.
     */
    private fun recordResolvedScan(quant: StockQuantity, context: IaScanContext) {
        // The per-quant buckets need an id, but the focus method and unique products and locations
        // below are recorded even without one.
        quant.idLong()?.let {
            state.focusedQuants += it
            state.anyScanQuants += it
            // A null bucket (LOCATION or a missing scan type) skips the add through the safe call.
            scanTypeBucket(context.scanType)?.add(it)
            if (context.gs1) state.gs1ScanQuants += it
            if (context.hibc) state.hibcScanQuants += it
        }
        state.focusMethodsUsed += scanInputToFocusMethod(context.scanInput)
        recordUniqueEntities(quant)
    }

    /** Maps the canonical scan input to the focus_method bucket. RFID falls into SCANNER. */
    private fun scanInputToFocusMethod(scanInput: ScanInput): FocusMethod = when (scanInput) {
        ScanInput.CAMERA -> FocusMethod.CAMERA
        ScanInput.HID -> FocusMethod.SCANNER
        ScanInput.RFID -> FocusMethod.SCANNER
    }

    /**
     * The returned sets are the state's own, so adding to the result updates the session directly.
     */
    private fun scanTypeBucket(scanType: ScanType?): MutableSet<Long>? = when (scanType) {
        ScanType.PRODUCT -> state.productScanQuants
        ScanType.LOT -> state.lotScanQuants
        ScanType.PACKAGING -> state.packagingScanQuants
        ScanType.LOCATION -> null  // location scans are tracked via locationScansCount
        null -> null
    }

    /**
     * Products and locations are counted independently; a quant with only one of them still adds
     * that one.
     */
    private fun recordUniqueEntities(quant: StockQuantity) {
        quant.product?.keyLong()?.let { state.uniqueProductIds += it }
        quant.location?.keyLong()?.let { state.uniqueLocationIds += it }
    }

    /**
     * Only the action time is updated. The scan time is set solely by onQuantScanned.
     */
    private fun touchAction() {
        state.lastActionTimeMs = clock.millis()
    }

    /**
     * Null for a missing id or one flagged isEmptyId, so callers can skip it with ?.let.
     */
    private fun StockQuantity.idLong(): Long? = id?.takeIf { !it.isEmptyId }?.longValue()
    /**
     * An extension on a nullable receiver, so a missing product or location yields null without a
     * separate check.
     */
    private fun ErpIdPair?.keyLong(): Long? =
        this?.key?.takeIf { !it.isEmptyId }?.longValue()

    // endregion

    companion object {
        // Reported as quant_focus_method when more than one focus method was used.
        private const val FOCUS_METHOD_MIXED = "mixed"

        /**
         * If a prior process persisted an aggregated completed payload,
         * forward it to analytics as [Events.SESSION_COMPLETED] (which by
         * construction has end_event=abandoned) and clear the store.
         */
        @JvmStatic
        fun recoverAbandonedSession(
            store: IaAbandonedSessionStore,
            router: AnalyticsRouter,
        ) {
            // With nothing stored, the method returns without clearing. Static, it needs no
            // tracker; the payload already carries the old session's id and settings.
            val payload = store.load() ?: return
            router.trackEvent(Events.SESSION_COMPLETED, payload)
            // The store is cleared only after the event is handed to the router.
            store.clear()
        }

        /** Throttle window for [markPotentiallyAbandoned] persistence writes. */
        private const val ABANDONED_THROTTLE_MS = 10_000L

        // region Events — wire value of the `event_name` parameter.
        object Events {
            const val SESSION_STARTED = "ia_session_started"
            const val QUANT_FOCUSED = "ia_quant_focused"
            const val QUANT_SCANNED = "ia_quant_scanned"
            const val QUANT_APPLIED = "ia_quant_applied"
            const val QUANT_CLEARED = "ia_quant_cleared"
            const val APPLY_ALL_EXECUTED = "ia_apply_all_executed"
            const val CONFLICT_RESOLVED = "ia_conflict_resolved"
            const val QUANTITY_SET_MANUALLY = "ia_quantity_set_manually"
            const val FILTER_CHANGED = "ia_filter_changed"
            const val HISTORY_VIEWED = "ia_history_viewed"
            const val QUANT_INFO_VIEWED = "ia_quant_info_viewed"
            const val SETTING_CHANGED_IN_SESSION = "ia_setting_changed_in_session"
            /**
             * Sent by complete and by recoverAbandonedSession; end_event tells a finished session
             * from an abandoned one.
             */
            const val SESSION_COMPLETED = "ia_session_completed"
        }
        // endregion

        // region Payload keys — wire value of every key serialised by
        // IaSessionTracker.
        object PayloadKeys {
            // region Base event context — every analytics event fired by
            // the tracker carries these two keys via baseContext().
            /** UUID of the IA session. Stitches all events of one session together. */
            const val SESSION_ID = "session_id"
            /** Effective settings of the session. */
            const val SETTINGS = "settings"
            // endregion

            // region ia_session_started
            const val PRE_FILTER = "pre_filter"
            const val ENTRY_POINT = "entry_point"
            /**
             * Also sent in ia_session_completed, where overrides made during the session are taken
             * into account.
             */
            const val SETTINGS_AT_DEFAULT = "settings_at_default"
            /**
             * Also sent in the summary; it is false once any filter change was recorded.
             */
            const val FILTERS_AT_DEFAULT = "filters_at_default"
            // endregion

            // region ia_quant_focused
            const val QUANT_SIGNATURE = "quant_signature"
            const val FOCUS_METHOD = "focus_method"
            /**
             * Shared by ia_quant_focused and ia_quant_applied, both carrying the quant's
             * theoreticalQty.
             */
            const val ON_HAND_QTY = "on_hand_qty"
            const val CURRENT_COUNTED_QTY = "current_counted_qty"
            // endregion

            // region ia_quant_scanned
            // quant_signature is shared with ia_quant_focused (single key).
            const val PRODUCT_ID = "product_id"
            const val LOCATION_ID = "location_id"
            const val SCAN_TYPE = "scan_type"
            const val GS1 = "gs1"
            const val HIBC = "hibc"
            const val AI_CODES = "ai_codes"
            const val SCAN_INPUT = "scan_input"
            const val SCAN_RESOLUTION = "scan_resolution"
            const val RESULTED_IN_FOCUS_CHANGE = "resulted_in_focus_change"
            /**
             * Null on a session's first scan.
             */
            const val TIME_SINCE_PREVIOUS_SCAN_MS = "time_since_previous_scan_ms"
            /**
             * Null until a scan or action has set lastActionTimeMs.
             */
            const val TIME_SINCE_PREVIOUS_ACTION_MS = "time_since_previous_action_ms"
            // endregion

            // region ia_quant_applied
            const val COUNTED_QTY = "counted_qty"
            const val DIFFERENCE_QTY = "difference_qty"
            const val DIFFERENCE_SIGN = "difference_sign"
            const val WAS_INVENTORY_SET_BEFORE = "was_inventory_set_before"
            const val APPLY_SOURCE = "apply_source"
            // endregion

            // region ia_quant_cleared
            // quant_signature and was_inventory_set_before are already
            // declared above (ia_quant_focused / ia_quant_applied).
            // endregion

            // region ia_apply_all_executed
            const val QUANTS_IN_SCOPE_COUNT = "quants_in_scope_count"
            const val REASON_TEXT_PROVIDED = "reason_text_provided"
            const val HAS_UNSET_QUANTS = "has_unset_quants"
            // endregion

            // region ia_conflict_resolved
            const val RESOLUTION = "resolution"
            // endregion

            // region ia_quantity_set_manually
            const val VALUE_ENTERED = "value_entered"
            const val PREVIOUS_COUNTED_QTY = "previous_counted_qty"
            // endregion

            // region ia_filter_changed
            const val FILTER_TYPE = "filter_type"
            const val NEW_FILTER_VALUE = "new_filter_value"
            const val ITEMS_AFTER_FILTER = "items_after_filter"
            const val FILTER_SNAPSHOT = "filter_snapshot"
            // endregion

            // region ia_setting_changed_in_session
            const val SETTING_NAME = "setting_name"
            const val NEW_VALUE = "new_value"
            // endregion

            // region ia_session_completed
            const val DURATION_MS = "duration_ms"
            const val END_EVENT = "end_event"
            /**
             * The wire value puts "focused" after "quants", unlike the constant's name.
             */
            const val FOCUSED_QUANTS_COUNT = "quants_focused_count"
            const val APPLIED_QUANTS_COUNT = "quants_applied_count"
            const val QUANTS_APPLY_ALL_COUNT = "quants_apply_all_count"
            const val QUANTS_CLEARED_COUNT = "quants_cleared_count"
            const val QUANTS_WITH_MANUAL_INCREMENTS_COUNT = "quants_with_manual_increments_count"
            const val QUANTS_WITH_MANUAL_QUANTITY_INPUT_COUNT = "quants_with_manual_quantity_input_count"
            /**
             * Reads the size of manualPickedFromMatchesQuants from state.
             */
            const val QUANTS_WITH_MANUAL_PICK_COUNT = "quants_with_manual_pick_count"
            const val UNIQUE_PRODUCTS_COUNT = "unique_products_count"
            const val UNIQUE_LOCATIONS_COUNT = "unique_locations_count"
            const val QUANTS_WITH_ANY_SCAN_COUNT = "quants_with_any_scan_count"
            const val QUANTS_WITH_PRODUCT_SCAN_COUNT = "quants_with_product_scan_count"
            const val QUANTS_WITH_LOT_SCAN_COUNT = "quants_with_lot_scan_count"
            const val QUANTS_WITH_PACKAGING_SCAN_COUNT = "quants_with_packaging_scan_count"
            const val QUANTS_WITH_GS1_SCAN_COUNT = "quants_with_gs1_scan_count"
            const val QUANTS_WITH_HIBC_SCAN_COUNT = "quants_with_hibc_scan_count"
            /**
             * Serialised as gs1_ais_seen, the list of AI codes gathered from GS1 scans.
             */
            const val GS1_AI_CODES = "gs1_ais_seen"
            const val SCANS_WITH_NO_MATCH_COUNT = "scans_with_no_match_count"
            const val LOCATION_SCANS_COUNT = "location_scans_count"
            const val FILTERS_CHANGED_COUNT = "filters_changed_count"
            const val HISTORY_VIEWS_COUNT = "history_views_count"
            const val QUANT_INFO_VIEWS_COUNT = "quant_info_views_count"
            const val USED_CAMERA = "used_camera"
            const val USED_EXTERNAL_SCANNER = "used_external_scanner"
            const val QUANT_FOCUS_METHOD = "quant_focus_method"
            const val CONFLICTS_ENCOUNTERED_COUNT = "conflicts_encountered_count"
            /**
             * A map from resolution wireName to how many conflicts were resolved that way.
             */
            const val CONFLICT_RESOLUTIONS = "conflicts_resolutions"
            /**
             * A map from difference-sign wireName to the number of applies with that sign.
             */
            const val APPLY_RESULTS = "apply_results"
            // endregion
        }
        // endregion

        // region Setting names — the IA settings.
        object SettingNames {
            const val FAST_COUNT = "fast_count"
            const val APPLY_ALL_LINES_AUTOMATICALLY = "apply_all_lines_automatically"
            const val HIDE_PRODUCTS_QUANTITY = "hide_products_quantity"
            const val START_COUNT_FROM_ZERO = "start_count_from_zero"
            const val HIDE_APPLY_BUTTON = "hide_apply_button"
        }
        // endregion
    }
}
