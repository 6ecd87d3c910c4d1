/*
 * Tracks one RFID tag's lookup as loading, failed or resolved, with the tag data readable in every
 * state.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.util.RfidTagData
import java.io.Serializable

sealed interface RfidTagItemState : Serializable {
    val rfidTagData: RfidTagData

    @JvmInline
    value class Loading(override val rfidTagData: RfidTagData) : RfidTagItemState

    @JvmInline
    value class Error(override val rfidTagData: RfidTagData) : RfidTagItemState

    @JvmInline
    value class Success(val rfidTagItem: RfidTagItem) : RfidTagItemState {
        /**
         * Derived from the wrapped item, so Success stores only the item.
         */
        override val rfidTagData: RfidTagData
            get() = rfidTagItem.rfidTagData
    }
}
