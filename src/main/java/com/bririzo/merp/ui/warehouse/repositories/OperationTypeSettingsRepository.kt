/*
 * Declares a contract for reading the current operation-type setting and saving a new one.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.remote.Try

interface OperationTypeSettingsRepository {

    /**
     * May return null, so callers must handle a missing setting.
     */
    fun getOperationTypeSetting(): OperationTypeSetting?

    fun useLocalUserDeviceSettings(): Boolean

    /**
     * The outcome comes back as a Try.
     */
    suspend fun updateOperationTypeSettings(operationTypeSetting: OperationTypeSetting): Try<OperationTypeSetting>
}
