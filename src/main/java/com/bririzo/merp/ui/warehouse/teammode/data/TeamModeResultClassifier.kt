package com.bririzo.merp.ui.warehouse.teammode.data

import com.google.gson.JsonObject
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.util.Logger

/**
 * Pure classification of a transported [TeamModeRpcOutcome] into the two domain result
 * hierarchies that share one wire vocabulary:
 *
 *  - [SplitResult] for the split RPC (granted / business-result / auth / network);
 *  - [TeamModeOpResult]`<T>` for the generic ops (success / business-result / auth / network).
 *
 * The payload is `{success, error?, …payload}` with the business code carried in
 * `error`/`result`/`outcome`. Both call paths map those codes to distinct typed results, never a
 * thrown exception.
 */
object TeamModeResultClassifier {

    // HTTP statuses treated as authentication failure.
    private const val HTTP_UNAUTHORIZED = 401
    /**
     * 403 is grouped with 401, so a forbidden response goes to auth recovery rather than surfacing
     * as a network error.
     */
    private const val HTTP_FORBIDDEN = 403

    // Payload keys + codes. The code is read failure-first on `success == false`, taken from
    // `error` → `result` → `outcome`.
    private const val KEY_SUCCESS = "success"
    private const val KEY_ERROR = "error"
    private const val KEY_RESULT = "result"
    private const val KEY_OUTCOME = "outcome"
    private const val KEY_NEW_LINE_ID = "new_line_id"
    private const val KEY_REPLAYED = "replayed"

    private const val CODE_GRANTED = "granted"
    private const val CODE_BUSINESS_REJECTED = "business_rejected"
    private const val CODE_SESSION_NOT_ACTIVE = "session_not_active"
    private const val CODE_NOT_PARTICIPANT = "not_participant"
    private const val CODE_NOT_INITIATOR = "not_initiator"
    private const val CODE_SESSION_EXISTS = "session_exists"
    private const val CODE_INTEGRITY_ERROR = "integrity_error"
    private const val CODE_STOCK_OPERATION_CLOSED = "stock_operation_closed"

    // Server exception `name` substrings that mean the session/credential is gone → route to auth recovery.
    private const val NAME_SESSION_EXPIRED = "SessionExpired"
    private const val NAME_ACCESS_DENIED = "AccessDenied"

    /** Classifies the outcome of the split RPC into the split result hierarchy. */
    fun classifySplit(outcome: TeamModeRpcOutcome): SplitResult = when (outcome) {
        is TeamModeRpcOutcome.Result -> classifySplitBody(outcome)
        is TeamModeRpcOutcome.ServerError -> if (outcome.isAuthFailure()) SplitResult.AuthError
        else {
            Logger.w("mERP", "Team Mode split: unexpected server exception '${outcome.name}'")
            SplitResult.NetworkError(outcome.toException())
        }
        is TeamModeRpcOutcome.HttpError -> if (outcome.isAuthStatus()) SplitResult.AuthError
        else SplitResult.NetworkError(outcome.toException())
        is TeamModeRpcOutcome.TransportError -> SplitResult.NetworkError(outcome.cause)
        // A missing server URL surfaces as a network error, not as a distinct result.
        TeamModeRpcOutcome.NoServer -> SplitResult.NetworkError(noServerException())
    }

    /**
     * Classifies the outcome of a generic RPC into the op result hierarchy, delegating the concrete
     * `Result` payload shape to [parse] (`null` = malformed). Every non-`Result` wire case maps onto
     * the shared [TeamModeOpResult] cases as in [classifySplit].
     */
    fun <T : Any> classifyOp(
        outcome: TeamModeRpcOutcome,
        parse: (JsonObject) -> T?,
    ): TeamModeOpResult<T> = when (outcome) {
        is TeamModeRpcOutcome.Result -> classifyOpBody(outcome, parse)
        is TeamModeRpcOutcome.ServerError -> if (outcome.isAuthFailure()) TeamModeOpResult.AuthError
        else TeamModeOpResult.NetworkError(outcome.toException())
        is TeamModeRpcOutcome.HttpError -> if (outcome.isAuthStatus()) TeamModeOpResult.AuthError
        else TeamModeOpResult.NetworkError(outcome.toException())
        is TeamModeRpcOutcome.TransportError -> TeamModeOpResult.NetworkError(outcome.cause)
        TeamModeRpcOutcome.NoServer -> TeamModeOpResult.NetworkError(noServerException())
    }

