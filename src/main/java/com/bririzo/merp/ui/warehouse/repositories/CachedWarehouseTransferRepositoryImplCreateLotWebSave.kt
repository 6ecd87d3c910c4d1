/*
 * Reduces the awaited record list to a single lot id: the first record whose id is not null.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.Deferred

/**
 * For records with ids [null, 7], the result is Success(7); an empty list, or one where every id
 * is null, gives an empty Try.Error.
 */
internal suspend fun createLotIdResult(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<ErpId> =
    when (val result = recordsAsync.await()) {
        is Try.Success -> result.value.firstNotNullOfOrNull { it.id }
            ?.let { Try.Success(it) }
            ?: Try.Error()
        is Try.Error -> result
    }
