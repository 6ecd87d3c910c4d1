/*
 * Sends a user update to the remote ERP service by wrapping the id and changed fields in an update
 * request for the "res.users" model. It then suspends until the service's asynchronous result
 * arrives.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.UpdateModelRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserRepositoryImpl : UserRepository {

    /**
     * Built on first use, so no service is created until an update is made.
     */
    private val dataService by lazy { DataService() }

    override suspend fun updateUser(id: ErpId, record: ErpRecord): Try<Boolean> {
        val request = UpdateModelRequest(
            modelId = id,
            model = "res.users",
            record = record
        )
        // The request is started on the caller's context; only the wait for its result runs on the
        // IO dispatcher.
        val asyncResult = dataService.updateModelAsync(request)

        return withContext(Dispatchers.IO) {
            asyncResult.await()
        }
    }

}
