/*
 * Declares suspending operations on quality checks and their wizards, each wrapping its outcome in
 * a Try. Quality checks can be loaded by one id, by an id list or by a domain filter, each with a
 * default field set taken from QualityCheck. Measure, pass, fail and redirect operations return a
 * BaseAction, and wizard creation returns an ErpId that the other wizard methods can take as
 * qualityCheckWizardId.
 */
package com.bririzo.merp.ui.warehouse.repositories

import android.graphics.Bitmap
import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.QualityCheckWizard

interface QualityChecksRepository {

    /**
     * Without explicit fields, the default set is built from
     * QualityCheck.fields(QualityCheck.getFields()) on each call.
     */
    suspend fun loadQualityCheck(
        id: ErpId,
        fields: Set<String> = QualityCheck.fields(QualityCheck.getFields())
    ): Try<QualityCheck>

    suspend fun loadQualityChecks(
        ids: List<ErpId>,
        fields: Set<String> = QualityCheck.fields(QualityCheck.getFields())
    ): Try<List<QualityCheck>>

    /**
     * This overload differs from the id-list one only by parameter type: domain is an array of
     * filter arrays.
     */
    suspend fun loadQualityChecks(
        domain: Array<Array<Any>>,
        fields: Set<String> = QualityCheck.fields(QualityCheck.getFields())
    ): Try<List<QualityCheck>>

    /**
     * Wizard variants accept an optional actionContext, null by default, while the plain quality
     * check variants take only an id.
     */
    suspend fun measureQualityCheckWizard(
        qualityCheckWizardId: ErpId, actionContext: Map<String, Any>? = null
    ): Try<BaseAction>

    suspend fun correctMeasureQualityCheckWizard(
        qualityCheckWizardId: ErpId,
        actionContext: Map<String, Any>? = null
    ): Try<BaseAction>

    suspend fun measureQualityCheck(qualityCheckId: ErpId): Try<BaseAction>

    suspend fun correctMeasureQualityCheck(qualityCheckId: ErpId): Try<BaseAction>

    /**
     * Unlike the other loaders, fields has no default, so every caller must list the wizard
     * fields.
     */
    suspend fun loadQualityCheckWizard(
        qualityCheckWizardId: ErpId,
        fields: Set<String>
    ): Try<QualityCheckWizard>

    suspend fun generateNextWindowQualityCheckWizard(
        qualityCheckWizardId: ErpId,
        actionContext: Map<String, Any>? = null
    ): Try<BaseAction>

    /**
     * Returns a wizard rather than an action.
     */
    suspend fun onChangeQualityCheckWizard(
        values: ErpRecord, actionContext: Map<String, Any>? = null
    ): Try<QualityCheckWizard>

    /**
     * The Bitmap is nullable inside Try, so a successful result may hold no picture.
     */
    suspend fun loadQualityCheckPictureBitmap(qualityCheckId: ErpId): Try<Bitmap?>

    suspend fun createQualityCheckWizard(
        record: ErpRecord, actionContext: Map<String, Any>? = null
    ): Try<ErpId>

    suspend fun updateQualityCheck(qualityCheckId: ErpId, record: ErpRecord): Try<ErpId>

    suspend fun passQualityCheckWizard(
        qualityCheckWizardId: ErpId, actionContext: Map<String, Any>? = null
    ): Try<BaseAction>

    suspend fun failQualityCheckWizard(
        qualityCheckWizardId: ErpId, actionContext: Map<String, Any>? = null
    ): Try<BaseAction>

    suspend fun passQualityCheck(qualityCheckId: ErpId): Try<BaseAction>

    suspend fun failQualityCheck(qualityCheckId: ErpId): Try<BaseAction>

    suspend fun redirectAfterFailureQualityCheck(qualityCheckId: ErpId): Try<BaseAction>

    /**
     * These two take a batch or picking id, not a quality check id.
     */
    suspend fun checkQualityBatch(batchId: ErpId): Try<BaseAction>

    suspend fun checkQualityStockPicking(pickingId: ErpId): Try<BaseAction>
}
