package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ScrapOrder

/**
 * Pure builders for the scrap payloads: the `stock.scrap` create values, the linked scrap
 * `stock.move` values and the insufficient-quantity wizard context.
 */
object ScrapPayloads {

    const val INSUFFICIENT_QTY_WIZARD: String = "stock.warn.insufficient.qty.scrap"

    /** Flag that marks the created stock move as a scrap move. */
    const val FIELD_IS_SCRAP: String = "is_scrap"

    private const val WIZARD_PRODUCT = "default_product_id"
    private const val WIZARD_UOM_NAME = "default_product_uom_name"
    private const val WIZARD_LOCATION = "default_location_id"
    private const val WIZARD_QUANTITY = "default_quantity"
    private const val WIZARD_SCRAP = "default_scrap_id"
    private const val WIZARD_SCRAP_MOVE = "default_scrap_move_id"

    /**
     * `stock.scrap` create values. [defaults] are merged first; then scrap_location_id (the
     * order's own scrap location first, [fallbackScrapLocationId] second) and company_id; then the
     * line fields, with lot_id / package_id / owner_id / picking_id only when the line has them.
     */
    @JvmStatic
    fun scrapOrderValues(
        defaults: ScrapOrder,
        line: ScrapLine,
        fallbackScrapLocationId: ErpId?,
    ): ErpRecord = ErpRecord().apply {
        // Defaults go in first so the explicit values below override them.
        putAll(defaults.toMap())
        val scrapLocation = defaults.scrapLocation
        // With neither location set, nothing is written here, so scrap_location_id keeps whatever
        // the defaults map held, if anything.
        if (scrapLocation != null) put("scrap_location_id", scrapLocation.key)
        else if (fallbackScrapLocationId != null) put("scrap_location_id", fallbackScrapLocationId)
        val company = defaults.company
        if (company != null) put("company_id", company.key)
        put("location_id", line.sourceLocationId)
        put("product_id", line.productId)
        put("scrap_qty", line.qty)
        put("product_uom_id", line.uomId)
        line.lotId?.let { put("lot_id", it) }
        line.packageId?.let { put("package_id", it) }
        line.ownerId?.let { put("owner_id", it) }
        line.pickingId?.let { put("picking_id", it) }
    }

    /**
     * `stock.move` create values for the linked scrap move. The move carries a single move line,
     * created in place, that holds the quantity together with the lot, package and owner.
     * An empty origin is left out.
     */
    @JvmStatic
    fun scrapMoveValues(scrapMoveValues: ScrapMoveValues): ErpRecord {
        val line = scrapMoveValues.line
        val sourceLocationId = line.sourceLocationId
        val scrapLocationId = scrapMoveValues.scrapLocationId
        val companyId = scrapMoveValues.companyId
        val parentOrigin = scrapMoveValues.origin
        val name = scrapMoveValues.name
        val moveUomField = scrapMoveValues.moveUomField
        val lineUomField = scrapMoveValues.lineUomField
        return ErpRecord().apply {
            put(FIELD_IS_SCRAP, true)
            put("product_id", line.productId)
            // The uom key is supplied by the caller, so the move and its move line can use
            // different field names for the same uom id.
            put(moveUomField, line.uomId)
            put("product_uom_qty", line.qty)
            put("location_id", sourceLocationId)
            put("location_dest_id", scrapLocationId)
            if (companyId != null) put("company_id", companyId)
            // Null and empty origins are both left out rather than sent as blank values.
            parentOrigin?.takeIf(String::isNotEmpty)?.also { put("origin", it) }
            if (name != null) put("name", name)
            line.pickingId?.let { put("picking_id", it) }
            // The move takes the lot as a one-element id list, while the move line below takes the
            // same id as a single lot_id.
            line.lotId?.let { put("lot_ids", listOf(it)) }
            put(
                "move_line_ids",
                listOf(OE2ManyCreateOperation(ErpRecord().apply {
                    put("product_id", line.productId)
                    put(lineUomField, line.uomId)
                    put("quantity", line.qty)
                    // Same source and destination as the move, so the line's quantity moves along
                    // the move's own path.
                    put("location_id", sourceLocationId)
                    put("location_dest_id", scrapLocationId)
                    line.lotId?.let { put("lot_id", it) }
                    line.packageId?.let { put("package_id", it) }
                    line.ownerId?.let { put("owner_id", it) }
                }))
            )
        }
    }

    /**
     * Context for the insufficient-quantity scrap wizard: product, uom name, location and
     * quantity defaults, plus [scrapId] under the scrap-move key when [onScrapMove], otherwise
     * under the scrap key.
     */
    @JvmStatic
    fun insufficientQtyContext(
        line: ScrapLine,
        uomName: String?,
        scrapId: ErpId,
        onScrapMove: Boolean,
    ): Map<String, Any?> = hashMapOf(
        WIZARD_PRODUCT to line.productId,
        WIZARD_UOM_NAME to uomName,
        WIZARD_LOCATION to line.sourceLocationId,
        WIZARD_QUANTITY to line.qty,
        (if (onScrapMove) WIZARD_SCRAP_MOVE else WIZARD_SCRAP) to scrapId,
    )
}
