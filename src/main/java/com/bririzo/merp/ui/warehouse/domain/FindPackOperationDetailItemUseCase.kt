/*
 * Resolves a scanned code to the pack-operation detail it names by looking it up as a product,
 * lot, package and owner, plus a packaging or product unit of measure on newer servers, all in
 * parallel. invoke emits Loading, starts one async lookup per kind, then launches a watcher for
 * each lookup. The first success is sent and the whole flow scope is cancelled. An error is only
 * reported as "no items found" once no lookup is still active. Each private helper builds an
 * OEDomain filter that matches the code against fields chosen by server version or available
 * fields, and asks InfoRepository only for the ids it needs.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.ui.warehouse.model.Customer
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.ProductUoM
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

class FindPackOperationDetailItemUseCase(
    private val infoRepository: InfoRepository

) {
    /**
     * The winner is whichever lookup succeeds first, not a fixed priority. If a code is both a lot
     * name and a product barcode, the faster response decides whether a Lot or a Product item is
     * emitted.
     */
    operator fun invoke(code: String): Flow<UiState<PackOperationDetailItem>> = channelFlow {
        send(UiState.Loading)
        val asyncProduct = async {
            getProduct(code).map { product ->
                PackOperationDetailItem.Product(product.id)
            }
        }
        val asyncLot = async {
            getLot(code).map { product ->
                PackOperationDetailItem.Lot(product.id)
            }
        }
        val asyncPackage = async {
            getPackage(code).map { product ->
                PackOperationDetailItem.Package(product.id)
            }
        }
        val asyncOwner = async {
            getOwner(code).map { product ->
                PackOperationDetailItem.Owner(product.id)
            }
        }

        // On VSaaS 18.2 and higher this slot searches product unit-of-measure barcodes and emits
        // the linked product id as a Product item. On V15 and higher it searches packagings
        // instead. Below V15 there is no fifth lookup.
        val asyncPackaging = if (ErpService.getInstance().isVSaaS_18_2_AndHigher) {
            async {
                getProductUoM(code).map { productUoM ->
                    productUoM.product?.key
                }.notNull().map { productId ->
                    PackOperationDetailItem.Product(productId)
                }
            }
        } else if (ErpService.getInstance().isV15AndHigher) {
            async {
                getPackaging(code).map { product ->
                    PackOperationDetailItem.Packaging(product.id)
                }
            }
        } else {
            null
        }

        // listOfNotNull drops the missing packaging lookup on older servers, so four or five
        // lookups run.
        val asyncs = listOfNotNull(
            asyncProduct,
            asyncLot,
            asyncPackage,
            asyncOwner,
            asyncPackaging,
        )
        asyncs.forEach {
            launch {
                when (val item = it.await()) {
                    is Try.Success -> {
                        // The first match wins; stop all remaining lookups
                        send(UiState.Success(item.value))
                        // Cancelling the channelFlow scope ends the flow and stops the other
                        // pending lookups and watchers.
                        this@channelFlow.cancel()
                    }

                    is Try.Error -> {
                        // Report "not found" only once every lookup has finished
                        if (!asyncs.any { task -> task.isActive }) {
                            send(
                                UiState.Error(
                                    R.string.toast_format_no_items_found_for_barcode,
                                    listOf(code)
                                )
                            )
                        }
                    }
                }
            }
        }
    }.withTraceUiState("FindPackOperationDetailItemUseCase.invoke")

    private suspend fun getProduct(code: String): Try<out ProductVariant> {
        val productFields = FieldsProvider.getInstance().getFieldsSet("product.product")
        // barcode_ids is matched only when FieldsProvider lists it for product.product. A null
        // field set counts as absent.
        val domain = if (productFields?.contains("barcode_ids") == true) {
            OEDomain.or(arrayOf(
                OEDomain.eq("default_code", code),
                OEDomain.eq("barcode", code),
                OEDomain.eq("name", code),
                OEDomain.eq("barcode_ids", code)
            ))
        } else {
            OEDomain.or(arrayOf(
                OEDomain.eq("default_code", code),
                OEDomain.eq("barcode", code),
                OEDomain.eq("name", code)
            ))
        }

        return infoRepository.getProductByDomain(domain, setOf("id"))
    }

    private suspend fun getLot(code: String): Try<StockProductionLot> {
        // Lots and packages are matched by exact name only.
        val domain = arrayOf<Any>(OEDomain.eq("name", code))
        return infoRepository.getLotByDomain(domain, setOf("id"))
    }

    private suspend fun getPackage(code: String): Try<StockQuantPackage> {
        val domain = arrayOf<Any>(OEDomain.eq("name", code))
        return infoRepository.getPackageByDomain(domain, setOf("id"))
    }

    private suspend fun getOwner(code: String): Try<Customer> {

        // The V13 check comes before the V11-and-higher branch, so V13 matches name or ref without
        // barcode. Other V11+ servers also match barcode, and older servers match name only.
        val domain = if (ErpService.getInstance().isV13) {
            OEDomain.or(
                OEDomain.eq("name", code),
                OEDomain.eq("ref", code)
            )
        } else if (ErpService.getInstance().isV11AndHigher) {
            OEDomain.or(arrayOf(
                OEDomain.eq("barcode", code),
                OEDomain.eq("name", code),
                OEDomain.eq("ref", code),
            ))
        } else {
            arrayOf<Any>(OEDomain.eq("name", code))
        }
        return infoRepository.getCustomerByDomain(domain, setOf("id"))
    }

    private suspend fun getPackaging(code: String): Try<ProductPackaging> {
        val domain = OEDomain.or(
            OEDomain.eq("name", code),
            OEDomain.eq("barcode", code),
        )
        return infoRepository.getProductPackagingByDomain(
            domain,
            setOf("id", "product_id")
        )
    }

    private suspend fun getProductUoM(code: String): Try<ProductUoM> {
        // The product_id condition excludes unit-of-measure entries that have no linked product,
        // so the barcode match always has a product to map to.
        val domain = arrayOf<Any>(
            OEDomain.neq("product_id", false),
            OEDomain.eq("barcode", code)
        )
        return infoRepository.getProductUoM(
            domain,
            setOf("id", "product_id")
        )
    }
}
