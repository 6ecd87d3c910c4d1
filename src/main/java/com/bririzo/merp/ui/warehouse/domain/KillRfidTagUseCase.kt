package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.rfid.handler.KillPasswordResolver
import com.bririzo.merp.ui.rfid.handler.RfidHandler
import com.bririzo.merp.ui.rfid.handler.RfidTagAccess

/**
 * Disables (kills) an RFID tag so it can no longer respond to interrogation.
 *
 * The tag is opened with the given access password; the kill password is
 * resolved per tag by [KillPasswordResolver]. Returns
 * [Result.HandlerUnavailable] when no RFID handler is available and
 * [Result.Error] when the kill password cannot be resolved or the kill fails.
 */
class KillRfidTagUseCase(
    private val rfidHandlerProvider: () -> RfidHandler?,
    private val killPasswordResolver: KillPasswordResolver = KillPasswordResolver()
) {
    suspend operator fun invoke(epc: String, accessPassword: Long = 0L): Result {
        val handler = rfidHandlerProvider() ?: return Result.HandlerUnavailable
        // A null from the block, when no kill password resolves, or a null from withTagAccess
        // itself, both become false and so Error.
        val killed = handler.withTagAccess(epc, accessPassword) { access: RfidTagAccess ->
            val password = killPasswordResolver.resolve(access) ?: return@withTagAccess null
            access.kill(password)
        } ?: false
        return if (killed) Result.Success else Result.Error
    }

    /**
     * HandlerUnavailable is only returned when the provider gives no handler, before any tag
     * access is tried.
     */
    sealed interface Result {
        data object Success : Result
        data object HandlerUnavailable : Result
        data object Error : Result
    }
}
