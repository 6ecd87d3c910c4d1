/*
 * Emits Loading, then a single Success or Error after writing the given string into the current
 * user's ventor_filter_settings field through the user repository. Before writing, it checks that
 * the server's res.users field set has that field and that the session user id converts to an
 * ErpId. If any of these is missing, the result is Error and the repository is not called.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.UserRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateVentorFilterSettingsUseCase(private val userRepository: UserRepository) {

    operator fun invoke(ventorFilterSettings: String): Flow<UiState<Boolean>> {
        return flow {
            emit(UiState.Loading)

            // A null field set skips the whole block, and the elvis at its end turns that into
            // Error.
            val state = FieldsProvider.getInstance().getFieldsSet("res.users")?.let {
                // The server model may not have the field at all
                if (!it.contains("ventor_filter_settings")) {
                    return@let UiState.Error()
                }

                val userId = ErpService.getInstance().session.userId
                    ?: return@let UiState.Error()
                val erpId = ErpId.erpIdWithData(userId)
                    ?: return@let UiState.Error()

                val erpRecord =
                    ErpRecord("ventor_filter_settings", ventorFilterSettings)
                // Success passes on the repository's Boolean result as it is.
                return@let when (val result = userRepository.updateUser(erpId, erpRecord)) {
                    is Try.Success -> UiState.Success(result.value)
                    is Try.Error -> UiState.Error()
                }
            } ?: UiState.Error()

            emit(state)
        }.withTraceUiState("UpdateVentorFilterSettingsUseCase.invoke")
    }
}
