/*
 * Builds one update per completed line, setting the destination location and, only on lines still
 * without a result package, the destination package. Package state is fetched from the repository
 * first; a failed fetch yields a failed Try with no updates.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository

suspend fun WarehouseTransferRepository.completeLinesDestinationUpdates(
    completePackOperationIds: List<ErpId>,
    destinationLocationId: ErpId?,
    destinationPackageId: ErpId?,
): Try<List<OE2ManyUpdateOperation>> {
    // Ids of lines that have no result package yet; only these receive the destination package.
    val packOperationsWithoutDestinationPackage = if (destinationPackageId == null || completePackOperationIds.isEmpty()) {
        // With no package or no ids, no query runs and no line gets result_package_id.
        Try.Success(emptySet<Long>())
    } else {
        // Fetched records missing the result_package_id field are skipped, so those lines never
        // get the package.
        getPackOperations(
            domain = listOf(OEDomain.`in`("id", completePackOperationIds)),
            fields = setOf("id", "result_package_id"),
        ).map { operations ->
            operations
                .filter { operation: PackOperation ->
                    operation.contains("result_package_id") &&
                        operation.destinationPackage == null
                }
                .map { operation -> operation.id.longValue() }
                .toHashSet()
        }
    }

    return packOperationsWithoutDestinationPackage.map { operationIdsWithoutDestinationPackage ->
        completePackOperationIds.map { operationId ->
            val values = ErpRecord().apply {
                if (destinationLocationId != null) {
                    put("location_dest_id", destinationLocationId)
                }
                // Example: ids 5 and 7, only 7 unpackaged: 5 gets location_dest_id alone, 7 gets
                // both.
                if (destinationPackageId != null && operationId.longValue() in operationIdsWithoutDestinationPackage) {
                    put("result_package_id", destinationPackageId)
                }
            }

            // One operation per input id, in input order; with both destinations null its record
            // is empty.
            OE2ManyUpdateOperation(operationId, values)
        }
    }
}
