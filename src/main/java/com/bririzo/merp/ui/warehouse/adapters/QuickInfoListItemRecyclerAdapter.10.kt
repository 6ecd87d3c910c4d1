package com.bririzo.merp.ui.warehouse.adapters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemInfoExtendedChildBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsData
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.getColorFromAttr

/**
 * Adapter for the quick info list; each row reports taps through the Listener and may show a
 * locate label when showLocate is true.
 */
class QuickInfoListItemRecyclerAdapter(
    private val clickListener: Listener,
    private val showLocate: Boolean
) : ListAdapter<QuickInfoListItem, QuickInfoListItemRecyclerAdapter.ViewHolder<QuickInfoListItem>>(
    diffCallback
) {

    /**
     * Callback that allows to handle item press
     */
    interface Listener : DetailsListener {

        fun onOpenPack(packKey: ErpId, packName: String?)
        fun onOpenMove(move: ErpId)
        fun onOpenProduct(product: ErpId)
        fun onSpecPressed(spec: QuickInfoSettingsData?)
        fun onOpenLocation(location: ErpId)
        fun onOpenLot(lot: ErpId)
    }

    /**
     * Base holder typed to one QuickInfoListItem subtype, so each holder binds only the item kind
     * it was created for.
     */
    abstract class ViewHolder<T : QuickInfoListItem>(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * isLastItem lets the holder round the bottom corners of the final card.
         */
        abstract fun bind(item: T, isLastItem: Boolean)
    }

    /**
     * Binds one stock quant row. Recycled holders keep the previous item's views, so every
     * optional row is set to VISIBLE or GONE on each bind.
     */
    class ProductQuantityItemViewHolder(
        private val binding: ListItemInfoExtendedChildBinding,
        private val clickListener: Listener, private val showLocate: Boolean
    ) : ViewHolder<QuickInfoListItem.InfoProductItem.ProductQuantityItem>(binding.root) {

        override fun bind(
            item: QuickInfoListItem.InfoProductItem.ProductQuantityItem, isLastItem: Boolean
        ) {
            // Only the last row gets the bottom radius, so consecutive rows read as one card.
            binding.root.setBackgroundResource(
                if (isLastItem) R.drawable.card_bottom_radius else R.drawable.card_without_radius
            )
            val data = item.quantData
            val spec = item.spec
            // expiration date
            val expirationDate = data.expirationDate?.let {
                ValueHelper.applyDateTimeTranslation(
                    itemView.context,
                    it,
                    ErpFieldType.DATE_TIME,
                    ErpService.getInstance().session.timeZone
                )?.toString()
            }
            // The row is hidden when the date is missing or its translation returns null.
            if (expirationDate != null) {
                binding.quantExpirationDateValue.text = expirationDate
                binding.quantExpirationDateLabel.visibility = View.VISIBLE
                binding.quantExpirationDateColon.visibility = View.VISIBLE
                binding.quantExpirationDateValue.visibility = View.VISIBLE
            } else {
                binding.quantExpirationDateLabel.visibility = View.GONE
                binding.quantExpirationDateColon.visibility = View.GONE
                binding.quantExpirationDateValue.visibility = View.GONE
            }
            // location
            data.location?.value?.let {
                binding.title.text = it
            }
            // quantity

            binding.quantQtyValue.text = data.quantity.toString()
            // Zero counts as valid; only a negative quantity is drawn in red.
            val quantityValid = data.quantity >= 0
            when (quantityValid) {
                false -> binding.quantQtyValue.setTextColor(itemView.resources.getColor(R.color.red))
                else -> binding.quantQtyValue.setTextColor(
                    binding.root.context.getColorFromAttr(
                        R.attr.darkBlue90
                    )
                )
            }
            // The quantity value and its label are hidden together, leaving no orphaned label.
            binding.quantQtyValue.visibility =
                if (spec.isHideProductsQty) View.GONE else View.VISIBLE
            binding.quantQtyLabel.visibility =
                if (spec.isHideProductsQty) View.GONE else View.VISIBLE
            // reserved quantity
            data.reservedQuantity?.takeIf { it != 0.0f }?.let {
                // Reached only for a non-null, non-zero reserve, so a reserve of 0.0 is hidden the
                // same as a missing one.
                binding.quantReservedQtyLabel.visibility = View.VISIBLE
                binding.quantReservedQtyColon.visibility = View.VISIBLE
                binding.quantReservedQtyValue.visibility = View.VISIBLE
                binding.quantReservedQtyValue.text = it.toString()
            } ?: let {
                binding.quantReservedQtyLabel.visibility = View.GONE
                binding.quantReservedQtyColon.visibility = View.GONE
                binding.quantReservedQtyValue.visibility = View.GONE
            }
            // transfer btn
            binding.btnTransfer.visibility =
                if (spec.isInternalTransferMenuEnabled) View.VISIBLE else View.GONE
            // owner
            data.owner?.value?.takeIf { it.isNotEmpty() }?.let {
                // An empty owner name is treated as absent, so no blank row appears.
                binding.quantOwnerLabel.visibility = View.VISIBLE
                binding.quantOwnerColon.visibility = View.VISIBLE
                binding.quantOwnerValue.visibility = View.VISIBLE
                binding.quantOwnerValue.text = it
            } ?: let {
                binding.quantOwnerLabel.visibility = View.GONE
                binding.quantOwnerColon.visibility = View.GONE
                binding.quantOwnerValue.visibility = View.GONE
            }
            // pack
            data.pack?.value?.takeIf { it.isNotEmpty() }?.let {
                // The arrow is shown with the pack row because the pack row is clickable.
                binding.quantPackLabel.visibility = View.VISIBLE
                binding.quantPackColon.visibility = View.VISIBLE
                binding.quantPackValue.visibility = View.VISIBLE
                binding.quantPackImageArrow.visibility = View.VISIBLE
                binding.quantPackValue.text = it
            } ?: let {
                binding.quantPackLabel.visibility = View.GONE
                binding.quantPackColon.visibility = View.GONE
                binding.quantPackValue.visibility = View.GONE
                binding.quantPackImageArrow.visibility = View.GONE
            }
            // lot
            data.lot?.value?.takeIf { it.isNotEmpty() }?.let {
                binding.quantLotLabel.visibility = View.VISIBLE
                binding.quantLotColon.visibility = View.VISIBLE
                binding.quantLotValue.visibility = View.VISIBLE
                binding.quantLotImageArrow.visibility = View.VISIBLE
                binding.quantLotValue.text = it
                // Below V13 the label text is left unchanged, whatever the tracking value.
                if (ErpService.getInstance().isV13AndHigher) {
                    // Only the exact tracking value "serial" selects the serial label; any other
                    // value selects the lot label.
                    val isSerial = data.tracking == "serial"
                    binding.quantLotLabel.setText(if (isSerial) R.string.label_serial else R.string.label_lot)
                }
            } ?: let {
                binding.quantLotLabel.visibility = View.GONE
                binding.quantLotColon.visibility = View.GONE
                binding.quantLotValue.visibility = View.GONE
                binding.quantLotImageArrow.visibility = View.GONE
            }
            // incoming date
            data.incomingDate?.let {
                ValueHelper.applyDateTimeTranslation(
                    itemView.context,
                    it,
                    ErpFieldType.DATE_TIME,
                    ErpService.getInstance().session.timeZone
                )?.toString()
            }?.let {
                binding.quantIncomingDateValue.text = it
                binding.quantIncomingDateLabel.visibility = View.VISIBLE
                binding.quantIncomingDateColon.visibility = View.VISIBLE
                binding.quantIncomingDateValue.visibility = View.VISIBLE
            } ?: let {
                binding.quantIncomingDateLabel.visibility = View.GONE
                binding.quantIncomingDateColon.visibility = View.GONE
                binding.quantIncomingDateValue.visibility = View.GONE
            }
            // details
            binding.ivQuantDetails.visibility = View.VISIBLE
            // listeners
            val lotClickListener = View.OnClickListener {
                // The analytics event fires on every tap, even when the lot has no key and nothing
                // opens.
                Events.evenInfoMenu("click_lot_product_quant")
                data.lot?.key?.let { clickListener.onOpenLot(it) }
            }
            // One listener is shared by all four lot views so the whole row responds; it is
            // replaced on each bind, which keeps clicks tied to the current item.
            binding.quantLotLabel.setOnClickListener(lotClickListener)
            binding.quantLotColon.setOnClickListener(lotClickListener)
            binding.quantLotValue.setOnClickListener(lotClickListener)
            binding.quantLotImageArrow.setOnClickListener(lotClickListener)
            // A tap does nothing beyond the event when the location has no key.
            binding.title.setOnClickListener {
                Events.evenInfoMenu("click_title_product_quant")
                data.location?.key?.let { clickListener.onOpenLocation(it) }
            }
            val packClickListener = View.OnClickListener { onPackClick(data, this, it) }
            binding.quantPackLabel.setOnClickListener(packClickListener)
            binding.quantPackColon.setOnClickListener(packClickListener)
            binding.quantPackValue.setOnClickListener(packClickListener)
            binding.quantPackImageArrow.setOnClickListener(packClickListener)
            binding.ivQuantDetails.setOnClickListener { onDetailsClick(data, this, it) }
            binding.btnTransfer.setOnClickListener { onTransferClick(this, data, it) }
            // scrap
            ContextCompat.getDrawable(binding.btnUpdate.context, R.drawable.ic_delete)?.let {
                // SRC_ATOP tints the icon's opaque pixels with blue_50 and keeps its shape.
                it.colorFilter = PorterDuffColorFilter(
                    binding.btnUpdate.resources.getColor(R.color.blue_50),
                    PorterDuff.Mode.SRC_ATOP
                )
                binding.btnUpdate.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
            }
            binding.btnUpdate.setText(R.string.scrap)
            binding.btnUpdate.visibility =
                if (spec.isShowScrapButton) View.VISIBLE else View.GONE
            binding.btnUpdate.setOnClickListener { onScrapClick(this, data, it) }
            // relocate
            binding.btnRelocate.visibility =
                if (spec.isRelocateEnabled && data.quantity > 0) View.VISIBLE else View.GONE
            // Relocate is offered only for positive stock, so zero and negative quants never show
            // the button.
            binding.btnRelocate.setOnClickListener { onRelocateClick(data, this, it) }
            // locate
            val locateProductId = item.quantData.product?.key
            // A lot key is passed as a serial number only for serial-tracked quants; otherwise it
            // is null.
            val locateSerialNumber =
                item.quantData.lot?.key?.takeIf { item.quantData.tracking == "serial" }
            // The locate label appears only when the adapter allows it and the quant has a product
            // key.
            setupLocateLabel(
                binding.labelLocate,
                showLocate && locateProductId != null
            ) { onLocateClick(locateProductId, this, locateSerialNumber) }
        }
    }

    companion object {

        /**
         * Items without quantData are matched by identity only. Quant items are the same item only
         * when both quantData and spec are equal, so a spec change is treated as a new item.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<QuickInfoListItem>() {
            override fun areContentsTheSame(
                oldItem: QuickInfoListItem, newItem: QuickInfoListItem
            ): Boolean =
                if (oldItem.quantData != null && newItem.quantData != null)
                    // With quantData on both sides, content equality is full item equality.
                    oldItem == newItem
                else
                    oldItem === newItem

            override fun areItemsTheSame(
                oldItem: QuickInfoListItem, newItem: QuickInfoListItem
            ): Boolean =
                if (oldItem.quantData != null && newItem.quantData != null)
                    oldItem.quantData == newItem.quantData && oldItem.spec == newItem.spec
                else
                    oldItem === newItem
        }
    }
}
