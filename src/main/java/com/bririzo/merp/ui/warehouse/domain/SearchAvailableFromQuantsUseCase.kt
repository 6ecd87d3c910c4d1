/*
 * Builds the list of locations from which a product can be taken for a transfer, emitted as a flow
 * of UI states. A loading state is emitted first. Stock quants with positive quantity are then
 * fetched while putaway rules are fetched in parallel, but only on V13 servers. Lot expiration
 * dates are copied onto the quants, names are optionally shortened and sorted, and each quant
 * becomes a formatted text line. Putaway rule target locations are then moved or inserted into the
 * list before a single Success or Error state ends the flow.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.calculateAllQty
import com.bririzo.merp.util.calculateAvailableQty
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Keeps no state between calls apart from the repository, so one instance can serve repeated
 * invocations.
 */
class SearchAvailableFromQuantsUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {
    /**
     * A null viewLocationId means no location restriction; isInputZone and isInternalZone only
     * decide where rule locations without stock are placed.
     */
    operator fun invoke(
        pickingId: ErpId,
        productData: ErpRecord,
        companyId: ErpId,
        viewLocationId: ErpId?,
        showShortLocationName: Boolean,
        isInputZone: Boolean,
        isInternalZone: Boolean,
    ) : Flow<UiState<List<AvailableQuantItem>>> = flow {
        // The scope makes the async putaway request a child of the collecting coroutine, so it is
        // cancelled together with the flow.
        coroutineScope {
            emit(
                UiState.Loading(
                    value = R.string.progress_locations_search,
                )
            )
            // The rules request starts before the quants request so both run at once; servers
            // other than V13 get an already-completed empty result, which keeps the later await
            // path the same.
            val requestPutawayRules: Deferred<Try<List<StockPutawayRule>>> = if (
                ErpService.getInstance().isV13
            ) {
                async {
                    getPutawayRules(
                        productId = productData.id,
                        companyId = companyId,
                        viewLocationId = viewLocationId
                    )
                }
            } else CompletableDeferred(Try.Success(emptyList()))
            // Each step runs only if the previous Try succeeded, so the first failure from quants,
            // lots or rules short-circuits the chain; quants with zero or negative quantity are
            // dropped before lots are looked up.
            val storedQuantsRequest = getQuants(
                productId = productData.id,
                companyId = companyId,
                viewLocationId = viewLocationId
            ).map { quants ->
                quants.filter { it.quantity > 0 }
            }.flatMap { quants ->
                val allLots = quants.mapNotNull { it.lot?.key }.distinct()
                // No products with lots, return quants as it is
                if (allLots.isEmpty()) return@flatMap Try.Success(quants)
                // Lots are fetched once per distinct lot key, and each lot's expiration date is
                // written into every quant pointing at it; quants whose lot is not returned keep
                // their current expirationDate.
                warehouseTransferRepository.getLots(
                    ids = allLots,
                    pickingId = pickingId
                ).map { lotList ->
                    lotList.associateWith { lot ->
                        quants.filter { ValueHelper.eq(it.lot, lot.id) }
                    }.forEach { (lot, quants) ->
                        quants.forEach { quant ->
                            quant.expirationDate = lot.getDateValue(StockProductionLot.getLifeExpirationDateField())
                        }
                    }
                    // Returns the same filtered list, now changed in place, so the later steps see
                    // the dates.
                    quants
                }
            }.flatMap { quants ->
                requestPutawayRules.await().map { putawayRules ->
                    putawayRules to quants
                }
            }.map {  (rules, quants) ->
                if (showShortLocationName) cutLocations(rules, quants)
                else rules to quants
            }.map { (rules, quants) ->
                rules to quants.sortedBy { it.location?.value }
            }
            // On success the value is a pair of rules and quants sorted by location name, with
            // null names first; when names are shortened, the sort uses the short name. Any
            // failure in the chain produces only a generic Error.
            storedQuantsRequest
                .onError { emit(UiState.Error()) }
                .onSuccess { (rules, quants) ->
                    if (rules.isEmpty() && quants.isEmpty()) {
                        // This is reached only when both lists are empty; with no quants but some
                        // rules, the result consists only of rule entries.
                        emit(
                            UiState.Error(
                                resId = R.string.no_quants_product,
                                args = listOf(productData.name)
                            )
                        )
                    } else {
                        val availableItems = quants.map { quant ->
                            val locationId = quant.location?.key
                            val ownerId = quant.owner?.key
                            val packageId = quant.`package`?.key

                            // A lot-tracked quant shows its own quantities, while any other quant
                            // shows totals computed over the whole list for its location, owner
                            // and package keys.
                            val (allQty, availableQty) = if (quant.isLotTracking) {
                                quant.quantity to quant.availableQty
                            }else {
                                quants.calculateAllQty(locationId, ownerId, packageId) to
                                        quants.calculateAvailableQty(locationId, ownerId, packageId)
                            }
                            // The total is stored on the quant itself, which travels inside the
                            // emitted item.
                            quant.allQuantForLocation = allQty
                            val quantString = ValueHelper.RecordBuilder(ErpService.getInstance().application).apply {
                                // A quant location gets the putaway wording when any rule's
                                // out-location equals it.
                                if (rules.any { ValueHelper.eq(it.outLocation, quant.location) }) {
                                    append(
                                        R.string.qty_on_hand_available_putaway,
                                        quant.location?.value,
                                        availableQty.toString(),
                                        allQty.toString()
                                    )
                                }else {
                                    append(
                                        R.string.qty_on_hand_available,
                                        quant.location?.value,
                                        availableQty.toString(),
                                        allQty.toString()
                                    )
                                }
                                // The lot number is added only for lot-tracked quants with a
                                // non-empty lot name.
                                quant.lot?.value
                                    ?.takeIf { it.isNotEmpty() && quant.isLotTracking }
                                    ?.let {
                                        append(R.string.format_lot_number, it)
                                    }
                                // The expiration date is shown only on V13 and higher and only
                                // when it is set; V14 and higher use a different label resource.
                                quant
                                    .expirationDate
                                    .takeIf { ErpService.getInstance().isV13AndHigher() }
                                    ?.let {
                                        append(
                                            if (ErpService.getInstance().isV14AndHigher) {
                                                R.string.expiration_date_format
                                            } else R.string.best_before_format_3,
                                            ValueHelper.applyDateTimeTranslation(
                                                ErpService.getInstance().application,
                                                it,
                                                ErpFieldType.DATE_TIME,
                                                ErpService.getInstance()
                                                    .session
                                                    .timeZone,
                                            )
                                        )
                                    }
                                // Package and owner are shown only when their display name is
                                // non-empty.
                                quant
                                    .`package`
                                    .takeIf { !it?.value.isNullOrEmpty() }
                                    ?.let {
                                        setPackage(it)
                                    }
                                quant
                                    .owner
                                    .takeIf {
                                        !it?.value.isNullOrEmpty()
                                    }
                                    ?.let {
                                        setOwner(it)
                                    }
                            }.format()
                            quantString to quant
                        }.map { (quantString, quant) ->
                            AvailableQuantItem(
                                name = quantString,
                                quant = quant,
                            )
                        }.toMutableList()
                        // Out-locations are sorted descending by name and each one is put at index
                        // 0, so the top of the list ends in ascending order; for example, rules
                        // for B and A give B placed first, then A in front of it, which yields A,
                        // B. In other zones new entries are appended at the end in descending
                        // order.
                        rules.mapNotNull { rule -> rule.outLocation }
                            .sortedByDescending { it.value }
                            .forEach { outLocation ->
                                val addedQuants = availableItems.filter {
                                    // Matching here compares keys only, so a shortened name does
                                    // not affect it.
                                    it.quant.location?.key == outLocation.key
                                }
                                if (addedQuants.isEmpty()) {
                                    // A rule location with no stock becomes a placeholder quant
                                    // that carries only location_id, so selecting it still yields
                                    // a location.
                                    val newQuant = StockQuantity().apply {
                                        put("location_id", outLocation)
                                    }
                                    val outLocationName = ErpService.getInstance().application
                                        .getString(R.string.qty_putaway_rule, outLocation.value)
                                    // Putaway rule locations go to the top for input and internal zones
                                    if (isInputZone || isInternalZone) {
                                        availableItems.add(
                                            index = 0,
                                            element = AvailableQuantItem(
                                                name = outLocationName,
                                                quant = newQuant
                                            )
                                        )
                                    }else {
                                        availableItems.add(
                                            AvailableQuantItem(
                                                name = outLocationName,
                                                quant = newQuant
                                            )
                                        )
                                    }
                                }else {
                                    // Existing items for the location move to the top in every
                                    // zone; moving them one by one to index 0 reverses their
                                    // relative order, so items X then Y become Y then X.
                                    addedQuants.forEach { item ->
                                        availableItems.remove(item)
                                        availableItems.add(0, item)
                                    }
                                }
                            }
                        // The list now holds the quant lines in location order with putaway
                        // locations moved or added around them.
                        emit(UiState.Success(
                            data = availableItems
                        ))
                    }
                }
        }
    }.withTraceUiState("SearchAvailableFromQuantsUseCase.invoke")

