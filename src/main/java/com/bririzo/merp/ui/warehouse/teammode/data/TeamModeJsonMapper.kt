/*
 * Converts the team-mode server JSON into domain objects and builds one outgoing request body.
 * Start and join REST bodies go through parseStartResponse and parseJoinResponse, which both end
 * in buildSnapshot. buildSnapshot maps participant rows one by one and reads lines through
 * toLines, which also parses each line's contributions and move lines. Bus envelopes are
 * dispatched on their type string in toEvent, where small helpers pull the required id pairs and
 * any null result is logged before it is returned. Split requests go the other way through toJson,
 * and the object holds no mutable state, so calls may come in any order.
 */
package com.bririzo.merp.ui.warehouse.teammode.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.bririzo.merp.ui.warehouse.teammode.domain.BusEnvelope
import com.bririzo.merp.ui.warehouse.teammode.domain.model.LineContribution
import com.bririzo.merp.ui.warehouse.teammode.domain.model.LineMoveLine
import com.bririzo.merp.ui.warehouse.teammode.domain.model.Participant
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitPayload
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeCancelReason
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeEvent
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeLine
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeRole
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSessionStatus
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSnapshot
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeTarget
import com.bririzo.merp.util.Logger

/**
 * Glue that turns raw Odoo JSON payloads (REST responses + bus envelopes)
 * into the domain types in [com.bririzo.merp.ui.warehouse.teammode.domain.model].
 *
 * Lenient by design: a single malformed participant or line is skipped, not
 * fatal.
 */
object TeamModeJsonMapper {

    // ===== REST response parsing =====

    /**
     * Parse the body of a successful session-start response.
     *
     * Expected wire keys: `session_id` (int), `channel` (string), and
     * `initial_state` (object with `state`, `participants`, `lines`,
     * `as_of_notification_id`). Returns null on a missing or malformed
     * `session_id` / `channel` / `initial_state`.
     *
     * @param target the picking the session was started against
     * @param mode the session mode the initiator picked
     * @param ownDeviceId this device's id, used to derive the initiator's role
     */
    fun parseStartResponse(
        body: JsonObject,
        target: TeamModeTarget,
        mode: SessionMode,
        ownDeviceId: String,
    ): TeamModeSession? {
        // The three required pieces are checked in order and each short-circuits to null, so a
        // session is built only when session_id, channel and an object-valued initial_state are
        // all present.
        val sessionId = body.longOrNull(KEY_SESSION_ID) ?: return null
        val channel = body.stringOrNull(KEY_CHANNEL) ?: return null
        val initialState = body.get(KEY_INITIAL_STATE)?.asJsonObjectOrNull() ?: return null
        // parseSnapshot returns null when initial_state has no participants array, so a start
        // response without participants fails as a whole.
        val snapshot = parseSnapshot(initialState) ?: return null
        val session =
            TeamModeSession(
                sessionId = sessionId,
                mode = mode,
                role = TeamModeRole.PARTICIPANT, // placeholder; corrected below
                target = target,
                state = snapshot.status,
                channel = channel,
                participants = snapshot.participants,
                lines = snapshot.lines,
            )
        // roleFor runs on the freshly built session with this device's id, and copy replaces only
        // the role, so every other field keeps its parsed value.
        return session.copy(role = session.roleFor(ownDeviceId))
    }

    /**
     * Parse the body of a successful join response: `current_state`
     * (object) and `participants` (array) at the body root. Returns null on
     * a malformed / missing `current_state` or `participants`.
     */
    fun parseJoinResponse(body: JsonObject): TeamModeSnapshot? {
        // Here state and participants are siblings at the body root, so state, lines and
        // as_of_notification_id are read from current_state while participants come from the root
        // array.
        val state = body.get(KEY_CURRENT_STATE)?.asJsonObjectOrNull() ?: return null
        val participants = body.get(KEY_PARTICIPANTS)?.asJsonArrayOrNull() ?: return null
        return buildSnapshot(
            stateObj = state,
            participantsArray = participants,
        )
    }

    /**
     * Parse a full state snapshot object (`state`, `participants`,
     * `lines`, `as_of_notification_id`). Null on a malformed / missing
     * `participants` array.
     */
    fun parseSnapshot(body: JsonObject): TeamModeSnapshot? {
        // In a full snapshot, participants live in the same object as state and lines, so the body
        // itself serves as the state object.
        val participants = body.get(KEY_PARTICIPANTS)?.asJsonArrayOrNull() ?: return null
        return buildSnapshot(stateObj = body, participantsArray = participants)
    }

