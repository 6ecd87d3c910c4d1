package com.bririzo.merp.ui.warehouse.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem
import java.util.concurrent.Executors

class QuickInfoListItemRecyclerAdapter(
    private val clickListener: Listener,
    private val showLocate: Boolean = false,
    private val showReplenishBtn: Boolean = true
) : ListAdapter<QuickInfoListItem, QuickInfoListItemRecyclerAdapter.ViewHolder<QuickInfoListItem>>(
    AsyncDifferConfig.Builder(Comparator)
        .setBackgroundThreadExecutor(Executors.newCachedThreadPool())
        .build()
) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder<QuickInfoListItem> {
        val viewHolder = when (viewType) {
            VIEW_TYPE_LABEL -> TypeLabelViewHolder.create(parent)
            VIEW_TYPE_PRODUCT_HEADER -> ProductHeaderViewHolder.create(
                parent,
                clickListener,
                showLocate,
                showReplenishBtn
            )
            VIEW_TYPE_PRODUCT_QUANT_ITEM -> ProductQuantityItemViewHolder.create(
                parent,
                clickListener,
                showLocate
            )
            VIEW_TYPE_LOCATION_HEADER -> LocationHeaderViewHolder.create(parent, clickListener)
            VIEW_TYPE_PACKAGE_HEADER -> PackageHeaderViewHolder.create(parent, clickListener)
            VIEW_TYPE_LOCATION_QUANT_ITEM -> {
                // This is read once, when the holder is created. A recycled holder keeps the value
                // from the list it was created under, even after a later submitList changes
                // whether a package header is present.
                val hasPackageHeader =
                    currentList.any { it is QuickInfoListItem.InfoLocationItem.Header.PackageHeader }
                LocationQuantityItemViewHolder.create(
                    parent,
                    clickListener,
                    hasPackageHeader,
                    showLocate
                )
            }
            VIEW_TYPE_LOT_HEADER -> LotHeaderViewHolder.create(parent, clickListener)
            VIEW_TYPE_LOT_QUANT_ITEM -> LotQuantityItemViewHolder.create(
                parent,
                clickListener,
                showLocate
            )
            else -> throw IllegalStateException()
        }
        // The cast is unchecked. It holds only while each view type maps to a holder whose item
        // type matches the item getItemViewType gave that type, because bind receives whatever
        // getItem returns.
        return viewHolder as ViewHolder<QuickInfoListItem>
    }

    override fun onBindViewHolder(holder: ViewHolder<QuickInfoListItem>, position: Int) {
        getItem(position)?.let {
            // Only the row at the final position at bind time gets true. Rows bound earlier are
            // not rebound just because items are appended after them.
            holder.bind(it, position == itemCount - 1)
        }
    }

    override fun getItemViewType(position: Int): Int {
        getItem(position).let {
            // This `when` is used as a value with no else branch. A new QuickInfoListItem subtype
            // will not compile until it gets a branch here and a view type constant.
            return when (it) {
                is QuickInfoListItem.InfoLocationItem.Header.LocationHeader -> VIEW_TYPE_LOCATION_HEADER
                is QuickInfoListItem.InfoLocationItem.Header.PackageHeader -> VIEW_TYPE_PACKAGE_HEADER
                is QuickInfoListItem.InfoLocationItem.LocationQuantityItem -> VIEW_TYPE_LOCATION_QUANT_ITEM
                is QuickInfoListItem.InfoLotItem.LotHeader -> VIEW_TYPE_LOT_HEADER
                is QuickInfoListItem.InfoLotItem.LotQuantityItem -> VIEW_TYPE_LOT_QUANT_ITEM
                is QuickInfoListItem.InfoProductItem.ProductHeader -> VIEW_TYPE_PRODUCT_HEADER
                is QuickInfoListItem.InfoProductItem.ProductQuantityItem -> VIEW_TYPE_PRODUCT_QUANT_ITEM
                is QuickInfoListItem.TypeLabel -> VIEW_TYPE_LABEL
            }
        }
    }

    private object Comparator : DiffUtil.ItemCallback<QuickInfoListItem>() {
        override fun areItemsTheSame(
            oldItem: QuickInfoListItem,
            newItem: QuickInfoListItem
        ): Boolean {
            // Items of different subtypes never count as the same item, so a row whose type
            // changes is removed and reinserted rather than updated.
            return when {
                oldItem is QuickInfoListItem.TypeLabel && newItem is QuickInfoListItem.TypeLabel ->
                    oldItem.label == newItem.label
                oldItem is QuickInfoListItem.InfoProductItem.ProductHeader
                        && newItem is QuickInfoListItem.InfoProductItem.ProductHeader
                    -> oldItem.id == newItem.id
                oldItem is QuickInfoListItem.InfoProductItem.ProductQuantityItem
                        && newItem is QuickInfoListItem.InfoProductItem.ProductQuantityItem
                    -> {
                    val oldQuantData = oldItem.quantData
                    val newQuantData = newItem.quantData
                    // A quant with no id never matches any other item. On every diff it is treated
                    // as removed and reinserted, never as updated in place.
                    if (oldQuantData.id == null || newQuantData.id == null) {
                        false
                    } else {
                        oldQuantData.id == newQuantData.id
                    }
                }
                oldItem is QuickInfoListItem.InfoLocationItem.Header.LocationHeader
                        && newItem is QuickInfoListItem.InfoLocationItem.Header.LocationHeader
                    -> oldItem.id == newItem.id
                oldItem is QuickInfoListItem.InfoLocationItem.Header.PackageHeader
                        && newItem is QuickInfoListItem.InfoLocationItem.Header.PackageHeader
                    -> oldItem.id == newItem.id
                oldItem is QuickInfoListItem.InfoLocationItem.LocationQuantityItem
                        && newItem is QuickInfoListItem.InfoLocationItem.LocationQuantityItem
                    -> {
                    val oldQuantData = oldItem.quantData
                    val newQuantData = newItem.quantData
                    if (oldQuantData.id == null || newQuantData.id == null) {
                        false
                    } else {
                        oldQuantData.id == newQuantData.id
                    }
                }
                oldItem is QuickInfoListItem.InfoLotItem.LotHeader
                        && newItem is QuickInfoListItem.InfoLotItem.LotHeader
                    -> oldItem.id == newItem.id
                oldItem is QuickInfoListItem.InfoLotItem.LotQuantityItem
                        && newItem is QuickInfoListItem.InfoLotItem.LotQuantityItem
                    -> {
                    val oldQuantData = oldItem.quantData
                    val newQuantData = newItem.quantData
                    if (oldQuantData.id == null || newQuantData.id == null) {
                        false
                    } else {
                        oldQuantData.id == newQuantData.id
                    }
                }
                else -> false
            }
        }

        override fun areContentsTheSame(
            oldItem: QuickInfoListItem,
            newItem: QuickInfoListItem
        ): Boolean {
            // Relies on the item classes' equals. Any field left out of equals will not trigger a
            // rebind when it changes.
            return oldItem == newItem
        }
    }

    /**
     * Every holder binds one QuickInfoListItem subtype. isLastItem lets the last row differ from
     * the rest.
     */
    abstract class ViewHolder<T : QuickInfoListItem>(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T, isLastItem: Boolean)
    }

    /**
     * Callbacks for actions on any row, shared by every holder the adapter creates.
     */
    interface Listener {
        fun onOpenLot(lotId: ErpId)
        fun onOpenLocation(locationId: ErpId)
        fun onOpenPackage(packageId: ErpId)
        fun onOpenProduct(productId: ErpId)
        fun onProductDetails()
        fun onOpenForecasted(productId: ErpId)
        fun onOpenProductImage(productId: ErpId, imageLarge: String)
        /**
         * When lotId is null, the locate call names only the product.
         */
        fun onLocate(productId: ErpId, lotId: ErpId? = null)
        fun onLotDetails()
        fun onUpdateProductBarcode()
        fun onUpdateProductQuantity(productId: ErpId)
        fun onTransferItem(quantData: QuickInfoListItem.QuantData)
        fun onUpdateQuantity(quantData: QuickInfoListItem.QuantData)
        fun onStockQuantityDetails(quantId: ErpId)
        fun onRelocateQuant(quantId: ErpId, companyId: ErpId)
        fun onRelocateLocation(companyId: ErpId)
        fun onRelocateProductFromParentLocation(
            parentLocationId: ErpId,
            productId: ErpId,
            companyId: ErpId
        )
        fun onReplenishAction()
        fun onReplenishProduct(productId: ErpId)
        fun openListOfPutawayRulesLocations(productId: ErpId, categoryId: ErpId)
        fun openListOfPutawayRulesProducts(locationId: ErpId)
        fun onClickPackageType(packageId: ErpId, packageType: ErpIdPair)
        fun onClickShippingWeight(packageId: ErpId, shippingWeight: Float)
        fun onScrap(quantData: QuickInfoListItem.QuantData)
    }

    companion object {
        /**
         * These values must stay distinct. They are used only between getItemViewType and
         * onCreateViewHolder.
         */
        private const val VIEW_TYPE_LABEL = 1
        private const val VIEW_TYPE_PRODUCT_HEADER = 2
        private const val VIEW_TYPE_PRODUCT_QUANT_ITEM = 3
        private const val VIEW_TYPE_LOCATION_HEADER = 4
        private const val VIEW_TYPE_PACKAGE_HEADER = 5
        private const val VIEW_TYPE_LOCATION_QUANT_ITEM = 6
        private const val VIEW_TYPE_LOT_HEADER = 7
        private const val VIEW_TYPE_LOT_QUANT_ITEM = 8
    }
}
