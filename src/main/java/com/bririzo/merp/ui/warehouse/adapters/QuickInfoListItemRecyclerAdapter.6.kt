package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil.ItemCallback
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemInfoExtendedChildBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.getColorFromAttr

/**
 * ListAdapter for QuickInfoListItem rows. showLocate is passed to each holder to allow the locate
 * label, and clickListener receives every row action.
 */
class QuickInfoListItemRecyclerAdapter(
    private val clickListener: Listener,
    private val showLocate: Boolean
) : ListAdapter<QuickInfoListItem, QuickInfoListItemRecyclerAdapter.ViewHolder<QuickInfoListItem>>(
    DIFF_CALLBACK
) {

    /**
     * Base holder typed by the item subtype it binds. isLastItem lets the holder style the final
     * row differently.
     */
    abstract class ViewHolder<T : QuickInfoListItem>(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T, isLastItem: Boolean)
    }

    companion object {

        private val DIFF_CALLBACK: ItemCallback<QuickInfoListItem> =
            object : ItemCallback<QuickInfoListItem>() {
                override fun areItemsTheSame(
                    oldItem: QuickInfoListItem,
                    newItem: QuickInfoListItem
                ): Boolean {
                    // A null quantKey never matches, not even another null, so keyless items are
                    // always diffed as a removal plus an insertion.
                    return oldItem.quantData.quantKey != null && oldItem.quantData.quantKey == newItem.quantData.quantKey
                }

                override fun areContentsTheSame(
                    oldItem: QuickInfoListItem,
                    newItem: QuickInfoListItem
                ): Boolean {
                    // Contents count as unchanged whenever the titles match. No other field is
                    // compared here.
                    return oldItem.title == newItem.title
                }
            }
    }

    class LotQuantityItemViewHolder private constructor(
        private val binding: ListItemInfoExtendedChildBinding,
        private val clickListener: Listener,
        private val showLocate: Boolean
    ) : ViewHolder<QuickInfoListItem.InfoLotItem.LotQuantityItem>(binding.root) {
        override fun bind(item: QuickInfoListItem.InfoLotItem.LotQuantityItem, isLastItem: Boolean) {
            // Only the last row gets the card's rounded bottom corners. Both branches set the
            // background because holders are reused across positions.
            if (isLastItem) {
                binding.getRoot()
                    .setBackgroundResource(R.drawable.card_bottom_radius)
            } else {
                binding.getRoot()
                    .setBackgroundResource(R.drawable.card_without_radius)
            }
            val (quantData, settings) = item
            // The title is overwritten only when the location value is non-empty. Otherwise it
            // keeps whatever text it already had.
            quantData.location?.let{
                if (it.value?.isNotEmpty() ==true) {
                    binding.title.text = it.value
                }
            }
            // The unit is appended after a space when present, so a unit of "kg" adds " kg". A
            // null unit adds nothing.
            binding.quantQtyValue.text =
                ValueHelper.floatToString(quantData.quantity) + (quantData.productUom?.let { " $it" } ?: "")
            // Negative quantities are drawn in red, and zero or positive ones use the theme
            // colour.
            if (quantData.quantity < 0) {
                binding.quantQtyValue
                    .setTextColor(binding.getRoot().context.resources.getColor(R.color.red))
            } else {
                binding.quantQtyValue
                    .setTextColor(binding.getRoot().context.getColorFromAttr(R.attr.darkBlue90))
            }
            binding.quantQtyLabel.visibility =
                if (settings.isHideProductsQty) View.GONE else View.VISIBLE
            binding.quantQtyValue.visibility =
                if (settings.isHideProductsQty) View.GONE else View.VISIBLE
            // The owner, pack and lot rows follow one rule. They are visible only for a non-empty
            // value, and every view is set in both branches so a reused holder never keeps a stale
            // state.
            quantData.owner.let {
                if (it?.value?.isNotEmpty() ==true) {
                    binding.quantOwnerLabel.visibility = View.VISIBLE
                    binding.quantOwnerColon.visibility = View.VISIBLE
                    binding.quantOwnerValue.visibility = View.VISIBLE
                    binding.quantOwnerValue.text = it?.value
                } else {
                    binding.quantOwnerLabel.visibility = View.GONE
                    binding.quantOwnerColon.visibility = View.GONE
                    binding.quantOwnerValue.visibility = View.GONE
                }
            }
            quantData.pack.let {
                if (it?.value?.isNotEmpty() ==true) {
                    binding.quantPackLabel.visibility = View.VISIBLE
                    binding.quantPackColon.visibility = View.VISIBLE
                    binding.quantPackValue.visibility = View.VISIBLE
                    binding.quantPackImageArrow.visibility = View.VISIBLE
                    binding.quantPackValue.text = it?.value
                } else {
                    binding.quantPackLabel.visibility = View.GONE
                    binding.quantPackColon.visibility = View.GONE
                    binding.quantPackValue.visibility = View.GONE
                    binding.quantPackImageArrow.visibility = View.GONE
                }
            }
            quantData.lot.let {
                if (it?.value?.isNotEmpty() ==true) {
                    binding.quantLotLabel.visibility = View.VISIBLE
                    binding.quantLotColon.visibility = View.VISIBLE
                    binding.quantLotValue.visibility = View.VISIBLE
                    // The lot arrow stays hidden even when the lot row is shown.
                    binding.quantLotImageArrow.visibility = View.GONE
                    binding.quantLotValue.text = it?.value
                    // The label is switched between serial and lot only on v13 and higher. On
                    // older servers it keeps its existing text.
                    if (ErpService.getInstance().isV13AndHigher) {
                        val isSerial = quantData.tracking == "serial"
                        if (isSerial) {
                            binding.quantLotLabel.setText(R.string.label_serial)
                        } else {
                            binding.quantLotLabel.setText(R.string.label_lot)
                        }
                    }
                } else {
                    binding.quantLotLabel.visibility = View.GONE
                    binding.quantLotColon.visibility = View.GONE
                    binding.quantLotValue.visibility = View.GONE
                    binding.quantLotImageArrow.visibility = View.GONE
                }
            }
            // Only a positive reserved quantity shows its row. Zero or negative values hide it.
            val resrvedQty =
                (if (quantData.reservedQuantity > 0) quantData.reservedQuantity else null)
            if (resrvedQty != null) {
                val reservedQtyStr = ValueHelper.floatToString(resrvedQty) +
                        (quantData.productUom?.let { " $it" } ?: "")

                binding.quantReservedQtyLabel.visibility = (View.VISIBLE)
                binding.quantReservedQtyColon.visibility = (View.VISIBLE)
                binding.quantReservedQtyValue.visibility = (View.VISIBLE)

                binding.quantReservedQtyValue.text = reservedQtyStr
            } else {
                binding.quantReservedQtyLabel.visibility = (View.GONE)
                binding.quantReservedQtyColon.visibility = (View.GONE)
                binding.quantReservedQtyValue.visibility = (View.GONE)
            }

            // The row is hidden when the date is null or when the translation yields null.
            val incomingDate = quantData.incomingDate?.let {
                ValueHelper.applyDateTimeTranslation(
                    binding.root.context,
                    it,
                    ErpFieldType.DATE_TIME,
                    ErpService.getInstance().session.timeZone
                )?.toString()
            }
            if (incomingDate != null) {
                binding.quantIncomingDateLabel.visibility = (View.VISIBLE)
                binding.quantIncomingDateColon.visibility = (View.VISIBLE)
                binding.quantIncomingDateValue.visibility = (View.VISIBLE)

                binding.quantIncomingDateValue.text = incomingDate
            } else {
                binding.quantIncomingDateLabel.visibility = (View.GONE)
                binding.quantIncomingDateColon.visibility = (View.GONE)
                binding.quantIncomingDateValue.visibility = (View.GONE)
            }

            val expirationDate = quantData.expirationDate?.let {
                ValueHelper.applyDateTimeTranslation(
                    binding.root.context,
                    it,
                    ErpFieldType.DATE_TIME,
                    ErpService.getInstance().session.timeZone
                )?.toString()
            }
            if (expirationDate != null) {
                binding.quantExpirationDateLabel.visibility = (View.VISIBLE)
                binding.quantExpirationDateColon.visibility = (View.VISIBLE)
                binding.quantExpirationDateValue.visibility = (View.VISIBLE)

                binding.quantExpirationDateValue.text = expirationDate
            } else {
                binding.quantExpirationDateLabel.visibility = (View.GONE)
                binding.quantExpirationDateColon.visibility = (View.GONE)
                binding.quantExpirationDateValue.visibility = (View.GONE)
            }

            binding.btnTransfer.visibility = if (settings.isInternalTransferMenuEnabled)
                View.VISIBLE
            else
                View.GONE
            binding.title.setOnClickListener {
                clickListener.onLocationClicked(quantData)
            }
            // A single listener is shared by the label, colon, value and arrow so that the whole
            // pack row responds to a tap.
            val packListener = View.OnClickListener {
                clickListener.onPackClicked(quantData)
            }
            binding.quantPackLabel.setOnClickListener(packListener)
            binding.quantPackColon.setOnClickListener(packListener)
            binding.quantPackValue.setOnClickListener(packListener)
            binding.quantPackImageArrow.setOnClickListener(packListener)
            binding.btnTransfer.setOnClickListener {
                clickListener.onTransferClicked(quantData)
            }
            // Relocate is offered only when it is enabled in settings and the quantity is strictly
            // positive.
            binding.btnRelocate.visibility =
                if (settings.isRelocateEnabled && quantData.quantity > 0) View.VISIBLE else View.GONE
            binding.btnRelocate.setOnClickListener {
                clickListener.onRelocateClicked(quantData)
            }
            val productId = if (item.quantData.product != null) item.quantData.product?.key else null
            // The lot key is passed on only for serial-tracked products
            val packageId =
                if (item.quantData.lot != null && item.quantData.tracking == "serial") item.quantData.lot?.key else null
            // Locate is shown only when the adapter allows it and a product key exists. packageId
            // may still be null here.
            setupLocateLabel(
                binding.labelLocate,
                showLocate && productId != null
            ) {
                clickListener.onLocateClicked(productId, packageId)
            }
        }

        companion object {
            fun create(
                parent: ViewGroup,
                clickListener: Listener,
                showLocate: Boolean
            ): LotQuantityItemViewHolder {
                val binding: ListItemInfoExtendedChildBinding = ListItemInfoExtendedChildBinding
                    .inflate(LayoutInflater.from(parent.context), parent, false)

                return LotQuantityItemViewHolder(binding, clickListener, showLocate)
            }
        }
    }
}