    /**
     * Shared by both snapshot paths; only participants is mandatory, and callers check it. A
     * missing state string reaches fromWire as null, missing or non-array lines give an empty
     * list, and a missing as_of_notification_id stays null. Participant entries that are not
     * objects, or that lack an identity, are dropped individually.
     */
    private fun buildSnapshot(
        stateObj: JsonObject,
        participantsArray: JsonArray,
    ): TeamModeSnapshot =
        TeamModeSnapshot(
            status = TeamModeSessionStatus.fromWire(stateObj.stringOrNull(KEY_STATE)),
            participants =
                participantsArray.mapNotNull { it.asJsonObjectOrNull()?.toParticipantOrNull() },
            lines = stateObj.get(KEY_LINES).toLines(),
            asOfNotificationId = stateObj.longOrNull(KEY_AS_OF_NOTIFICATION_ID),
        )

    // ===== Bus event parsing =====

    /**
     * Map a bus [BusEnvelope] to a [TeamModeEvent], dispatching on
     * [BusEnvelope.type]. An unrecognised `type` maps to [TeamModeEvent.Unknown].
     *
     * Returns null (and logs) when a KNOWN type's payload is missing required
     * fields.
     */
    fun toEvent(envelope: BusEnvelope): TeamModeEvent? {
        // p is the envelope's payload object, and every branch below reads from it.
        val p = envelope.payload
        val event: TeamModeEvent? =
            when (envelope.type) {
                // participant_joined reuses the snapshot row parser, so a payload without user_id
                // or device_id becomes null and is logged as malformed.
                TYPE_PARTICIPANT_JOINED -> p.toParticipantOrNull()?.let(TeamModeEvent::ParticipantJoined)
                TYPE_PARTICIPANT_LEFT ->
                    p.userAndDevice { userId, deviceId -> TeamModeEvent.ParticipantLeft(userId, deviceId) }

                // Both line-lock events need only move_id and user_id; device_id is not read for
                // them.
                TYPE_LINE_IN_PROGRESS -> p.moveAndUser { moveId, userId -> TeamModeEvent.LineInProgress(moveId, userId) }
                TYPE_LINE_RELEASED -> p.moveAndUser { moveId, userId -> TeamModeEvent.LineReleased(moveId, userId) }
                // The let starts from move_line_id, and each later return@let null aborts the
                // whole event. For example, a payload with both ids present but no quantity yields
                // null rather than a partial QtyUpdated.
                TYPE_QTY_UPDATED ->
                    p.longOrNull(KEY_MOVE_LINE_ID)?.let { moveLineId ->
                        TeamModeEvent.QtyUpdated(
                            moveLineId = moveLineId,
                            moveId = p.longOrNull(KEY_MOVE_ID) ?: return@let null,
                            userId = p.longOrNull(KEY_USER_ID) ?: return@let null,
                            deviceId = p.stringOrNull(KEY_DEVICE_ID) ?: return@let null,
                            quantity = p.doubleOrNull(KEY_QUANTITY) ?: return@let null,
                        )
                    }

                // Same pattern: move_id, new_line_id, user_id, device_id, qty and remaining must
                // all parse, or the event is null. Note that this event reads qty, not quantity.
                TYPE_LINE_SPLIT_COMMITTED ->
                    p.longOrNull(KEY_MOVE_ID)?.let { moveId ->
                        TeamModeEvent.LineSplitCommitted(
                            moveId = moveId,
                            newLineId = p.longOrNull(KEY_NEW_LINE_ID) ?: return@let null,
                            userId = p.longOrNull(KEY_USER_ID) ?: return@let null,
                            deviceId = p.stringOrNull(KEY_DEVICE_ID) ?: return@let null,
                            qty = p.doubleOrNull(KEY_QTY) ?: return@let null,
                            remaining = p.doubleOrNull(KEY_REMAINING) ?: return@let null,
                        )
                    }

                // This branch never yields null; backorder_id is optional and stays null when
                // absent.
                TYPE_SESSION_COMPLETED ->
                    TeamModeEvent.SessionCompleted(
                        backorderId = p.longOrNull(KEY_BACKORDER_ID),
                    )

                // Also never null: a missing reason string is passed to fromWire as null.
                TYPE_SESSION_CANCELLED ->
                    TeamModeEvent.SessionCancelled(
                        reason = TeamModeCancelReason.fromWire(p.stringOrNull(KEY_REASON)),
                    )

                else -> TeamModeEvent.Unknown(envelope.type)
            }
        // Unrecognised types map to Unknown rather than null, so this warning fires only for
        // dropped payloads of known types.
        if (event == null) {
            // A known type whose payload lacks required fields is dropped.
            Logger.w("mERP", "Team Mode bus: malformed '${envelope.type}' payload, skipping")
        }
        return event
    }

    // ===== Request body building =====

