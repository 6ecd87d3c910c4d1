package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.ListItemInfoExtendedChildBinding
import com.bririzo.merp.databinding.ListItemInfoProductGroupNewBinding
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem

class QuickInfoListItemRecyclerAdapter(
    private val clickListener: Listener,
    private val showLocate: Boolean,
    private val showReplenishBtn: Boolean
) : ListAdapter<QuickInfoListItem, QuickInfoListItemRecyclerAdapter.ViewHolder<QuickInfoListItem>>(ItemDiffCallBack) {

    companion object

    /**
     * Both checks use full equality, so an item whose fields change is never matched to its old
     * entry. DiffUtil then removes the old row and inserts a new one instead of rebinding it in
     * place.
     */
    object ItemDiffCallBack : DiffUtil.ItemCallback<QuickInfoListItem>() {

        override fun areItemsTheSame(
            oldItem: QuickInfoListItem,
            newItem: QuickInfoListItem
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: QuickInfoListItem,
            newItem: QuickInfoListItem
        ): Boolean {
            // DiffUtil calls this only after areItemsTheSame returned true, so with equality in
            // both checks this always returns true.
            return oldItem == newItem
        }
    }

    /**
     * Each row type binds its own subtype of QuickInfoListItem. isLastItem tells the holder
     * whether the item is the final row.
     */
    abstract class ViewHolder<T : QuickInfoListItem>(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        abstract fun bind(item: T, isLastItem: Boolean)
    }

    class ProductHeaderViewHolder private constructor(
        private val binding: ListItemInfoProductGroupNewBinding,
        private val clickListener: Listener,
        private val showLocate: Boolean,
        private val showReplenishBtn: Boolean
    ) : ViewHolder<QuickInfoListItem.InfoProductItem.ProductHeader>(binding.root) {

        companion object {
            fun create(
                parent: ViewGroup,
                clickListener: Listener,
                showLocate: Boolean,
                showReplenishBtn: Boolean,
            ): ProductHeaderViewHolder {
                // attachToRoot is false because RecyclerView attaches the view itself. Passing
                // parent still gives the root view its layout params.
                val binding = ListItemInfoProductGroupNewBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return ProductHeaderViewHolder(
                    binding = binding,
                    clickListener = clickListener,
                    showLocate = showLocate,
                    showReplenishBtn = showReplenishBtn
                )
            }

            private fun onUpdateQuantityClick(
                holder: ProductHeaderViewHolder,
                item: QuickInfoListItem.InfoProductItem.ProductHeader,
                view: View,
            ) {
                // The analytics event is logged before the listener runs, so the click is counted
                // even if the listener throws.
                Events.evenInfoMenu("click_update_quantity_product")
                holder.clickListener.onUpdateProductQuantity(item.id)
            }

            private fun onUpdateBarcodeClick(
                holder: ProductHeaderViewHolder,
                view: View,
            ) {
                Events.evenInfoMenu("click_change_product_barcode")
                holder.clickListener.onUpdateProductBarcode()
            }
            private fun onReplenishClick(
                holder: ProductHeaderViewHolder,
                item: QuickInfoListItem.InfoProductItem.ProductHeader,
                view: View,
            ) {
                Events.evenInfoMenu("click_replenish_product")
                holder.clickListener.onReplenishProduct(item.id)
            }

            private fun onProductImageClick(
                holder: ProductHeaderViewHolder,
                item: QuickInfoListItem.InfoProductItem.ProductHeader,
                view: View,
            ) {
                Events.evenInfoMenu("click_product_image")
                // The large image is passed along with the id, so the listener gets both from the
                // row.
                holder.clickListener.onOpenProductImage(item.id, item.imageLarge)
            }

            private fun onProductDetailsClick(
                holder: ProductHeaderViewHolder,
                view: View,
            ) {
                Events.evenInfoMenu("click_product_details")
                holder.clickListener.onProductDetails()
            }

            private fun onForecastedClick(
                holder: ProductHeaderViewHolder,
                item: QuickInfoListItem.InfoProductItem.ProductHeader,
                view: View,
            ) {
                Events.evenInfoMenu("click_product_forecasted")
                holder.clickListener.onOpenForecasted(item.id)
            }

            private fun onPutawayClick(
                holder: ProductHeaderViewHolder,
                item: QuickInfoListItem.InfoProductItem.ProductHeader,
                view: View,
            ) {
                Events.evenInfoMenu("click_product_putaway")
                // The category id is sent with the product id when opening the putaway rule
                // locations.
                holder.clickListener.openListOfPutawayRulesLocations(
                    item.id,
                    item.productCategoryId
                )
            }

            /**
             * Unlike the other handlers, this logs no analytics event.
             */
            private fun onLocate(
                holder: ProductHeaderViewHolder,
                item: QuickInfoListItem.InfoProductItem.ProductHeader
            ) {
                holder.clickListener.onLocate(item.id)
            }
        }

    }

    /**
     * Quantity rows take only the locate flag. The replenish flag is used only by the product
     * header.
     */
    class ProductQuantityItemViewHolder private constructor(
        private val binding: ListItemInfoExtendedChildBinding,
        private val clickListener: Listener,
        private val showLocate: Boolean
    ) : ViewHolder<QuickInfoListItem.InfoProductItem.ProductQuantityItem>(binding.root) {
        companion object {
            fun create(
                parent: ViewGroup,
                clickListener: Listener,
                showLocate: Boolean
            ): ProductQuantityItemViewHolder {
                val binding = ListItemInfoExtendedChildBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return ProductQuantityItemViewHolder(
                    binding = binding,
                    clickListener = clickListener,
                    showLocate = showLocate
                )
            }
        }

    }

}
