/*
 * Matches RFID tag reads against the pack operations of a picking in checking mode. Tags from
 * onRfidResult are deduplicated and queued in tagsChannel; a loop started in onViewCreated passes
 * them one at a time to handleRfidTags. handleRfidTags resolves each tag through in-memory maps
 * that link codes to product ids, SGTINs and lot names to lot ids, and products and lots to pack
 * operations, then either applies a line on the view or records an UnknownTagItem for the banner.
 * The maps are filled by loadProductsById, by groupPackOperations after operations load, and, for
 * tags that miss, by server queries in loadLotsAndProductsByTagData. groupPackOperations skips
 * operations whose product is not yet in productsByIds, so products must be loaded before
 * operations are grouped.
 */
package com.bririzo.merp.ui.warehouse.presenters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.annimon.stream.function.Consumer
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.scan.util.BarcodeUtil
import com.bririzo.merp.ui.warehouse.CheckingModeView
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.UnknownTagItem
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.Sgtin
import com.bririzo.merp.util.rfidTagToTagData
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckingModeRfidPresenter(view: CheckingModeView, filter: StockPickingFilter?) :
    CheckingModePresenter(view, filter) {

    private val dataService = DataService()
    /**
     * Maps every known code form of a product (barcode, its EAN-14 variants, name, ean13, internal
     * reference, additional barcodes) to the product id; a later write for the same code
     * overwrites the earlier one.
     */
    private val productsByCodes = hashMapOf<String, ErpId>()
    /**
     * Lot id keyed by a product barcode form paired with the lot serial, so one lot can appear
     * under several keys.
     */
    private val lotsBySgtin = hashMapOf<Sgtin, ErpId>()
    /**
     * Lot id keyed by lot name or serial; entries are only added, never removed.
     */
    private val lotsByCodes = hashMapOf<String, ErpId>()
    private val productsByIds = hashMapOf<ErpId, ProductVariant>()
    /**
     * Additional barcodes per product, appended per load without removing duplicates.
     */
    private val additionalBarcodesByProduct = hashMapOf<ErpId, List<String>>()
    /**
     * A Set, so re-adding the same operation to a product's group has no effect.
     */
    private val packOperationsByProduct = hashMapOf<ErpId, Set<PackOperation>>()
    /**
     * Operations per lot in load order; the serial branch of handleRfidTags uses only the first.
     */
    private val packOperationsByLots = hashMapOf<ErpId, List<PackOperation>>()

    /**
     * Every non-empty tag ever reported; it is never cleared, so each tag reaches the channel at
     * most once for this presenter.
     */
    private val scannedTags = hashSetOf<String>()
    /**
     * Unlimited capacity, so send never suspends and no tag is dropped while the consumer loop is
     * busy or stopped.
     */
    val tagsChannel = Channel<String>(Channel.UNLIMITED)
    /**
     * Insertion-ordered, so the banner lists unknown tags in first-seen order; re-putting an
     * existing key replaces the item but keeps its position.
     */
    private val unknownTagItems = LinkedHashMap<RfidTagData, UnknownTagItem>()
    override fun getUnknownTagItems(): List<UnknownTagItem> = unknownTagItems.values.toList()

    /**
     * A null list is ignored; tags already in scannedTags are skipped before anything is queued.
     */
    override fun onRfidResult(tagData: List<String>?) {
        tagData?.forEach { tag ->
            if (!tag.isNullOrEmpty() && scannedTags.add(tag)) {
                // Each new tag gets its own launched send; with the unlimited channel these
                // complete without waiting.
                mView.lifecycleOwner.lifecycleScope.launch { tagsChannel.send(tag) }
            }
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        mView.lifecycleOwner.lifecycleScope.launch {
            // The loop stops when the lifecycle falls below CREATED and restarts on return; tags
            // sent meanwhile stay buffered in the channel.
            mView.lifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                for (tag in tagsChannel) {
                    // Each tag is handled alone; a tag that needs a server lookup does not hold
                    // back the next tag, because handleRfidTags launches that lookup and returns.
                    handleRfidTags(listOf(tag))
                }
            }
        }
    }

    override fun loadPackOperations(onSuccess: Runnable?) {
        // Operations are grouped before the caller's callback, so the lookup maps are ready when
        // it runs.
        super.loadPackOperations {
            groupPackOperations()
            onSuccess?.run()
        }
    }

    /**
     * Rebuilds the per-product and per-lot operation groups from mPackOperations; lotsByCodes and
     * lotsBySgtin are only added to, so entries from earlier loads remain.
     */
    fun groupPackOperations() {
        packOperationsByProduct.clear()
        packOperationsByLots.clear()
        val packOperations = mPackOperations
        if (packOperations.isNullOrEmpty()) return
        for (operation in packOperations) {
            // Null operations and operations whose product is not in productsByIds are skipped
            // entirely, including their lot entries.
            val product = operation?.product?.key?.let { productsByIds[it] } ?: continue
            val lotId = operation.lot?.key
            val lotSerial = operation.lot?.value?.takeIf { it.isNotEmpty() }
            val productBarcode = product.barcode?.takeIf { it.isNotEmpty() }
            // A lot is indexed only when it has both an id and a non-empty serial; SGTIN keys also
            // need a product barcode.
            if (lotId != null && lotSerial != null) {
                lotsByCodes[lotSerial] = lotId
                if (productBarcode != null) {
                    for (barcode in extractPossibleBarcodes(productBarcode)) {
                        lotsBySgtin[Sgtin(barcode, lotSerial)] = lotId
                    }
                }
            }
            packOperationsByProduct[product.id] =
                packOperationsByProduct[product.id]?.plus(operation) ?: setOf(operation)
            lotId?.let {
                packOperationsByLots[it] = packOperationsByLots[it]?.plus(operation) ?: listOf(operation)
            }
        }
    }

    /**
     * Starts the additional-barcode query alongside the base product load and delivers the
     * products to the consumer only after both have finished.
     */
    override fun loadProductsById(productIds: List<ErpId>?, consumer: Consumer<List<ProductVariant>?>?) {
        val deferredBarcodes: Job?
        val productsDeferred = CompletableDeferred<Try<List<ProductVariant>?>>()
        if (!productIds.isNullOrEmpty()) {
            // Launched as a Job rather than async because its result is written straight into the
            // maps.
            deferredBarcodes = mView.lifecycleOwner.lifecycleScope.launch { loadAdditionalBarcodesByProductIds(productIds) }
        } else {
            deferredBarcodes = null
        }
        // Wraps the caller's consumer so every delivered product is indexed by id and by each code
        // from extractCodes before anything else sees it.
        super.loadProductsById(productIds, Consumer { list ->
            list?.forEach { product ->
                product?.id?.let { productsByIds[it] = product }
                product?.let { variant ->
                    extractCodes(variant).forEach { code -> productsByCodes[code] = variant.id }
                }
            }
            // Holds the list until the barcode job is also done; the caller's consumer is invoked
            // only from the coroutine below.
            productsDeferred.complete(Try.Success(list))
        })

        // The consumer gets the products only after the additional barcodes have been grouped
        mView.lifecycleOwner.lifecycleScope.launch {
            // Joining first means productsByCodes already holds the additional barcodes when the
            // consumer runs.
            deferredBarcodes?.join()
            val products = productsDeferred.await()
            if (products is Try.Success) consumer?.accept(products.value)
        }
    }

    override fun refreshUI() {
        super.refreshUI()
        mView.updateUnknownTagsBanner(unknownTagItems.values.toList())
    }

    /**
     * Queries ProductBarcodeMulti records whose product_id is in the given list; it returns
     * quietly when FieldsProvider reports no fields for that model.
     */
    private suspend fun loadAdditionalBarcodesByProductIds(productIds: List<ErpId>) {
        if (productIds.isEmpty()) return
        val productBarcodeFields = FieldsProvider.getInstance().getFields(ProductBarcodeMulti.getModel())
        if (productBarcodeFields.isNullOrEmpty()) return
        // Requests only those of id, name and product_id that the model's field list contains.
        val request = LoadDataRequest(
            ProductBarcodeMulti.getModel(), setOf("id", "name", "product_id").intersect(
                ProductBarcodeMulti.fields(ProductBarcodeMulti.getFields())
            ), arrayOf(OEDomain.`in`("product_id", productIds))
        )
        val deferred = dataService.loadDataAsync(request)
        val additionalBarcodes = withContext(Dispatchers.IO) {
            deferred.await().map { response -> response.map { ProductBarcodeMulti(it) } }
        }
        // Any non-Success result is ignored, leaving the maps as they were.
        if (additionalBarcodes is Try.Success) groupAdditionalBarcodes(additionalBarcodes.value)
    }

    /**
     * Same as loadAdditionalBarcodesByProductIds but fetches the barcode records by their own ids,
     * as collected from products' fieldBarcodeIds.
     */
    private suspend fun loadAdditionalBarcodesByIds(ids: List<ErpId>) {
        if (ids.isEmpty()) return
        val productBarcodeFields = FieldsProvider.getInstance().getFields(ProductBarcodeMulti.getModel())
        if (productBarcodeFields.isNullOrEmpty()) return
        val request = LoadModelDataRequest(
            ProductBarcodeMulti.getModel(), ids, setOf("id", "name", "product_id").intersect(
                ProductBarcodeMulti.fields(ProductBarcodeMulti.getFields())
            )
        )
        val deferred = dataService.loadModelDataAsync(request)
        val additionalBarcodes = withContext(Dispatchers.IO) {
            deferred.await().map { response -> response.map { ProductBarcodeMulti(it) } }
        }
        if (additionalBarcodes is Try.Success) groupAdditionalBarcodes(additionalBarcodes.value)
    }

    /**
     * Records without a non-empty name or a product_id are skipped.
     */
    private fun groupAdditionalBarcodes(list: List<ProductBarcodeMulti>) {
        for (barcodeMulti in list) {
            val barcode = barcodeMulti.name?.takeIf { it.isNotEmpty() } ?: continue
            val productId = barcodeMulti.getErpIdPair("product_id")?.key ?: continue
            additionalBarcodesByProduct[productId] = additionalBarcodesByProduct[productId]?.plus(barcode)
                ?: listOf(barcode)
            // The code is mapped even if the product itself is not in productsByIds;
            // handleRfidTags then finds no product and treats the tag as unresolved.
            extractPossibleBarcodes(barcode).forEach { code -> productsByCodes[code] = productId }
        }
    }

    /**
     * Collects the lookup codes of a product: all barcode forms first, then name, ean13 and
     * internal reference, skipping null or empty values.
     */
    private fun extractCodes(product: ProductVariant): List<String> {
        val codes = product.barcode?.takeIf { it.isNotEmpty() }?.let { extractPossibleBarcodes(it).toMutableList() }
            ?: mutableListOf()
        product.name?.takeIf { it.isNotEmpty() }?.let { codes.add(it) }
        product.ean13?.takeIf { it.isNotEmpty() }?.let { codes.add(it) }
        product.internalReference?.takeIf { it.isNotEmpty() }?.let { codes.add(it) }
        return codes
    }

    /**
     * Returns the barcode itself plus up to two EAN-14 forms, depending on which nomenclatures the
     * view supports; the proprietary form is added only for codes shorter than 14 characters and
     * is not checked for duplicates.
     */
    private fun extractPossibleBarcodes(barcode: String): List<String> {
        val codes = arrayListOf(barcode)
        if (mView.isEanNomenclatureSupport) {
            BarcodeUtil.upcEanToEan14(barcode)?.takeIf { it != barcode }?.let { codes.add(it) }
        }
        if (mView.isProprietaryNomenclatureSupport && barcode.length < 14) {
            codes.add(BarcodeUtil.bringBarcodeToEAN14(barcode))
        }
        return codes
    }

    /**
     * Returns the first operation whose scanned-to-done ratio is below 1; if none is below 1,
     * returns the one with the smallest ratio, and null only for empty input. Example: ratios 5/5
     * and 6/3 give 1 and 2, so the first operation is returned.
     */
    private fun findPackOperationWithMinProgress(packOperations: Iterable<PackOperation>): PackOperation? {
        var foundPackOperation: PackOperation? = null
        for (packOperation in packOperations) {
            val progress = packOperation.qtyScanned / packOperation.doneQTY
            if (progress < 1f) return packOperation
            if (foundPackOperation == null || progress < (foundPackOperation.qtyScanned / foundPackOperation.doneQTY)) {
                foundPackOperation = packOperation
            }
        }
        return foundPackOperation
    }

    /**
     * Resolves each tag to an operation and applies it, or records why it could not; SGTIN tags
     * missing from the maps are collected and reclassified after a server lookup.
     */
    fun handleRfidTags(tags: List<String>) {
        val rfidTagsData = tags.map { it.rfidTagToTagData() }
        val notFoundTags = arrayListOf<RfidTagData>()
        rfidTagsData.forEach { tagData ->
            val sgtin = tagData.sgtin
            if (sgtin != null) {
                // Two lookups: code to id, then id to loaded product; a miss in either counts as
                // not found.
                val product = productsByCodes[sgtin.gtin]?.let { productsByIds[it] }
                if (product == null) notFoundTags.add(tagData)
                else {
                    val productOperations = packOperationsByProduct[product.id] ?: setOf()
                    val productName = product.name ?: ""
                    when {
                        // Recognised product without any operation in this transfer.
                        productOperations.isEmpty() ->
                            unknownTagItems.put(tagData, UnknownTagItem.MoreThanPlanned(tagData.tag, sgtin, productName))

                        product.isSerialTracking -> {
                            // For serial-tracked products, the lot is looked up by full SGTIN
                            // first, then by serial alone; the lot's first operation is used only
                            // if it belongs to this product.
                            val packOperationFoundBySerial = (lotsBySgtin[sgtin] ?: lotsByCodes[sgtin.serial])?.let { lotId ->
                                packOperationsByLots[lotId]?.firstOrNull()?.takeIf { productOperations.contains(it) }
                            }
                            if (packOperationFoundBySerial == null)
                                unknownTagItems.put(
                                    tagData,
                                    UnknownTagItem.RecognizedProductUnknownSerial(tagData.tag, sgtin, productName)
                                )
                            else {
                                // Removing drops any earlier unknown entry for this tag data once
                                // it matches a line.
                                unknownTagItems.remove(tagData)
                                mView.applyLine(packOperationFoundBySerial)
                            }
                        }

                        else -> {
                            unknownTagItems.remove(tagData)
                            // The fallback to first() is not reached for a non-empty set, because
                            // findPackOperationWithMinProgress then returns an element.
                            mView.applyLine(findPackOperationWithMinProgress(productOperations) ?: productOperations.first())
                        }
                    }
                }
            } else {
                // A tag that is not an SGTIN is matched by its raw value, first as a product code,
                // then as a lot name.
                val product = productsByCodes[tagData.tag]?.let { productsByIds[it] }
                if (product != null) {
                    val productOperations = packOperationsByProduct[product.id] ?: setOf()
                    if (productOperations.isEmpty())
                        unknownTagItems.put(tagData, UnknownTagItem.UnknownEncodingNotInTransfer(tagData.tag))
                    else {
                        unknownTagItems.remove(tagData)
                        mView.applyLine(findPackOperationWithMinProgress(productOperations) ?: productOperations.first())
                    }
                } else {
                    // Raw value as lot name, through lotsByCodes to that lot's operations.
                    val packOperations = lotsByCodes[tagData.tag]?.let { packOperationsByLots[it] }
                    if (packOperations.isNullOrEmpty()) unknownTagItems.put(tagData, UnknownTagItem.UnknownEncoding(tagData.tag))
                    else {
                        unknownTagItems.remove(tagData)
                        mView.applyLine(findPackOperationWithMinProgress(packOperations) ?: packOperations.first())
                    }
                }
            }
        }

        // Tags added to notFoundTags are only SGTIN tags whose product was not found.
        if (notFoundTags.isNotEmpty()) {
            mView.lifecycleOwner.lifecycleScope.launch {
                // Fills the maps from the server; afterwards the tags are only classified, no line
                // is applied.
                loadLotsAndProductsByTagData(notFoundTags)

                notFoundTags.forEach { tagData ->
                    val sgtin = tagData.sgtin
                    if (sgtin != null) {
                        val product = productsByCodes[sgtin.gtin]?.let { productsByIds[it] }
                        unknownTagItems.put(
                            tagData, if (product != null) {
                                // Tracked products are reported with an unknown serial, others as
                                // more than planned; a product still missing after the lookup is
                                // reported as unknown.
                                if (product.isProductTracking)
                                    UnknownTagItem.RecognizedProductUnknownSerial(tagData.tag, sgtin, product.name ?: "")
                                else
                                    UnknownTagItem.MoreThanPlanned(tagData.tag, sgtin, product.name ?: "")
                            } else UnknownTagItem.UnknownProduct(tagData.tag, sgtin)
                        )
                    } else {
                        if (productsByCodes.containsKey(tagData.tag)) {
                            unknownTagItems.put(tagData, UnknownTagItem.UnknownEncodingNotInTransfer(tagData.tag))
                        } else {
                            unknownTagItems.put(tagData, UnknownTagItem.UnknownEncoding(tagData.tag))
                        }

                    }
                }
                // Refreshed after the asynchronous classification; without missing tags the banner
                // is refreshed at once below.
                mView.updateUnknownTagsBanner(unknownTagItems.values.toList())
            }
        } else {
            mView.updateUnknownTagsBanner(unknownTagItems.values.toList())
        }
    }

    /**
     * Gathers codes absent from the maps, queries products and lots for them concurrently, and
     * stores the results in the lookup maps.
     */
    private suspend fun loadLotsAndProductsByTagData(tags: List<RfidTagData>) {
        val productCodes = hashSetOf<String>()
        val sgtins = hashSetOf<Sgtin>()
        val lotCodes = hashSetOf<String>()

        // For an SGTIN, an unknown GTIN is searched with its converted barcode forms, and an
        // unknown SGTIN pair is searched as a lot; a raw tag unknown both as product code and lot
        // name is searched as both.
        tags.forEach { tag ->
            tag.sgtin?.let { sgtin ->
                if (!productsByCodes.containsKey(sgtin.gtin)) {
                    productCodes.add(sgtin.gtin)
                    if (mView.isProprietaryNomenclatureSupport) {
                        BarcodeUtil.ean14ToProprietaryBarcode(sgtin.gtin)?.let { productCodes.add(it) }
                    }
                    if (mView.isEanNomenclatureSupport) {
                        BarcodeUtil.ean14ToUpcEan(sgtin.gtin)?.let { productCodes.addAll(it) }
                    }
                }
                if (!lotsBySgtin.containsKey(sgtin)) {
                    sgtins.add(sgtin)
                }
            } ?: run {
                if (!productsByCodes.containsKey(tag.tag) && !lotsByCodes.containsKey(tag.tag)) {
                    productCodes.add(tag.tag)
                    lotCodes.add(tag.tag)
                }
            }
        }

        val productBarcodeFields = FieldsProvider.getInstance().getFields(ProductBarcodeMulti.getModel())
        // When the multi-barcode model has fields, searches also match the products' additional
        // barcode names.
        val multiBarcodesInstalled = !productBarcodeFields.isNullOrEmpty()
        val productsDomainDeferred = if (productCodes.isNotEmpty()) {
            val productDomain = arrayListOf<Any?>()
            for (productCode in productCodes) {
                // Each code adds three or four eq terms joined by OEDomain.or; two codes with
                // multi barcodes give eight terms.
                productDomain.add(OEDomain.eq("barcode", productCode))
                productDomain.add(OEDomain.eq("name", productCode))
                productDomain.add(OEDomain.eq("default_code", productCode))
                if (multiBarcodesInstalled) productDomain.add(OEDomain.eq("barcode_ids.name", productCode))
            }
            // Started with async so the product and lot queries run at the same time.
            mView.lifecycleOwner.lifecycleScope.async { loadProductsByDomain(OEDomain.or(productDomain)) }
        } else null

        val lotsByDomainDeferred = if (lotCodes.isEmpty() && sgtins.isEmpty()) null else {
            val lotDomain = arrayListOf<Any?>()
            // Prefix notation: one "|" joins each further SGTIN term and the lot codes term
            repeat(sgtins.size - 1) { lotDomain.add("|") }
            if (lotCodes.isNotEmpty()) lotDomain.add("|")
            sgtins.forEach { sgtin ->
                lotDomain.add("&")
                lotDomain.add(OEDomain.eq("name", sgtin.serial))
                val proprietaryBarcode =
                    if (mView.isProprietaryNomenclatureSupport)
                        BarcodeUtil.ean14ToProprietaryBarcode(sgtin.gtin)?.takeIf { it != sgtin.gtin }
                    else null
                // Each barcode alternative adds a "|" before itself, so the chain ends with the
                // plain product_id.barcode term as its last operand.
                if (multiBarcodesInstalled) {
                    lotDomain.add("|")
                    lotDomain.add(OEDomain.eq("product_id.barcode_ids.name", sgtin.gtin))
                    proprietaryBarcode?.let { barcode ->
                        lotDomain.add("|")
                        lotDomain.add(OEDomain.eq("product_id.barcode_ids.name", barcode))
                    }
                }
                proprietaryBarcode?.let { barcode ->
                    lotDomain.add("|")
                    lotDomain.add(OEDomain.eq("product_id.barcode", barcode))
                }
                lotDomain.add(OEDomain.eq("product_id.barcode", sgtin.gtin))
            }
            if (lotCodes.isNotEmpty()) lotDomain.add(OEDomain.`in`("name", lotCodes.toList()))
            mView.lifecycleOwner.lifecycleScope.async { loadLotsByDomain(lotDomain.toTypedArray()) }
        }

        // Products are stored before lots are processed, because lot SGTIN keys need the lot's
        // product barcode from productsByIds.
        productsDomainDeferred?.await().let {
            if (it is Try.Success) {
                val additionalBarcodeIds = arrayListOf<ErpId>()
                for (product in it.value) {
                    productsByIds[product.id] = product
                    extractCodes(product).forEach { code -> productsByCodes[code] = product.id }
                    product.fieldBarcodeIds?.let { additionalBarcodeIds.addAll(it.filterNotNull()) }
                }
                // Loads the products' additional barcode records by id so their codes also map to
                // the product.
                if (additionalBarcodeIds.isNotEmpty()) loadAdditionalBarcodesByIds(additionalBarcodeIds)
            }
        }
        lotsByDomainDeferred?.await().let {
            if (it is Try.Success) {
                for (lot in it.value) {
                    // Lots without id or non-empty name are skipped; SGTIN keys are written only
                    // when the lot's product is loaded and has a barcode.
                    val lotId = lot.id ?: continue
                    val lotName = lot.name?.takeIf { it.isNotEmpty() } ?: continue
                    lotsByCodes[lotName] = lotId
                    val productCode = lot.product?.key?.let { productsByIds[it] }?.barcode ?: continue
                    val productCodes = extractPossibleBarcodes(productCode).takeIf { it.isNotEmpty() } ?: continue
                    productCodes.forEach { code -> lotsBySgtin[Sgtin(code, lotName)] = lotId }
                }
            }
        }
    }

    /**
     * Queries the product.product model with all ProductVariant fields and returns the parsed list
     * wrapped in Try for the caller to check.
     */
    private suspend fun loadProductsByDomain(domain: Array<Any?>): Try<List<ProductVariant>> {
        val request = LoadDataRequest(
            "product.product", ProductVariant.fields(ProductVariant.getFields()), domain
        )
        val deferred = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            deferred.await().map { response -> response.map { ProductVariant(it) } }
        }
    }

    /**
     * Lots are loaded with only those of id, name and product_id that StockProductionLot's field
     * list contains.
     */
    private suspend fun loadLotsByDomain(domain: Array<Any?>): Try<List<StockProductionLot>> {
        val request = LoadDataRequest(
            StockProductionLot.getModel(), setOf("id", "name", "product_id").intersect(
                StockProductionLot.fields(StockProductionLot.getFields())
            ), domain
        )
        val deferred = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            deferred.await().map { response -> response.map { StockProductionLot(it) } }
        }
    }
}
