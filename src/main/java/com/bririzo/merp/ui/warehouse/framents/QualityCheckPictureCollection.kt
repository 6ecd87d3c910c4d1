/*
 * Drives the dialog's picture view by collecting qualityCheckPicture through PictureCollector.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun QualityCheckDialog.collectQualityCheckPicture() {
    viewModel.qualityCheckPicture.collect(PictureCollector(this))
}
