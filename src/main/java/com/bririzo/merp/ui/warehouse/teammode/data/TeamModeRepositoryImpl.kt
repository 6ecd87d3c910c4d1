/*
 * Runs team-mode session operations as remote calls and turns the realtime bus into domain events.
 * Each suspend method builds a positional JSON argument list that includes the device id, sends it
 * through rpc.call, and passes the outcome to TeamModeResultClassifier. start and join parse a
 * response body into a model, while leave, updateQuantity, complete and cancel only check a
 * success flag. requestSplit has its own classifier path. observeEvents never touches rpc and only
 * reads transport envelopes. The providers are invoked on every call, so a changed device label
 * takes effect on the next request.
 */
package com.bririzo.merp.ui.warehouse.teammode.data

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeBusTransport
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SequencedTeamModeEvent
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitPayload
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSnapshot
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeTarget
import com.bririzo.merp.ui.warehouse.teammode.domain.repository.TeamModeRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull

/**
 * The [TeamModeRepository] composition.
 *
 * Each operation performs a single JSON-RPC call, classifies the outcome via
 * [TeamModeResultClassifier] and maps the body with [TeamModeJsonMapper].
 * Realtime is the transport's `Flow`, filtered by channel and translated to
 * domain events plus the bus id.
 */
class TeamModeRepositoryImpl(
    private val rpc: TeamModeRpcClient,
    private val transport: TeamModeBusTransport,
    private val deviceIdProvider: () -> String,
    private val deviceLabelProvider: () -> String?,
) : TeamModeRepository {

    override suspend fun start(
        target: TeamModeTarget,
        mode: SessionMode,
    ): TeamModeOpResult<TeamModeSession> {
        // The id is read once so the request and parseStartResponse's ownDeviceId are guaranteed
        // to be the same value, even if the provider's result changes between calls.
        val deviceId = deviceIdProvider()
        // Arguments are positional: target wire type, target id, mode wire value, device id, then
        // the label or JSON null, so reordering this list changes their meaning for the callee.
        val outcome = rpc.call(
            METHOD_START,
            listOf(
                JsonPrimitive(target.wireType),
                JsonPrimitive(target.id),
                JsonPrimitive(mode.wireValue),
                JsonPrimitive(deviceId),
                deviceLabelElement(),
            ),
        )
        // target and mode come from the caller's request rather than the body, so the parser only
        // has to read the server-assigned parts.
        return TeamModeResultClassifier.classifyOp(outcome) { body ->
            TeamModeJsonMapper.parseStartResponse(
                body = body,
                target = target,
                mode = mode,
                ownDeviceId = deviceId,
            )
        }
    }

    override suspend fun join(sessionId: Long): TeamModeOpResult<TeamModeSnapshot> {
        // The device id is read fresh from the provider here, unlike start, because nothing after
        // the call needs it.
        val outcome = rpc.call(
            METHOD_JOIN,
            listOf(
                JsonPrimitive(sessionId),
                JsonPrimitive(deviceIdProvider()),
                deviceLabelElement(),
            ),
        )
        return TeamModeResultClassifier.classifyOp(outcome, TeamModeJsonMapper::parseJoinResponse)
    }

    /**
     * Produces a Unit success only when the response body carries success set to true.
     */
    override suspend fun leave(sessionId: Long): TeamModeOpResult<Unit> =
        successOp(
            rpc.call(
                METHOD_LEAVE,
                listOf(JsonPrimitive(sessionId), JsonPrimitive(deviceIdProvider())),
            ),
        )

    override suspend fun requestSplit(
        sessionId: Long,
        moveId: Long,
        payload: SplitPayload,
        requestUid: String,
    ): SplitResult {
        // The payload is serialized with TeamModeJsonMapper.toJson, and requestUid is forwarded
        // unchanged alongside the device id.
        val outcome = rpc.call(
            METHOD_REQUEST_SPLIT,
            listOf(
                JsonPrimitive(sessionId),
                JsonPrimitive(moveId),
                TeamModeJsonMapper.toJson(payload),
                JsonPrimitive(requestUid),
                JsonPrimitive(deviceIdProvider()),
            ),
        )
        // Splits bypass successOp and classifyOp and return SplitResult from classifySplit.
        return TeamModeResultClassifier.classifySplit(outcome)
    }

    /**
     * quantity is sent as a JSON number, so 2.5 goes over the wire as 2.5.
     */
    override suspend fun updateQuantity(
        sessionId: Long,
        moveLineId: Long,
        quantity: Double,
    ): TeamModeOpResult<Unit> =
        successOp(
            rpc.call(
                METHOD_UPDATE_QUANTITY,
                listOf(
                    JsonPrimitive(sessionId),
                    JsonPrimitive(moveLineId),
                    JsonPrimitive(quantity),
                    JsonPrimitive(deviceIdProvider()),
                ),
            ),
        )

    override suspend fun complete(sessionId: Long): TeamModeOpResult<Unit> =
        successOp(
            rpc.call(
                METHOD_COMPLETE,
                listOf(JsonPrimitive(sessionId), JsonPrimitive(deviceIdProvider())),
            ),
        )

    override suspend fun cancel(sessionId: Long): TeamModeOpResult<Unit> =
        successOp(
            rpc.call(
                METHOD_CANCEL,
                listOf(JsonPrimitive(sessionId), JsonPrimitive(deviceIdProvider())),
            ),
        )

    /**
     * Only envelopes whose channel exactly equals the argument pass. Envelopes that toEvent cannot
     * map (null) are dropped silently rather than ending the flow.
     */
    override fun observeEvents(channel: String): Flow<SequencedTeamModeEvent> =
        transport.envelopes
            .filter { it.channel == channel }
            .mapNotNull { envelope ->
                TeamModeJsonMapper.toEvent(envelope)?.let {
                    // The envelope's bus id is kept next to the event so collectors can order or
                    // de-duplicate by it.
                    SequencedTeamModeEvent(id = envelope.id, event = it)
                }
            }

    /**
     * Anything other than a true success flag makes the lambda return null, which leaves the
     * failure result to the classifier.
     */
    private fun successOp(outcome: TeamModeRpcOutcome): TeamModeOpResult<Unit> =
        TeamModeResultClassifier.classifyOp(outcome) { body ->
            if (body.booleanOrNull(KEY_SUCCESS) == true) Unit else null
        }

    /**
     * A null, empty or blank label, such as "  ", becomes JSON null, so the argument slot is
     * always present and later positions stay fixed.
     */
    private fun deviceLabelElement(): JsonElement =
        deviceLabelProvider()?.takeIf { it.isNotBlank() }?.let { JsonPrimitive(it) }
            ?: JsonNull.INSTANCE

    private companion object {
        const val KEY_SUCCESS = "success"
        /**
         * Each METHOD_ value is passed as the method name to rpc.call.
         */
        const val METHOD_START = "start"
        const val METHOD_JOIN = "join"
        const val METHOD_LEAVE = "leave"
        const val METHOD_REQUEST_SPLIT = "request_split"
        const val METHOD_UPDATE_QUANTITY = "update_quantity"
        const val METHOD_COMPLETE = "complete"
        const val METHOD_CANCEL = "cancel"
    }
}