    private fun <T : Any> classifyOpBody(
        outcome: TeamModeRpcOutcome.Result,
        parse: (JsonObject) -> T?,
    ): TeamModeOpResult<T> {
        // An array, primitive or JSON null body becomes a malformed-response failure, not a crash.
        val body = outcome.body.asJsonObjectOrNull()
            ?: return TeamModeOpResult.NetworkError(malformedException("op result is not an object"))

        // Any string `result` or `outcome` makes the body a code, so [parse] only sees payloads
        // without one. `granted` and `integrity_error` are not op codes here and land in the
        // unknown branch.
        return when (val code = body.businessCode()) {
            CODE_NOT_PARTICIPANT -> TeamModeOpResult.NotParticipant
            CODE_NOT_INITIATOR -> TeamModeOpResult.NotInitiator
            CODE_BUSINESS_REJECTED -> TeamModeOpResult.BusinessRejected
            CODE_SESSION_NOT_ACTIVE -> TeamModeOpResult.SessionNotActive
            CODE_SESSION_EXISTS -> TeamModeOpResult.SessionExists
            CODE_STOCK_OPERATION_CLOSED -> TeamModeOpResult.StockOperationClosed
            // No business code: the payload itself is the result.
            null -> parse(body)?.let { TeamModeOpResult.Success(it) }
                ?: TeamModeOpResult.NetworkError(malformedException("op result body is malformed"))
            // An unrecognized code stays a typed failure, never a success or a crash.
            else -> {
                // Logged because the caller only receives a generic network error carrying the
                // code.
                Logger.w("mERP", "Team Mode op: unknown result code '$code'")
                TeamModeOpResult.NetworkError(malformedException("unknown op result code '$code'"))
            }
        }
    }

    private fun classifySplitBody(outcome: TeamModeRpcOutcome.Result): SplitResult {
        val body = outcome.body.asJsonObjectOrNull()
            ?: return SplitResult.NetworkError(malformedException("split result is not an object"))

        // Unlike the op path, a missing code is not a success here. `not_initiator` and
        // `session_exists` also fall to the unknown branch.
        return when (val code = body.businessCode()) {
            CODE_NOT_PARTICIPANT -> SplitResult.NotParticipant
            CODE_BUSINESS_REJECTED -> SplitResult.BusinessRejected
            CODE_SESSION_NOT_ACTIVE -> SplitResult.SessionNotActive
            // Granted → carry the server-created new_line_id.
            CODE_GRANTED -> {
                val newLineId = body.longOrNull(KEY_NEW_LINE_ID)
                    // A "granted" payload without a line id is treated as malformed.
                    ?: return SplitResult.NetworkError(malformedException("granted without new_line_id"))
                // An absent `replayed` reads as false.
                SplitResult.Granted(newLineId = newLineId, replayed = body.booleanOrNull(KEY_REPLAYED) ?: false)
            }
            CODE_INTEGRITY_ERROR -> SplitResult.IntegrityError
            CODE_STOCK_OPERATION_CLOSED -> SplitResult.StockOperationClosed
            // A missing or unrecognized code is a typed failure, never a success or a crash.
            else -> {
                Logger.w("mERP", "Team Mode split: unknown result code '$code'")
                SplitResult.NetworkError(malformedException("unknown split result code '$code'"))
            }
        }
    }

    /**
     * The business code carried by the payload: an explicit `"success": false` makes the code its
     * `error`, else `result`, else `outcome`; otherwise the code is `result`, else `outcome`.
     */
    private fun JsonObject.businessCode(): String? {
        // Only an explicit false consults `error`, and a missing `success` is read like true. For
        // example, {success:false, error:"not_participant", result:"granted"} gives
        // not_participant, while {success:true, error:"x", result:"granted"} gives granted.
        if (booleanOrNull(KEY_SUCCESS) == false) {
            return stringOrNull(KEY_ERROR) ?: stringOrNull(KEY_RESULT) ?: stringOrNull(KEY_OUTCOME)
        }
        return stringOrNull(KEY_RESULT) ?: stringOrNull(KEY_OUTCOME)
    }

    private fun TeamModeRpcOutcome.ServerError.isAuthFailure(): Boolean {
        // A server error without a name is never treated as auth. Matching is by substring, so a
        // qualified name containing either marker counts.
        val name = name ?: return false
        return name.contains(NAME_SESSION_EXPIRED) || name.contains(NAME_ACCESS_DENIED)
    }

    /**
     * A null name leaves the message ending right after the colon.
     */
    private fun TeamModeRpcOutcome.ServerError.toException() =
        TeamModeRpcException("Team Mode RPC server error: ${name ?: ""}")

    private fun TeamModeRpcOutcome.HttpError.isAuthStatus(): Boolean =
        code == HTTP_UNAUTHORIZED || code == HTTP_FORBIDDEN

    private fun TeamModeRpcOutcome.HttpError.toException() =
        TeamModeRpcException("Team Mode RPC HTTP $code")

    private fun malformedException(details: String) = TeamModeRpcException("Team Mode RPC malformed response: $details")

    private fun noServerException() = TeamModeRpcException("Server URL is not configured")
}
