/*
 * Holds the labeler, product and unit-of-measure fields that HIBCValidator parses from the primary
 * part.
 */
package com.bririzo.merp.ui.scan

data class HIBCPrimaryData(
    val labelerCode: String,
    val productCode: String,
    val unitsOfMeasure: Char?
)
