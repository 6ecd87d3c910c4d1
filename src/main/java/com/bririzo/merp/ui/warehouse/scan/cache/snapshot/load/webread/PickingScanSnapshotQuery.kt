/*
 * Builds the field specification for one web-read of a picking and splits the response into typed
 * snapshot records. Each Relation pairs a move-line field with a tree of Select nodes, and those
 * trees are flattened into dotted paths for buildSpecification once, at construction, so the
 * capabilities passed in fix which optional branches are read. parse then walks the picking's move
 * lines relation by relation, and each relation's reader appends models to a fresh Accumulator.
 * Products also turn their barcode and supplier children into SnapshotCode entries, then collapse
 * those children to id lists.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.webread

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.ProductSupplierInfo
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotCapabilities
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotRecords
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.SnapshotCode
import com.bririzo.merp.ui.warehouse.util.set
import com.bririzo.merp.util.buildSpecification
import com.bririzo.merp.util.nestedRecord
import com.bririzo.merp.util.nestedRecords

/**
 * Describes the complete set of related backend records needed by one scanner
 * snapshot, then splits a web-read response back into typed models.
 */
internal class PickingScanSnapshotQuery(
    capabilities: SnapshotCapabilities,
) {

    private companion object {
        /**
         * Many-to-one product fields; selects turns only those also listed in the capability
         * fields into display_name references.
         */
        val PRODUCT_M2O = setOf(
            "uom_id",
            "company_id",
            "lot_sequence_id",
            "product_tmpl_id",
        )
        val LOCATION_M2O = setOf("location_id", "warehouse_id", "company_id")
        val PACKAGE_M2O = setOf("location_id", "owner_id", "package_type_id", "company_id")

        /**
         * The product unit field name comes from StockProductionLot rather than a literal.
         */
        fun lotM2O() = setOf(
            "product_id",
            StockProductionLot.getProductUomField(),
            "company_id",
        )

        /**
         * A relational field read only for its label, e.g. reference("uom_id") yields the path
         * suffix uom_id.display_name.
         */
        fun reference(name: String): Record = Record(
            name = name,
            children = listOf(Scalar("display_name")),
        )

        /**
         * Emits one Select per name in fields, in that order; names only in relational or nested
         * add nothing, and nested wins when a name is in both.
         */
        fun selects(
            fields: Set<String>,
            relational: Set<String> = emptySet(),
            nested: Map<String, List<Select>> = emptyMap(),
        ): List<Select> = fields.map { field ->
            when {
                nested.containsKey(field) -> Record(field, nested.getValue(field))
                relational.contains(field) -> reference(field)
                else -> Scalar(field)
            }
        }
    }

    private sealed interface Select {

        fun paths(prefix: String): List<String>
    }

    private class Scalar(
        private val name: String,
    ) : Select {

        override fun paths(prefix: String): List<String> = listOf("$prefix.$name")
    }

    private class Record(
        private val name: String,
        private val children: List<Select>,
    ) : Select {

        /**
         * Recurses with its own name appended, so a Record with no children yields no paths at
         * all.
         */
        override fun paths(prefix: String): List<String> = children.flatMap { it.paths("$prefix.$name") }
    }

    /**
     * A new one is made in each parse call, so results from different pickings never mix.
     */
    private class Accumulator {

        val products = mutableListOf<ProductVariant>()
        val lots = mutableListOf<StockProductionLot>()
        val locations = mutableListOf<StockLocation>()
        val packages = mutableListOf<StockQuantPackage>()
        val barcodes = mutableListOf<SnapshotCode>()
        val vendors = mutableListOf<SnapshotCode>()

        fun toRecords(): SnapshotRecords = SnapshotRecords(
            products,
            lots,
            locations,
            packages,
            barcodes,
            vendors,
        )
    }

    /**
     * List order is the order parse fills the lists, e.g. all products before any lot; both
     * location fields feed locations and both package fields feed packages.
     */
    private val relations = listOf(
        Relation(
            "product_id",
            selects(
                capabilities.productFields(),
                PRODUCT_M2O,
                buildMap {
                    // barcode_ids expands only when the module is installed and productFields
                    // lists it; otherwise, if listed, it is read as a scalar.
                    if (capabilities.additionalBarcodesInstalled) {
                        put("barcode_ids", selects(capabilities.additionalBarcodeFields()))
                    }
                    if (capabilities.productSupplierInfoInstalled) {
                        put("seller_ids", selects(capabilities.productSupplierInfoFields()))
                    }
                },
            ),
        ) { accumulator, record -> readProduct(accumulator, record) },
        Relation(
            "lot_id",
            selects(capabilities.lotFields(), lotM2O()),
        ) { accumulator, record -> accumulator.lots += StockProductionLot(record) },
        Relation(
            "location_id",
            selects(capabilities.locationFields(), LOCATION_M2O),
        ) { accumulator, record -> accumulator.locations += StockLocation(record) },
        Relation(
            "location_dest_id",
            selects(capabilities.locationFields(), LOCATION_M2O),
        ) { accumulator, record -> accumulator.locations += StockLocation(record) },
        Relation(
            "package_id",
            selects(capabilities.packageFields(), PACKAGE_M2O),
        ) { accumulator, record -> accumulator.packages += StockQuantPackage(record) },
        Relation(
            "result_package_id",
            selects(capabilities.packageFields(), PACKAGE_M2O),
        ) { accumulator, record -> accumulator.packages += StockQuantPackage(record) },
    )

    private val moveLineField = "move_line_ids"

    /**
     * e.g. barcode on product_id gives move_line_ids.product_id.barcode, and uom_id gives
     * move_line_ids.product_id.uom_id.display_name.
     */
    val specification: Map<String, Any?> = buildSpecification(
        relations.flatMap { relation ->
            relation.select.flatMap { it.paths("$moveLineField.${relation.field}") }
        },
    )

    fun parse(picking: ErpRecord): SnapshotRecords {
        // A picking without move lines yields empty lists rather than failing.
        val lines = picking.nestedRecords(moveLineField).orEmpty()
        val accumulator = Accumulator()
        // Lines lacking the relation's field are skipped; a record shared by several lines is read
        // once per line.
        relations.forEach { relation ->
            lines.mapNotNull { it.nestedRecord(relation.field) }
                .forEach { relation.read(accumulator, it) }
        }
        return accumulator.toRecords()
    }

    private fun readProduct(
        accumulator: Accumulator,
        record: ErpRecord,
    ) {
        val product = ProductVariant(record)
        // Lets the ErpRecord accessors and the set extension work on the same object that is added
        // to products, so the id rewrite below shows in the stored product.
        val typedProduct = product as ErpRecord
        val barcodes = typedProduct.nestedRecords("barcode_ids")
        barcodes?.forEach { value ->
            val barcode = ProductBarcodeMulti(value)
            // Barcodes without a name, like suppliers without a product code below, add no
            // SnapshotCode.
            barcode.name?.let { accumulator.barcodes += SnapshotCode(barcode.id, it) }
        }

        val suppliers = typedProduct.nestedRecords("seller_ids")
        suppliers?.forEach { value ->
            val supplier = ProductSupplierInfo(value)
            supplier.productCode?.let { accumulator.vendors += SnapshotCode(supplier.id, it) }
        }

        // Replace the expanded nested records with their plain ids.
        if (barcodes != null) {
            // e.g. children with ids 5, 5 and 9 leave [5, 9]; the codes were already taken from
            // the full records.
            typedProduct["barcode_ids"] = barcodes.map { it.id }.distinct()
        }
        if (suppliers != null) {
            typedProduct["seller_ids"] = suppliers.map { it.id }.distinct()
        }
        accumulator.products += product
    }

    /**
     * parse calls read once for every non-null nested record found under field.
     */
    private class Relation(
        val field: String,
        val select: List<Select>,
        val read: (Accumulator, ErpRecord) -> Unit,
    )
}
