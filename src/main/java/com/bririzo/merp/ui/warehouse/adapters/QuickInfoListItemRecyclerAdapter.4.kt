package com.bririzo.merp.ui.warehouse.adapters

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemInfoExtendedChildBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.getColorFromAttr

class QuickInfoListItemRecyclerAdapter(
    private val clickListener: Listener,
    private val showLocate: Boolean,
) : ListAdapter<QuickInfoListItem, QuickInfoListItemRecyclerAdapter.ViewHolder<QuickInfoListItem>>(diffCallback) {

    /**
     * isLastItem lets a holder change its look at the end of the list without knowing its
     * position.
     */
    abstract class ViewHolder<T : QuickInfoListItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T, isLastItem: Boolean)
    }

    /**
     * Quantities are displayed with toString, which is not localized.
     */
    @SuppressLint("SetTextI18n")
    class LocationQuantityItemViewHolder(
        private val binding: ListItemInfoExtendedChildBinding,
        private val clickListener: Listener,
        private val containsStockQuantPackage: Boolean,
        private val showLocate: Boolean,
    ) : ViewHolder<QuickInfoListItem.InfoLocationItem.LocationQuantityItem>(binding.root) {

        override fun bind(item: QuickInfoListItem.InfoLocationItem.LocationQuantityItem, isLastItem: Boolean) {
            // Only the last row gets rounded bottom corners, which closes the card around the
            // list.
            val background = if (isLastItem) {
                R.drawable.card_bottom_radius
            } else {
                R.drawable.card_without_radius
            }
            binding.root.setBackgroundResource(background)

            val (data, extraData) = item
            binding.title.text = data.product?.value
            binding.quantQtyValue.text = data.quantity.toString()

            // Negative on-hand quantities are shown in red; zero and positive use the theme
            // colour.
            if (data.quantity < 0) {
                binding.quantQtyValue.setTextColor(binding.root.context.resources.getColor(R.color.red))
            } else {
                binding.quantQtyValue.setTextColor(binding.root.context.getColorFromAttr(R.attr.darkBlue90))
            }

            // The label and value are toggled together so a label never shows without its value.
            binding.quantQtyLabel.isVisible = !extraData.isHideProductsQty
            binding.quantQtyValue.isVisible = !extraData.isHideProductsQty

            // Holders are recycled, so each optional row sets both VISIBLE and GONE; setting only
            // one branch would leave a previous item's row showing. A null or empty owner hides
            // the row.
            data.owner?.value?.takeIf { it.isNotEmpty() }?.let {
                binding.quantOwnerLabel.visibility = View.VISIBLE
                binding.quantOwnerColon.visibility = View.VISIBLE
                binding.quantOwnerValue.visibility = View.VISIBLE
                binding.quantOwnerValue.text = it
            } ?: run {
                binding.quantOwnerLabel.visibility = View.GONE
                binding.quantOwnerColon.visibility = View.GONE
                binding.quantOwnerValue.visibility = View.GONE
            }

            // The pack row is hidden for package items and for package contents even when a pack
            // name exists. In those cases the pack is already the context, so the row and its
            // click targets are skipped.
            data.pack?.value?.takeIf { !item.isPackage && !containsStockQuantPackage && it.isNotEmpty() }?.let {
                binding.quantPackLabel.visibility = View.VISIBLE
                binding.quantPackColon.visibility = View.VISIBLE
                binding.quantPackValue.visibility = View.VISIBLE
                binding.quantPackImageArrow.visibility = View.VISIBLE
                binding.quantPackValue.text = it
            } ?: run {
                binding.quantPackLabel.visibility = View.GONE
                binding.quantPackColon.visibility = View.GONE
                binding.quantPackValue.visibility = View.GONE
                binding.quantPackImageArrow.visibility = View.GONE
            }

            data.lot?.value?.takeIf { it.isNotEmpty() }?.let {
                binding.quantLotLabel.visibility = View.VISIBLE
                binding.quantLotColon.visibility = View.VISIBLE
                binding.quantLotValue.visibility = View.VISIBLE
                binding.quantLotImageArrow.visibility = View.VISIBLE
                binding.quantLotValue.text = it

                // The label switches between serial and lot only on version 13 and higher. Below
                // that, the label keeps whatever text it already has.
                if (ErpService.getInstance().isV13AndHigher) {
                    if (data.tracking == "serial") {
                        binding.quantLotLabel.setText(R.string.label_serial)
                    } else {
                        binding.quantLotLabel.setText(R.string.label_lot)
                    }
                }
            } ?: run {
                binding.quantLotLabel.visibility = View.GONE
                binding.quantLotColon.visibility = View.GONE
                binding.quantLotValue.visibility = View.GONE
                binding.quantLotImageArrow.visibility = View.GONE
            }

            // A null, zero or negative reserved quantity hides the reserved row.
            data.reservedQuantity?.takeIf { it > 0 }?.let {
                binding.quantReservedQtyLabel.visibility = View.VISIBLE
                binding.quantReservedQtyColon.visibility = View.VISIBLE
                binding.quantReservedQtyValue.visibility = View.VISIBLE
                binding.quantReservedQtyValue.text = it.toString()
            } ?: run {
                binding.quantReservedQtyLabel.visibility = View.GONE
                binding.quantReservedQtyColon.visibility = View.GONE
                binding.quantReservedQtyValue.visibility = View.GONE
            }

            // A null incoming date hides the row. A present date is formatted in the session time
            // zone before display.
            data.incomingDate
                ?.let {
                    ValueHelper.applyDateTimeTranslation(
                        binding.root.context,
                        it,
                        ErpFieldType.DATE_TIME,
                        ErpService.getInstance().session.timeZone
                    )
                }
                ?.toString()
                ?.let {
                    binding.quantIncomingDateLabel.visibility = View.VISIBLE
                    binding.quantIncomingDateColon.visibility = View.VISIBLE
                    binding.quantIncomingDateValue.visibility = View.VISIBLE
                    binding.quantIncomingDateValue.text = it
                } ?: run {
                    binding.quantIncomingDateLabel.visibility = View.GONE
                    binding.quantIncomingDateColon.visibility = View.GONE
                    binding.quantIncomingDateValue.visibility = View.GONE
                }

            // Same rule as the incoming date: null hides the row, otherwise the date is shown in
            // the session time zone.
            data.expirationDate
                ?.let {
                    ValueHelper.applyDateTimeTranslation(
                        binding.root.context,
                        it,
                        ErpFieldType.DATE_TIME,
                        ErpService.getInstance().session.timeZone
                    )
                }
                ?.toString()
                ?.let {
                    binding.quantExpirationDateLabel.visibility = View.VISIBLE
                    binding.quantExpirationDateColon.visibility = View.VISIBLE
                    binding.quantExpirationDateValue.visibility = View.VISIBLE
                    binding.quantExpirationDateValue.text = it
                } ?: run {
                    binding.quantExpirationDateLabel.visibility = View.GONE
                    binding.quantExpirationDateColon.visibility = View.GONE
                    binding.quantExpirationDateValue.visibility = View.GONE
                }

            // Transfer is offered only for ungrouped quants outside package contents, and only
            // when the internal transfer menu is enabled.
            binding.btnTransfer.isVisible =
                !extraData.isGroupingQuants && extraData.isInternalTransferMenuEnabled && !containsStockQuantPackage

            // Prepare update button color.
            var updateBtnDrawable = ContextCompat.getDrawable(binding.btnUpdate.context, R.drawable.ic_update)
            // If the drawable cannot be loaded, the button keeps its current compound drawables.
            if (updateBtnDrawable != null) {
                val tintColor = binding.btnUpdate.resources.getColor(R.color.blue_50)
                // SRC_ATOP paints the tint over the icon's opaque pixels only, so the icon keeps
                // its shape.
                updateBtnDrawable.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
                binding.btnUpdate.setCompoundDrawablesWithIntrinsicBounds(updateBtnDrawable, null, null, null)
            }

            // Holders showing package contents may offer the update action even while quants are
            // grouped. Otherwise grouping hides it.
            binding.btnUpdate.isVisible = extraData.isAllowUpdateQtyOnHand &&
                    extraData.isInstantInventoryMenuEnabled &&
                    (containsStockQuantPackage || !extraData.isGroupingQuants)

            binding.btnUpdate.setOnClickListener {
                if (item.isPackage) {
                    Events.evenInfoMenu("click_update_qty_package_quant")
                }
                else {
                    Events.evenInfoMenu("click_update_qty_location_quant")
                }
                clickListener.onUpdateQuantity(data)
            }

            binding.title.setOnClickListener {
                if (item.isPackage) {
                    Events.evenInfoMenu("click_title_package_quant")
                }
                else {
                    Events.evenInfoMenu("click_title_location_quant")
                }
                // With no product key, the title tap is only logged.
                data.product?.key?.let { clickListener.onOpenProduct(it) }
            }

            // One handler is shared by the label, colon, value and arrow, so tapping anywhere on
            // the lot row behaves the same. With no lot key, the tap is only logged.
            val quantLotClickLambda: (View) -> Unit = {
                if (item.isPackage) {
                    Events.evenInfoMenu("click_lot_package_quant")
                }
                else {
                    Events.evenInfoMenu("click_lot_location_quant")
                }

                data.lot?.key?.let { clickListener.onLotClick(it) }
            }
            binding.quantLotLabel.setOnClickListener(quantLotClickLambda)
            binding.quantLotColon.setOnClickListener(quantLotClickLambda)
            binding.quantLotValue.setOnClickListener(quantLotClickLambda)
            binding.quantLotImageArrow.setOnClickListener(quantLotClickLambda)

            // Shared across the whole pack row like the lot handler. With no pack key, the tap is
            // only logged.
            val quantPackClickLambda: (View) -> Unit = {
                if (item.isPackage) {
                    Events.evenInfoMenu("click_package_package_quant")
                }
                else {
                    Events.evenInfoMenu("click_package_location_quant")
                }

                data.pack?.key?.let { clickListener.onPackClick(it) }
            }
            binding.quantPackLabel.setOnClickListener(quantPackClickLambda)
            binding.quantPackColon.setOnClickListener(quantPackClickLambda)
            binding.quantPackValue.setOnClickListener(quantPackClickLambda)
            binding.quantPackImageArrow.setOnClickListener(quantPackClickLambda)

            binding.btnTransfer.setOnClickListener {
                if (item.isPackage) {
                    Events.evenInfoMenu("click_transfer_package_quant")
                }
                else {
                    Events.evenInfoMenu("click_transfer_location_quant")
                }

                clickListener.onPerformInternalTransfer(data)
            }

            // Relocate needs stock to move, so zero or negative quantities hide it.
            binding.btnRelocate.isVisible = extraData.isRelocateEnabled && data.quantity > 0
            binding.btnRelocate.setOnClickListener {
                if (item.isPackage) {
                    Events.evenInfoMenu("click_relocate_package_quant")
                }
                else {
                    Events.evenInfoMenu("click_relocate_location_quant")
                }

                clickListener.onRelocateItem(data)
            }

            val productId = item.quantData.product?.key
            // The lot is passed to locate only for serial-tracked products.
            val lotId = item.quantData.lot?.key?.takeIf { item.quantData.tracking == "serial" }
            // The locate label is shown only when the adapter allows locating and the quant has a
            // product.
            setupLocateLabel(binding.labelLocate, showLocate && productId != null) {
                clickListener.onLocateItem(productId, lotId)
            }
        }
    }
}