    /**
     * Shortens the location names of the rules and quants to the part after the last '/'.
     */
    private fun cutLocations(
        rules: List<StockPutawayRule>,
        quants: List<StockQuantity>,
    ): Pair<List<StockPutawayRule>, List<StockQuantity>> {
        // Records are changed in place through put and the same lists are returned; for example,
        // "WH/Stock/Shelf 1" becomes "Shelf 1", and a name without '/' stays whole.
        rules.forEach { rule ->
            rule.outLocation?.let { oldValue ->
                val newValue = ErpIdPair(
                    oldValue.key,
                    oldValue.value.substringAfterLast('/')
                )
                rule.put("location_out_id", newValue)
            }
        }
        quants.forEach { quant ->
            quant.location?.let { oldValue ->
                val newValue = ErpIdPair(
                    oldValue.key,
                    oldValue.value.substringAfterLast('/')
                )
                quant.put("location_id", newValue)
            }
        }
        return rules to quants
    }

    /**
     * Filters by product and company, optionally to locations under the view location, and adds
     * the configured location-type condition.
     */
    private suspend fun getQuants(
        productId: ErpId,
        companyId: ErpId,
        viewLocationId: ErpId?,
    ) = warehouseTransferRepository.getStockQuantity(
        domain = buildList {
            add(OEDomain.eq("product_id", productId))
            add(OEDomain.eq("company_id", companyId))
            if (viewLocationId != null) {
                add(OEDomain.childOf("location_id", viewLocationId))
            }
            add(DefaultWarehouseConfig.getLocationTypeForSearchQuants())
        }
    )

    /**
     * Rules are limited by their location_in_id under the view location, while quants are limited
     * by location_id.
     */
    private suspend fun getPutawayRules(
        productId: ErpId,
        companyId: ErpId,
        viewLocationId: ErpId?,
    ) = warehouseTransferRepository.getStockPutawayRules(
        domain = buildList {
            add(OEDomain.eq("product_id", productId))
            add(OEDomain.eq("company_id", companyId))
            if (viewLocationId != null) {
                add(OEDomain.childOf("location_in_id", viewLocationId))
            }
        }
    )
}
