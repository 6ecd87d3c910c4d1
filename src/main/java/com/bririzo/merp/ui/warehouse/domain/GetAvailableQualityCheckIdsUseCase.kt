package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.TestType
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetAvailableQualityCheckIdsUseCase(
    private val qualityChecksRepository: QualityChecksRepository
) {
    /**
     * Each collection runs the whole sequence again. Checks whose id is null are dropped, so the
     * list can be shorter than the number of records returned.
     */
    operator fun invoke(
        pickingId: ErpId,
        productId: ErpId,
    ): Flow<UiState<List<ErpId>>> = flow {
        // Without quality check fields there is nothing to load
        if (FieldsProvider.getInstance().getFields("quality.check").isNullOrEmpty()) {
            emit(UiState.Success(emptyList()))
            return@flow
        }
        emit(UiState.loading)
        // On v14 and higher, INSTRUCTIONS takes the place of TEXT; the other three test types are
        // the same in both lists.
        val convenientTypeList = if (ErpService.getInstance().isV14AndHigher) {
            listOf(
                TestType.MEASURE.value,
                TestType.PICTURE.value,
                TestType.INSTRUCTIONS.value,
                TestType.PASS_FAIL.value,
            )
        } else {
            listOf(
                TestType.MEASURE.value,
                TestType.PICTURE.value,
                TestType.TEXT.value,
                TestType.PASS_FAIL.value,
            )
        }
        // Only the "id" field is requested. A Try.Error becomes the generic UiState.error, so the
        // failure detail is not passed on.
        emit(
            qualityChecksRepository.loadQualityChecks(
                domain = arrayOf(
                    OEDomain.eq("product_id", productId),
                    OEDomain.eq("picking_id", pickingId),
                    OEDomain.eq("quality_state", QualityCheck.QualityState.TODO.value),
                    OEDomain.`in`("test_type", convenientTypeList),
                ),
                fields = setOf("id")
            ).map { qualityChecks ->
                qualityChecks.mapNotNull { qualityCheck -> qualityCheck.id }
            }.let { tryResult ->
                when (tryResult) {
                    is Try.Error -> UiState.error
                    is Try.Success -> UiState.Success(tryResult.value)
                }
            }
        )
    }.withTraceUiState("GetAvailableQualityCheckIdsUseCase.invoke")
}
