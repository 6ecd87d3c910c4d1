/*
 * Contract for writing the fields of an ErpRecord onto the user with the given id.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord

interface UserRepository {
    suspend fun updateUser(userId: ErpId, update: ErpRecord): Try<Boolean>
}
