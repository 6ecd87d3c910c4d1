/*
 * Sealed set of screen actions; its one case carries a snackbar string id.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

sealed interface KillRfidTagsScreenAction {
    data class ShowSnackbar(val stringId: Int): KillRfidTagsScreenAction
}
