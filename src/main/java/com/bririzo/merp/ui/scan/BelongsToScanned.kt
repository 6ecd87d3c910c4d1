/*
 * Narrows the search profile of a listed model to records whose field points at records found for
 * a scanned target model. resolve returns the profile unchanged unless a non-weight profile of the
 * target model is in the scan. Otherwise it takes the records found for the target, keeps those
 * chosen by targets (by default the first), and adds an "in" clause on their ids to the profile's
 * domain. targetsOf tells which model each listed model depends on.
 */
package com.bririzo.merp.ui.scan

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.model.BarcodeSettings
import com.bririzo.merp.ui.scan.util.ItemSearchTask

/**
 * Restricts profiles of [models] to records whose [field] refers to
 * a found [targetModel] record when a target was scanned.
 */
class BelongsToScanned(
    private val models: Set<String>,
    private val field: String,
    private val targetModel: String,
    private val targets: (List<ErpRecord>) -> List<ErpRecord> = { it.take(1) }
) : ProfileResolver {
    override fun resolve(
        profile: ItemSearchTask.SearchProfile,
        scan: List<ItemSearchTask.SearchProfile>,
        found: List<ItemSearchTask.SearchResult>
    ): ItemSearchTask.SearchProfile? {

        if (profile.modelName !in models) {
            return profile
        }

        if (scan.isEmpty()) {
            return profile
        }

        if (scan.none(::isTarget)) {
            return profile
        }

        // Only the first result for the target model is used.
        val result = found
            .firstOrNull { it.modelName == targetModel }

        val records = result?.records ?: emptyList()

        // ifEmpty makes resolve return null when no target ids remain, for example when the target
        // was scanned but nothing was found, rather than returning an unrestricted profile.
        val ids = targets(records)
            .map(ErpRecord::getId)
            .ifEmpty { return null }

        // Adds, for example, in(field, [7]) after the existing domain clauses. New settings and a
        // new profile are built with the same code, model and fields.
        val domain = profile.scannerSettings.domain +
            listOf(OEDomain.`in`(field, ids))

        val settings = BarcodeSettings(
            field = profile.scannerSettings.field,
            domain = domain.toTypedArray()
        )

        return ItemSearchTask.SearchProfile(
            profile.code,
            profile.modelName,
            profile.mFields,
            settings
        )
    }

    // Names the target model for each listed model and nothing for any other model.
    override fun targetsOf(model: String): Set<String> {
        return when (model) {
            in models -> setOf(targetModel)
            else -> emptySet()
        }
    }

    // Weight barcodes never count as a scanned target.
    private fun isTarget(
        searchProfile: ItemSearchTask.SearchProfile
    ) = searchProfile.modelName == targetModel && !searchProfile.isWeightBarcode
}
