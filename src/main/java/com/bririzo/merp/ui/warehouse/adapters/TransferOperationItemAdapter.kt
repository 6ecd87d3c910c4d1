/*
 * Shows the lines of a stock transfer in a RecyclerView, where each item is either a single pack
 * operation or a whole package level, and both kinds are drawn with the same ItemStockMoveBinding
 * layout. getItemViewType maps each item subtype to a view type constant, onCreateViewHolder
 * builds the matching holder for it, and onBindViewHolder hands the item to that holder's bind. A
 * DiffUtil callback matches items by id within the same subtype and then compares their record
 * contents, so only changed rows are rebound. The two flags from the constructor are passed down
 * to the holders, and every click is reported through Listener.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ItemStockMoveBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.ValueHelper

/**
 * isPickingWave controls whether pack rows show picking name and source document, and
 * showNotProcessed switches pack rows between the remaining quantity and the done quantity, and
 * hides package and owner when set.
 */
class TransferOperationItemAdapter(
    private val isPickingWave: Boolean,
    private val showNotProcessed: Boolean,
    private val listener: Listener
): ListAdapter<TransferOperationItem, TransferOperationItemAdapter.TransferOperationItemViewHolder<TransferOperationItem>>(
    TransferOperationItemDiffUtilCallback
) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TransferOperationItemViewHolder<TransferOperationItem> {
        // Both view types inflate the same layout, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        val binding = ItemStockMoveBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The cast works because getItemViewType gives each subtype its own constant, so each
        // holder is only bound with items of its own subtype.
        @Suppress("UNCHECKED_CAST")
        return when (viewType) {
            VIEW_TYPE_PACK_OPERATION -> {
                PackOperationItemViewHolder(isPickingWave, showNotProcessed, binding, listener)
            }
            VIEW_TYPE_PACKAGE_LEVEL -> {
                // The argument order here differs from PackOperationItemViewHolder, with
                // showNotProcessed placed last.
                PackageLevelItemViewHolder(binding, listener, showNotProcessed)
            }
            else -> throw IllegalStateException()
        } as TransferOperationItemViewHolder<TransferOperationItem>
    }

    override fun onBindViewHolder(
        holder: TransferOperationItemViewHolder<TransferOperationItem>,
        position: Int
    ) {
        val stockMove = getItem(position)
        holder.bind(stockMove)
    }

    /**
     * The when has no else branch, so it only handles these two subtypes, and any other view type
     * makes onCreateViewHolder throw.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is TransferOperationItem.PackOperationItem -> VIEW_TYPE_PACK_OPERATION
            is TransferOperationItem.PackageLevelItem -> VIEW_TYPE_PACKAGE_LEVEL
        }
    }

    private object TransferOperationItemDiffUtilCallback: DiffUtil.ItemCallback<TransferOperationItem>() {
        override fun areItemsTheSame(
            oldItem: TransferOperationItem,
            newItem: TransferOperationItem
        ): Boolean = when {
            // An item whose subtype changed never counts as the same item, so DiffUtil treats it
            // as a removal followed by an insertion.
            oldItem is TransferOperationItem.PackOperationItem && newItem is TransferOperationItem.PackOperationItem -> {
                oldItem.packOperation.id == newItem.packOperation.id
            }

            oldItem is TransferOperationItem.PackageLevelItem && newItem is TransferOperationItem.PackageLevelItem -> {
                oldItem.packageLevel.id == newItem.packageLevel.id
            }

            else -> false
        }

        /**
         * DiffUtil calls this only for pairs that areItemsTheSame accepted, so the else branch is
         * reached only for mixed subtypes.
         */
        override fun areContentsTheSame(
            oldItem: TransferOperationItem,
            newItem: TransferOperationItem
        ): Boolean = when {
            oldItem is TransferOperationItem.PackOperationItem && newItem is TransferOperationItem.PackOperationItem -> {
                arePackOperationItemsContentSame(oldItem, newItem)
            }

            oldItem is TransferOperationItem.PackageLevelItem && newItem is TransferOperationItem.PackageLevelItem -> {
                arePackageLevelItemsContentSame(oldItem, newItem)
            }

            else -> false
        }

        /**
         * Two nulls, or the same instance, count as equal through the identity check, while one
         * null against a record counts as different.
         */
        private fun hasSameRecordContent(oldRecord: ErpRecord?, newRecord: ErpRecord?): Boolean {
            if (oldRecord === newRecord) {
                return true
            }

            if (oldRecord == null || newRecord == null) {
                return false
            }

            // Both records are non-null here, and the decision is left to ErpRecord.contentEquals.
            return oldRecord.contentEquals(newRecord)
        }

        private fun arePackOperationItemsContentSame(
            oldItem: TransferOperationItem.PackOperationItem,
            newItem: TransferOperationItem.PackOperationItem,
        ): Boolean {
            val oldPackOperation = oldItem.packOperation
            val newPackOperation = newItem.packOperation
            // initialDemandOfMove and isGroup are compared as well because bind reads them for the
            // initial quantity line and for picking and source visibility, so a change in either
            // one rebinds the row.
            return hasSameRecordContent(oldPackOperation, newPackOperation) &&
                oldPackOperation.initialDemandOfMove == newPackOperation.initialDemandOfMove &&
                oldPackOperation.isGroup == newPackOperation.isGroup &&
                hasSameRecordContent(oldItem.stockMove, newItem.stockMove)
        }

        private fun arePackageLevelItemsContentSame(
            oldItem: TransferOperationItem.PackageLevelItem,
            newItem: TransferOperationItem.PackageLevelItem,
        ): Boolean {
            if (!hasSameRecordContent(oldItem.packageLevel, newItem.packageLevel)) {
                return false
            }

            // orEmpty makes a null list equal to an empty one, so null against empty does not
            // count as a content change.
            val oldPackOperations = oldItem.packageLevel.getPackOperationsForPackages().orEmpty()
            val newPackOperations = newItem.packageLevel.getPackOperationsForPackages().orEmpty()
            if (oldPackOperations.size != newPackOperations.size) {
                return false
            }

            // The lists are compared position by position, so the same operations in a different
            // order count as changed content.
            return oldPackOperations.indices.all { index ->
                val oldPackOperation = oldPackOperations[index]
                val newPackOperation = newPackOperations[index]
                hasSameRecordContent(oldPackOperation, newPackOperation) &&
                    oldPackOperation.initialDemandOfMove == newPackOperation.initialDemandOfMove &&
                    oldPackOperation.isGroup == newPackOperation.isGroup
            }
        }
    }

    class PackageLevelItemViewHolder(
        binding: ItemStockMoveBinding,
        private val listener: Listener,
        private val showNotProcessed: Boolean
    ): TransferOperationItemViewHolder<TransferOperationItem.PackageLevelItem>(binding) {

        override fun bind(item: TransferOperationItem.PackageLevelItem) {
            val packageLevel = item.packageLevel

            // The package name is placed in the product name view of the shared layout.
            binding.productName.text = packageLevel.`package`?.value.orEmpty()

            val packOperationsForPackages = packageLevel.packOperationsForPackages
            if (!packOperationsForPackages.isNullOrEmpty()) {
                binding.recyclerForProductsInPack.visibility = View.VISIBLE
                // A fresh nested adapter is created on every bind, and a click on any product
                // inside the package reports the whole package item to the listener.
                val adapter = ProductsInPackAdapter(showNotProcessed) {
                    listener.onItemClick(item)
                }
                // Stable ids must be set before the adapter is attached, because RecyclerView
                // rejects setHasStableIds once the adapter has observers.
                adapter.setHasStableIds(true)
                binding.recyclerForProductsInPack.adapter = adapter
                adapter.submitList(packOperationsForPackages)
            } else {
                binding.recyclerForProductsInPack.visibility = View.GONE
            }

            // The block after the elvis runs only when the source name is null, because the first
            // lambda returns Unit, which is never null.
            packageLevel.source?.value?.let {
                binding.textViewSource.text = it
                binding.textViewSource.visibility = View.VISIBLE
            } ?: let {
                binding.textViewSource.visibility = View.GONE
            }

            packageLevel.destination?.value?.let {
                binding.textViewDest.text = it
                binding.textViewDest.visibility = View.VISIBLE
            } ?: let {
                binding.textViewDest.visibility = View.GONE
            }

            // Lot and count are pack operation fields in the shared layout, so they are hidden for
            // package rows.
            binding.tvLotLabel.visibility = View.GONE
            binding.textCount.visibility = View.GONE

            binding.root.setOnClickListener {
                listener.onItemClick(item)
            }
        }
    }

    class PackOperationItemViewHolder(
        private val isPickingWave: Boolean,
        private val showNotProcessed: Boolean,
        binding: ItemStockMoveBinding,
        private val listener: Listener
    ): TransferOperationItemViewHolder<TransferOperationItem.PackOperationItem>(binding) {

        /**
         * Every view that bind touches is set to both visible and gone across its branches, so a
         * recycled holder keeps no state from the previous item.
         */
        override fun bind(item: TransferOperationItem.PackOperationItem) {
            val packOperation = item.packOperation

            binding.productName.text = packOperation.product?.value.orEmpty()
            binding.recyclerForProductsInPack.visibility = View.GONE

            // The initial demand line appears only for a positive value, and zero or a negative
            // value hides it.
            if (packOperation.initialDemandOfMove > 0f) {
                binding.initialQty.visibility = View.VISIBLE
                binding.initialQty.text = itemView.context.getString(
                    R.string.Initial_with_qty,
                    ValueHelper.floatToString(packOperation.initialDemandOfMove)
                )
            } else {
                binding.initialQty.visibility = View.GONE
            }

            if (isPickingWave) {
                packOperation.picking?.value?.let {
                    binding.tvPickingName.text = it
                    // Group operations hide the picking name even when one exists, and the source
                    // document below follows the same rule.
                    binding.tvPickingName.visibility = if (!packOperation.isGroup) View.VISIBLE else View.GONE
                } ?: let {
                    binding.tvPickingName.visibility = View.GONE
                }
                binding.tvSourceDocument.text = packOperation.getOrigin()
                binding.tvSourceDocument.visibility = if (!packOperation.isGroup) View.VISIBLE else View.GONE
            } else {
                binding.tvSourceDocument.visibility = View.GONE
                binding.tvPickingName.visibility = View.GONE
            }

            binding.additionText.visibility = View.GONE
            // The reservation button is always hidden here, even though a click listener is
            // attached to it below.
            binding.btnReservationInfo.visibility = View.GONE

            // Quantity shown depends on the server version and on whether the operation is processed
            val count = if (ErpService.getInstance().isV11AndHigher) {
                // For example, on v11 or later with showNotProcessed set, productUomQTY 10,
                // doneQTY 3 and a qty_done field present, the count is scale(10 - 3) = 7. Without
                // showNotProcessed the count is doneQTY, which is 3. On older servers the count is
                // doneQTY for processed operations and the remaining quantity otherwise.
                when {
                    // The subtraction is used only when FieldsProvider reports qty_done on the
                    // PackOperation model, so doneQTY is known to come from that field.
                    showNotProcessed && packOperation.doneQTY > 0f &&
                            FieldsProvider.getInstance().isContainsField(
                                PackOperation.getModel(), "qty_done"
                            ) -> ValueHelper.scale(packOperation.productUomQTY - packOperation.doneQTY)
                    // Serial-tracked operations show getProductQTY rather than productUomQTY when
                    // not yet processed.
                    showNotProcessed && packOperation.isSerialTracking -> packOperation.getProductQTY()
                    showNotProcessed -> packOperation.productUomQTY
                    else -> packOperation.doneQTY
                }
            } else {
                if (packOperation.isProcessed) {
                    packOperation.doneQTY
                } else {
                    ValueHelper.scale(packOperation.productUomQTY - packOperation.doneQTY)
                }
            }
            // A space and the unit name are added only when a unit value exists, and otherwise the
            // count is shown alone.
            binding.textCount.text = "${ValueHelper.floatToString(count)}${packOperation.productUOM?.value?.let { " $it" } ?: ""}"
            binding.textCount.visibility = View.VISIBLE

            packOperation.location?.value?.let {
                binding.textViewSource.text = it
                binding.textViewSource.visibility = View.VISIBLE
            } ?: let {
                binding.textViewSource.visibility = View.GONE
            }

            packOperation.destination?.value?.let {
                binding.textViewDest.text = it
                binding.textViewDest.visibility = View.VISIBLE
            } ?: let {
                binding.textViewDest.visibility = View.GONE
            }


            // lotName is a plain string, so it is shown directly, and null hides the label.
            packOperation.lotName?.let {
                binding.tvLotLabel.text = it
                binding.tvLotLabel.visibility = View.VISIBLE
            } ?: let {
                binding.tvLotLabel.visibility = View.GONE
            }


            // The destination package and the owner are shown only in the processed view, which is
            // when showNotProcessed is false.
            if (!showNotProcessed) {
                packOperation.getDestinationPackageToDisplay()?.value?.let {
                    binding.tvPackage.text = it
                    binding.tvPackage.visibility = View.VISIBLE
                } ?: let {
                    binding.tvPackage.visibility = View.GONE
                }
                packOperation.owner?.value?.let {
                    binding.tvOwner.text = it
                    binding.tvOwner.visibility = View.VISIBLE
                } ?: let {
                    binding.tvOwner.visibility = View.GONE
                }
            } else {
                binding.tvPackage.visibility = View.GONE
                binding.tvOwner.visibility = View.GONE
            }

            // Listeners are set again on every bind so that they capture the item currently shown
            // rather than one from an earlier bind.
            binding.root.setOnClickListener {
                listener.onItemClick(item)
            }
            binding.btnTransferToQuickInfo.setOnClickListener {
                listener.onTransferToQuickInfoClick(item)
            }
            binding.btnReservationInfo.setOnClickListener {
                // A product with a null key fires no reservation callback.
                packOperation.product?.key?.let {
                    listener.onReservationInfoClick(it)
                }
            }
        }
    }


    /**
     * Both holders inherit from this class and read the shared binding through the protected
     * property.
     */
    abstract class TransferOperationItemViewHolder<T: TransferOperationItem>(
        protected val binding: ItemStockMoveBinding
    ): RecyclerView.ViewHolder(binding.root) {

        abstract fun bind(item: T)

    }


    /**
     * Implemented by the screen that hosts the list, which receives row clicks, quick-info clicks
     * and reservation requests with a product id.
     */
    interface Listener {

        fun onItemClick(item: TransferOperationItem)
        fun onTransferToQuickInfoClick(item: TransferOperationItem.PackOperationItem)
        fun onReservationInfoClick(productId: ErpId)

    }

    companion object {

        /**
         * Only the distinctness of these two values matters, and any other value makes
         * onCreateViewHolder throw IllegalStateException.
         */
        private const val VIEW_TYPE_PACK_OPERATION = 1
        private const val VIEW_TYPE_PACKAGE_LEVEL = 2

    }
}
