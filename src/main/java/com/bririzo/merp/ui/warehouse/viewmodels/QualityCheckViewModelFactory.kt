/*
 * Builds the quality check view model for the Android ViewModelProvider. It passes the picking,
 * product and batch ids and the allowChecksWithoutProducts flag straight through. Each create call
 * makes a new repository and shares it among all seven use cases of that one view model, so
 * separate view models never share a repository instance.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.ConfirmMeasureQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.domain.CorrectMeasureQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.domain.GetQualityCheckDataUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateInstructionsQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateMeasureQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidatePassFailQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidatePictureQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepository
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepositoryImpl

/**
 * Holds the arguments the provider cannot supply itself. batchId may be null, and both id lists
 * are handed on as given.
 */
class QualityCheckViewModelFactory(
    private val pickingIds: List<ErpId>,
    private val productIds: List<ErpId>,
    private val batchId: ErpId?,
    private val allowChecksWithoutProducts: Boolean
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds a QualityCheckViewModel, returned through an unchecked
     * cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Typed as the interface so the use cases depend on QualityChecksRepository, with
        // QualityChecksRepositoryImpl chosen only at this point.
        val qualityChecksRepository: QualityChecksRepository = QualityChecksRepositoryImpl()
        val getQualityCheckDataUseCase = GetQualityCheckDataUseCase(qualityChecksRepository)
        val validatePassFailQualityCheckUseCase =
            ValidatePassFailQualityCheckUseCase(qualityChecksRepository)
        val validatePictureQualityCheckUseCase =
            ValidatePictureQualityCheckUseCase(qualityChecksRepository)
        val validateInstructionsQualityCheckUseCase =
            ValidateInstructionsQualityCheckUseCase(qualityChecksRepository)
        val validateMeasureQualityCheckUseCase =
            ValidateMeasureQualityCheckUseCase(qualityChecksRepository)
        val confirmMeasureQualityCheckUseCase =
            ConfirmMeasureQualityCheckUseCase(qualityChecksRepository)
        val correctMeasureQualityCheckUseCase =
            CorrectMeasureQualityCheckUseCase(qualityChecksRepository)

        return QualityCheckViewModel(
            pickingIds = pickingIds,
            productIds = productIds,
            batchId = batchId,
            allowChecksWithoutProducts = allowChecksWithoutProducts,
            getQualityCheckDataUseCase = getQualityCheckDataUseCase,
            validatePassFailQualityCheckUseCase = validatePassFailQualityCheckUseCase,
            validatePictureQualityCheckUseCase = validatePictureQualityCheckUseCase,
            validateInstructionsQualityCheckUseCase = validateInstructionsQualityCheckUseCase,
            validateMeasureQualityCheckUseCase = validateMeasureQualityCheckUseCase,
            confirmMeasureQualityCheckUseCase = confirmMeasureQualityCheckUseCase,
            correctMeasureQualityCheckUseCase = correctMeasureQualityCheckUseCase
        ) as T
    }
}
