/*
 * Declares the suspend contract for return pickings: building StockReturnPicking data from record
 * values, and creating returns of a given ReturnType. Each result is wrapped in Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.domain.ReturnTransferData
import com.bririzo.merp.ui.warehouse.framents.ReturnType
import com.bririzo.merp.ui.warehouse.model.StockReturnPicking

interface ReturnRepository {

  /**
   * Takes the version as a plain flag.
   */
  suspend fun getStockReturnPickingData(
    values: ErpRecord,
    isV18AndHigher: Boolean
  ) : Try<StockReturnPicking>

  /**
   * Unlike getStockReturnPickingData, receives the whole OdooVersionProvider instead of a flag.
   */
  suspend fun createReturns(
    returnType: ReturnType,
    record: ErpRecord,
    versionProvider: OdooVersionProvider
  ) : Try<ReturnTransferData>
}
