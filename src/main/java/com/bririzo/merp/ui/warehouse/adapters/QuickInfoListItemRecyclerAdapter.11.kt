package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.ItemTypeLabelBinding
import com.bririzo.merp.databinding.ListItemInfoExtendedChildBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem

class QuickInfoListItemRecyclerAdapter(
    private val clickListener: Listener,
    private val showLocate: Boolean
): ListAdapter<QuickInfoListItem, QuickInfoListItemRecyclerAdapter.ViewHolder<QuickInfoListItem>>(QuickInfoListItemCallBack) {

    companion object

    /**
     * The casts are unchecked because each holder is typed on one item subtype. They hold only
     * while getItemViewType maps each subtype to its own id.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder<QuickInfoListItem> {
        // Ids 0 and 2 must match what getItemViewType returns. Any other id throws, so a new item
        // subtype needs a holder here too.
        return when (viewType) {
            0 -> ProductQuantityItemViewHolder.create(parent, clickListener = clickListener, showLocate) as ViewHolder<QuickInfoListItem>
            2 -> TypeLabelViewHolder.create(parent) as ViewHolder<QuickInfoListItem>
            else -> throw RuntimeException("View type not implemented")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder<QuickInfoListItem>, position: Int) {
        val item = getItem(position)
        // isLastItem is true only for the final position of the current list.
        holder.bind(item, position == currentList.size - 1)
    }

    // View type ids must match the ones handled in onCreateViewHolder
    override fun getItemViewType(position: Int): Int {
        // This when has no else branch, so adding a QuickInfoListItem subtype stops compilation
        // until it gets an id here.
        return when(currentList[position]) {
            is QuickInfoListItem.InfoProductItem.ProductQuantityItem -> 0
            is QuickInfoListItem.TypeLabel -> 2
        }
    }

    class ProductQuantityItemViewHolder private constructor(
        private val binding: ListItemInfoExtendedChildBinding,
        private val clickListener: Listener,
        private val showLocate: Boolean
    ): ViewHolder<QuickInfoListItem.InfoProductItem.ProductQuantityItem>(binding.root) {

        override fun bind(
            item: QuickInfoListItem.InfoProductItem.ProductQuantityItem,
            isLastItem: Boolean
        ) {
            val data = item.data
            // Holders are recycled, so the listeners are set again on every bind to capture this
            // item's data.
            binding.packageButton.setOnClickListener { onPackageClick(data, this, it) }
            binding.detailsButton.setOnClickListener { onDetailsClick(data, this, it) }
            binding.transferButton.setOnClickListener { onTransferClick(this, data, it) }
            binding.scrapButton.setOnClickListener { onScrapClick(this, data, it) }
            binding.relocateButton.setOnClickListener { onRelocateClick(data, this, it) }
            // Visibility is set on every bind so that a recycled view never keeps a stale state.
            binding.locateButton.visibility = if (showLocate) View.VISIBLE else View.GONE
            binding.locateButton.setOnClickListener { onLocateResult(data.productId, this, data.locationId) }
        }

        companion object {
            fun create(parent: ViewGroup, clickListener: Listener, showLocate: Boolean): ProductQuantityItemViewHolder {
                // attachToParent is false because RecyclerView attaches the item view itself.
                val binding = ListItemInfoExtendedChildBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return ProductQuantityItemViewHolder(binding, clickListener, showLocate)
            }

            private fun onPackageClick(
                data: QuickInfoListItem.QuantData,
                holder: ProductQuantityItemViewHolder,
                view: View
            ) {
                (Events::evenInfoMenu)("click_package_product_quant")

                // The event is logged even when there is no package key, and in that case nothing
                // opens.
                data.pack?.key?.let { holder.clickListener.onOpenPackage(it) }
            }

            private fun onDetailsClick(
                data: QuickInfoListItem.QuantData,
                holder: ProductQuantityItemViewHolder,
                view: View
            ) {
                (Events::evenInfoMenu)("click_details_product_quant")

                // A quant without an id logs the event but triggers no callback.
                data.id?.let { holder.clickListener.onStockQuantityDetails(it) }
            }

            private fun onTransferClick(
                holder: ProductQuantityItemViewHolder,
                data: QuickInfoListItem.QuantData,
                view: View
            ) {
                (Events::evenInfoMenu)("click_transfer_product_quant")

                holder.clickListener.onTransferItem(data)
            }

            private fun onScrapClick(
                holder: ProductQuantityItemViewHolder,
                data: QuickInfoListItem.QuantData,
                view: View
            ) {
                (Events::evenInfoMenu)("click_scrap_product_quant")

                holder.clickListener.onScrap(data)
            }

            private fun onRelocateClick(
                data: QuickInfoListItem.QuantData,
                holder: ProductQuantityItemViewHolder,
                view: View
            ) {
                (Events::evenInfoMenu)("click_relocate_product_quant")

                data.id?.let { holder.clickListener.onRelocateQuant(it, data.companyId) }
            }

            private fun onLocateResult(
                id: ErpId?,
                holder: ProductQuantityItemViewHolder,
                id1: ErpId?
            ) {
                // onLocate fires only when productId is non-null, and the location may still be
                // null. No analytics event is sent for this button.
                id?.let {
                    holder.clickListener.onLocate(it, id1)
                }
            }
        }
    }

    class TypeLabelViewHolder private constructor(
        private val binding: ItemTypeLabelBinding
    ): ViewHolder<QuickInfoListItem.TypeLabel>(binding.root) {
        override fun bind(
            item: QuickInfoListItem.TypeLabel,
            isLastItem: Boolean
        ) {
            binding.label.text = item.label
            // The drawable goes on the start side, and 0 leaves the other sides without one.
            binding.label.setCompoundDrawablesWithIntrinsicBounds(item.drawable, 0, 0, 0)
        }

        companion object {
            fun create(parent: ViewGroup): TypeLabelViewHolder {
                val binding = ItemTypeLabelBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return TypeLabelViewHolder(binding)
            }
        }

    }

    /**
     * T lets each subclass bind its own item subtype without casting.
     */
    abstract class ViewHolder<T: QuickInfoListItem>(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T, isLastItem: Boolean)
    }

}
