/*
 * Serializes an OperationTypeSetting to pretty-printed JSON and writes it as the
 * ventor_user_settings field of the logged-in user's res.users record through DataService,
 * returning the update's Try result.
 */
package com.bririzo.merp.ui.warehouse.source

import com.google.gson.GsonBuilder
import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.UpdateModelRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persists the current user's Ventor settings as JSON stored on `res.users`
 * via `updateModelAsync`.
 */
class SettingsRemoteDataSource(private val dataService: DataService) {

    suspend fun updateVentorUserSettings(operationTypeSetting: OperationTypeSetting): Try<Boolean> {
        // If there is no session or user id, or erpIdWithData returns null, this ends early with
        // Try.Error and no request is sent.
        val session = ErpService.getInstance().session ?: return Try.Error()
        val userId = session.userId ?: return Try.Error()
        val erpId = ErpId.erpIdWithData(userId) ?: return Try.Error()

        val gson = GsonBuilder().setPrettyPrinting().create()
        val json = gson.toJson(operationTypeSetting)

        val data = ErpRecord()
        data.put("ventor_user_settings", json)

        val updateRequest = UpdateModelRequest(erpId, "res.users", data)

        // updateModelAsync is called on the caller's context; only the wait for its result runs on
        // Dispatchers.IO.
        val resultAsync = dataService.updateModelAsync(updateRequest)
        return withContext(Dispatchers.IO) {
            resultAsync.await()
        }
    }
}
