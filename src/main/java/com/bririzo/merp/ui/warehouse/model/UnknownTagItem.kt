/*
 * A sealed set of seven tag cases, each keyed by an epc string. Two carry only that string, two
 * add a Sgtin, and three add both a Sgtin and a product name. Because the interface is sealed, a
 * when over it can be exhaustive, so adding a case forces every such when to handle it.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.util.Sgtin

sealed interface UnknownTagItem {

    val epc: String

    data class UnknownEncoding(
        override val epc: String,
    ) : UnknownTagItem

    data class UnknownEncodingNotInTransfer(
        override val epc: String,
    ) : UnknownTagItem

    data class UnknownProduct(
        override val epc: String,
        val sgtin: Sgtin,
    ) : UnknownTagItem

    data class RecognizedProductUnknownSerial(
        override val epc: String,
        val sgtin: Sgtin,
        val productName: String,
    ) : UnknownTagItem

    data class RecognizedProductSerialAlreadyExists(
        override val epc: String,
        val sgtin: Sgtin,
        val productName: String,
    ) : UnknownTagItem

    data class MoreThanPlanned(
        override val epc: String,
        val sgtin: Sgtin,
        val productName: String,
    ) : UnknownTagItem

    data class NotInTransferProduct(
        override val epc: String,
        val sgtin: Sgtin,
    ) : UnknownTagItem
}