    /**
     * Serialise a [SplitPayload] into a request body. `null` fields serialise
     * AS JSON `null` (not omitted). [SplitPayload.quantity] is always present.
     */
    fun toJson(payload: SplitPayload): JsonObject =
        JsonObject().apply {
            addProperty(KEY_QUANTITY, payload.quantity)
            // Each optional field is wrapped in a JsonPrimitive only when it is non-null, and
            // addNullable writes JsonNull for the rest. As a result, the body always carries all
            // nine keys, for example "lot_id": null when payload.lotId is absent.
            addNullable(KEY_LOT_ID, payload.lotId?.let(::JsonPrimitive))
            addNullable(KEY_LOT_NAME, payload.lotName?.let(::JsonPrimitive))
            addNullable(KEY_EXPIRATION_DATE, payload.expirationDate?.let(::JsonPrimitive))
            addNullable(KEY_RESULT_PACKAGE_ID, payload.resultPackageId?.let(::JsonPrimitive))
            addNullable(KEY_OWNER_ID, payload.ownerId?.let(::JsonPrimitive))
            addNullable(KEY_LOCATION_ID, payload.locationId?.let(::JsonPrimitive))
            addNullable(KEY_LOCATION_DEST_ID, payload.locationDestId?.let(::JsonPrimitive))
            addNullable(KEY_PACKAGE_ID, payload.packageId?.let(::JsonPrimitive))
        }

    // ===== Model / array builders =====

    private fun JsonObject.toParticipantOrNull(): Participant? {
        // user_id and device_id are identities — without either, the row is skipped.
        val userId = longOrNull(KEY_USER_ID) ?: return null
        // After both identities parse, user_name falls back to an empty string, is_initiator to
        // false, and device_label may stay null.
        val deviceId = stringOrNull(KEY_DEVICE_ID) ?: return null
        return Participant(
            userId = userId,
            userName = stringOrNull(KEY_USER_NAME).orEmpty(),
            deviceId = deviceId,
            deviceLabel = stringOrNull(KEY_DEVICE_LABEL),
            isInitiator = booleanOrNull(KEY_IS_INITIATOR) ?: false,
        )
    }

    /**
     * Yields an empty list when the element is absent, JSON null or not an array. Non-object
     * entries and objects without move_id are dropped; return@mapNotNull skips only that element,
     * not the whole list. The nested contributions and move_lines arrays are parsed with the same
     * per-row leniency and become empty lists when missing.
     */
    private fun JsonElement?.toLines(): List<TeamModeLine> =
        this?.asJsonArrayOrNull()?.mapNotNull { element ->
            element.asJsonObjectOrNull()?.let { line ->
                // move_id is required; a line without it is skipped.
                (line.longOrNull(KEY_MOVE_ID) ?: return@mapNotNull null).let { moveId ->
                    TeamModeLine(
                        moveId = moveId,
                        // The remaining fields fall back to 0 / empty when missing.
                        productId = line.longOrNull(KEY_PRODUCT_ID) ?: 0L,
                        productName = line.stringOrNull(KEY_PRODUCT_NAME),
                        demand = line.doubleOrNull(KEY_DEMAND) ?: 0.0,
                        done = line.doubleOrNull(KEY_DONE) ?: 0.0,
                        contributions =
                            line.get(KEY_CONTRIBUTIONS)
                                ?.asJsonArrayOrNull()
                                ?.mapNotNull { it.asJsonObjectOrNull()?.toContributionOrNull() }
                                ?.toList()
                                ?: emptyList(),
                        moveLines =
                            line.get(KEY_MOVE_LINES)
                                ?.asJsonArrayOrNull()
                                ?.mapNotNull { it.asJsonObjectOrNull()?.toLineMoveLineOrNull() }
                                ?.toList()
                                ?: emptyList(),
                    )
                }
            }
        }?.toList()
            ?: emptyList()

    /**
     * A move line needs move_line_id, user_id and device_id; only qty has a default, which is 0.0.
     */
    private fun JsonObject.toLineMoveLineOrNull(): LineMoveLine? {
        val moveLineId = longOrNull(KEY_MOVE_LINE_ID) ?: return null
        val userId = longOrNull(KEY_USER_ID) ?: return null
        val deviceId = stringOrNull(KEY_DEVICE_ID) ?: return null
        return LineMoveLine(
            moveLineId = moveLineId,
            userId = userId,
            deviceId = deviceId,
            qty = doubleOrNull(KEY_QTY) ?: 0.0,
        )
    }

    /**
     * Same identity rule as participant rows, plus qty defaulting to 0.0; an entry with user_id
     * but no device_id is skipped.
     */
    private fun JsonObject.toContributionOrNull(): LineContribution? {
        // user_id and device_id are identities — without either, the row is skipped.
        val userId = longOrNull(KEY_USER_ID) ?: return null
        val deviceId = stringOrNull(KEY_DEVICE_ID) ?: return null
        return LineContribution(
            userId = userId,
            userName = stringOrNull(KEY_USER_NAME).orEmpty(),
            deviceId = deviceId,
            deviceLabel = stringOrNull(KEY_DEVICE_LABEL),
            qty = doubleOrNull(KEY_QTY) ?: 0.0,
        )
    }

