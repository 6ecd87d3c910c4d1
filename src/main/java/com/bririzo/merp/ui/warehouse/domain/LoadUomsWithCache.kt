package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure

// Loads the given units of measure and appends the already cached ones to the result.
internal suspend fun GetPickingWaveOperationItemsUseCase.loadUomsWithCache(
    uomIds: Set<ErpId>,
    cachedUoms: Map<ErpId, UnitOfMeasure>
) = infoRepository.getUoms(uomIds.toList()).map { it + cachedUoms.values }
