/*
 * Declares the data contract behind stock picking details. It loads pickings with their warehouse,
 * packagings, pack operations and package levels, writes changes back, and runs picking actions.
 * Every member except loadOngoingRecordsStockPickingDetailsData is a suspend function returning
 * Try; that one returns a Flow of Try values.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpSpecification
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.Warehouse
import kotlinx.coroutines.flow.Flow

interface StockPickingDetailsRepository {
  suspend fun updateStockNote(pickingId: ErpId, note: String): Try<Boolean>
  /**
   * fields defaults to the set StockPicking derives from its own field list; pass another set to
   * fetch different fields.
   */
  suspend fun loadPicking(
    id: ErpId,
    fields: Set<String> = StockPicking.fields(StockPicking.getFields())
  ): Try<StockPicking>

  suspend fun loadPickings(
    ids: List<ErpId>,
    fields: Set<String> = StockPicking.fields(StockPicking.getFields())
  ): Try<List<StockPicking>>

  /**
   * Selects pickings by a domain, an array of condition arrays, instead of by ids.
   */
  suspend fun loadPickings(
    domain: Array<Array<Any>>,
    fields: Set<String> = StockPicking.fields(StockPicking.getFields())
  ): Try<List<StockPicking>>

  suspend fun loadWarehouse(
    id: ErpId
  ): Try<Warehouse>

  suspend fun loadPackaging(domain: Array<Any>): Try<List<ProductPackaging>>
  suspend fun updateStockPicking(record: ErpRecord, id: ErpId): Try<ErpId>
  /**
   * Returns a StockPicking rather than the ErpId that updateStockPicking gives back.
   */
  suspend fun updateStockPickingAndGetUpdated(record: ErpRecord, id: ErpId): Try<StockPicking>

  /**
   * Not a suspend function; results arrive as the returned Flow is collected, each wrapped in its
   * own Try.
   */
  fun loadOngoingRecordsStockPickingDetailsData(
    pickingId: ErpId,
    isRoutingModuleOptimized: Boolean,
    showEntirePackages: Boolean
  ): Flow<Try<StockPickingItemsData>>

  suspend fun updateStockMove(record: ErpRecord, id: ErpId): Try<Boolean>

  suspend fun updatePackOperation(record: ErpRecord, id: ErpId): Try<Boolean>

  suspend fun unpackPackage(stockPackageLevel: StockPackageLevel): Try<Boolean>

  suspend fun loadStockPickingDetailsData(
    pickingId: ErpId,
    showEntirePackage: Boolean,
    isNewRoutingModule: Boolean
  ): Try<StockPickingItemsData>

  /**
   * The two Boolean flags come in the opposite order to the overload above, so pass them by name
   * to avoid swapping them.
   */
  suspend fun loadStockPickingDetailsData(
      packOperationIds: List<ErpId>,
      pickingId: ErpId,
      isNewRoutingModule: Boolean,
      showEntirePackage: Boolean
  ): Try<StockPickingItemsData>

  suspend fun reloadPackOperations(
      ids: List<ErpId>,
      stockMoves: List<StockMove>,
      pickingId: ErpId,
      isNewRoutingModule: Boolean,
      isMoveEntirePackages: Boolean,
      currentPackOperations: List<PackOperation>,
      currentPackageLevels: List<StockPackageLevel>
  ): Try<StockPickingItemsData>

  suspend fun checkAvailability(pickingId: ErpId): Try<BaseAction>

  /**
   * Runs the action named by the string and returns an ErpId, while checkAvailability, unreserve
   * and validatePicking return a BaseAction.
   */
  suspend fun callPickingAction(pickingId: ErpId, action: String): Try<ErpId>

  suspend fun unreserve(pickingId: ErpId): Try<BaseAction>

  suspend fun validatePicking(pickingId: ErpId): Try<BaseAction>

  suspend fun addLogNote(pickingId: ErpId, note: String): Try<ErpId>

  /**
   * Takes a specification map keyed by String and returns a list of pickings rather than a single
   * one.
   */
  suspend fun webSaveStockPicking(record: ErpRecord, id: ErpId, specification: Map<String, ErpSpecification>): Try<List<StockPicking>>
}