    /**
     * Used for events keyed by user and device. build runs only when both ids parse; otherwise the
     * null propagates up to toEvent's malformed-payload log.
     */
    private fun JsonObject.userAndDevice(build: (Long, String) -> TeamModeEvent): TeamModeEvent? {
        val userId = longOrNull(KEY_USER_ID) ?: return null
        val deviceId = stringOrNull(KEY_DEVICE_ID) ?: return null
        return build(userId, deviceId)
    }

    /**
     * build receives (moveId, userId) in that order, which matches the argument order of the
     * LineInProgress and LineReleased constructors at the call sites.
     */
    private fun JsonObject.moveAndUser(build: (Long, Long) -> TeamModeEvent): TeamModeEvent? {
        val moveId = longOrNull(KEY_MOVE_ID) ?: return null
        val userId = longOrNull(KEY_USER_ID) ?: return null
        return build(moveId, userId)
    }

    /**
     * Substitutes JsonNull.INSTANCE, so an absent value still appears as an explicit null key
     * instead of being left out.
     */
    private fun JsonObject.addNullable(
        key: String,
        value: JsonElement?,
    ) {
        add(key, value ?: JsonNull.INSTANCE)
    }

    /**
     * isJsonArray is checked first because Gson's asJsonArray throws IllegalStateException on
     * non-arrays; primitives and JSON null therefore map to null.
     */
    private fun JsonElement.asJsonArrayOrNull(): JsonArray? = if (isJsonArray) asJsonArray else null

    private const val KEY_SESSION_ID = "session_id"
    private const val KEY_CHANNEL = "channel"
    private const val KEY_INITIAL_STATE = "initial_state"
    /**
     * current_state is read only by parseJoinResponse, and initial_state only by
     * parseStartResponse.
     */
    private const val KEY_CURRENT_STATE = "current_state"
    private const val KEY_PARTICIPANTS = "participants"
    private const val KEY_LINES = "lines"
    private const val KEY_AS_OF_NOTIFICATION_ID = "as_of_notification_id"
    private const val KEY_STATE = "state"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_USER_NAME = "user_name"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_DEVICE_LABEL = "device_label"
    private const val KEY_IS_INITIATOR = "is_initiator"
    private const val KEY_MOVE_ID = "move_id"
    private const val KEY_PRODUCT_ID = "product_id"
    private const val KEY_PRODUCT_NAME = "product_name"
    private const val KEY_DEMAND = "demand"
    private const val KEY_DONE = "done"
    private const val KEY_CONTRIBUTIONS = "contributions"
    private const val KEY_MOVE_LINES = "move_lines"
    private const val KEY_MOVE_LINE_ID = "move_line_id"
    /**
     * qty and quantity are distinct wire keys. qty is read for split events, contributions and
     * move lines, while quantity is read for qty_updated and written by toJson.
     */
    private const val KEY_QTY = "qty"
    private const val KEY_BACKORDER_ID = "backorder_id"
    private const val KEY_REASON = "reason"
    private const val KEY_QUANTITY = "quantity"
    private const val KEY_NEW_LINE_ID = "new_line_id"
    private const val KEY_REMAINING = "remaining"

    // Bus event types.
    private const val TYPE_LINE_IN_PROGRESS = "line_in_progress"
    /**
     * Each constant is compared exactly against BusEnvelope.type in toEvent, so any other string,
     * including a different letter case, becomes Unknown.
     */
    private const val TYPE_LINE_RELEASED = "line_released"
    private const val TYPE_LINE_SPLIT_COMMITTED = "line_split_committed"
    private const val TYPE_PARTICIPANT_JOINED = "participant_joined"
    private const val TYPE_PARTICIPANT_LEFT = "participant_left"
    private const val TYPE_QTY_UPDATED = "qty_updated"
    private const val TYPE_SESSION_CANCELLED = "session_cancelled"
    private const val TYPE_SESSION_COMPLETED = "session_completed"

    // Body keys for the SplitPayload fields.
    private const val KEY_LOT_ID = "lot_id"
    /**
     * These keys are only written by toJson and are never read by this mapper.
     */
    private const val KEY_LOT_NAME = "lot_name"
    private const val KEY_EXPIRATION_DATE = "expiration_date"
    private const val KEY_RESULT_PACKAGE_ID = "result_package_id"
    private const val KEY_OWNER_ID = "owner_id"
    private const val KEY_LOCATION_ID = "location_id"
    private const val KEY_LOCATION_DEST_ID = "location_dest_id"
    private const val KEY_PACKAGE_ID = "package_id"
}
