package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemInfoExtendedChildBinding
import com.bririzo.merp.databinding.ListItemInfoLotBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem
import com.bririzo.merp.util.ValueHelper
import java.util.Date

/**
 * Lists quick-info items. The diff callback decides which rows are rebound after a new list is
 * submitted. showLocate is passed on to the location-quantity holders.
 */
class QuickInfoListItemRecyclerAdapter(
        private val clickListener: Listener,
        private val showLocate: Boolean
) : ListAdapter<QuickInfoListItem, QuickInfoListItemRecyclerAdapter.ViewHolder<QuickInfoListItem>>(QuickInfoListItemDiffCallback()) {

    /**
     * isLastItem lets a holder style the final row differently, such as with its card corners.
     */
    abstract class ViewHolder<T: QuickInfoListItem>(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T, isLastItem: Boolean)
    }

    class LocationQuantityItemViewHolder private constructor(
            private val binding: ListItemInfoExtendedChildBinding,
            private val clickListener: Listener,
            private val containsStockQuantPackage: Boolean,
            private val showLocate: Boolean)
        : ViewHolder<QuickInfoListItem.InfoLocationItem.LocationQuantityItem>(binding.root) {

        companion object {
            /**
             * The view is inflated with attachToRoot false because RecyclerView attaches the
             * holder's view itself.
             */
            fun create(parent: ViewGroup, listener: Listener, containsStockQuantPackage: Boolean, showLocate: Boolean): LocationQuantityItemViewHolder {
                val binding = ListItemInfoExtendedChildBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                )

                return LocationQuantityItemViewHolder(binding, listener, containsStockQuantPackage, showLocate)
            }

            private fun openLotQuant(item: QuickInfoListItem.InfoLocationItem.LocationQuantityItem, quantData: QuickInfoListItem.QuantData, holder: LocationQuantityItemViewHolder, view: View) {
                // The event name depends on whether the item is a package or a location quant.
                if (item.isPackage)
                    Events.evenInfoMenu("click_lot_package_quant")
                else
                    Events.evenInfoMenu("click_lot_location_quant")
                // The event is logged first. The lot opens only when a lot key is present.
                quantData.lot?.key?.let {
                    holder.clickListener.onOpenLot(it)
                }
            }

            private fun openPackageQuant(item: QuickInfoListItem.InfoLocationItem.LocationQuantityItem, quantData: QuickInfoListItem.QuantData, holder: LocationQuantityItemViewHolder, view: View) {
                if (item.isPackage)
                    Events.evenInfoMenu("click_package_package_quant")
                else
                    Events.evenInfoMenu("click_package_location_quant")
                // The package is opened only when the holder was created with
                // containsStockQuantPackage false. Otherwise the tap only logs the event.
                quantData.pack?.key?.takeIf { _ ->
                    !holder.containsStockQuantPackage
                }?.let {
                    holder.clickListener.onOpenPackage(it)
                }
            }

            private fun transferQuant(item: QuickInfoListItem.InfoLocationItem.LocationQuantityItem, quantData: QuickInfoListItem.QuantData, holder: LocationQuantityItemViewHolder, view: View) {
                if (item.isPackage)
                    Events.evenInfoMenu("click_transfer_package_quant")
                else
                    Events.evenInfoMenu("click_transfer_location_quant")

                // A transfer needs both a product and a location. If either is null, the tap is
                // logged but does nothing else.
                if (quantData.product != null && quantData.location != null)
                    holder.clickListener.onTransferItem(quantData)
            }


            private fun relocateQuant(item: QuickInfoListItem.InfoLocationItem.LocationQuantityItem, quantData: QuickInfoListItem.QuantData, holder: LocationQuantityItemViewHolder, view: View) {
                if (item.isPackage)
                    Events.evenInfoMenu("click_relocate_package_quant")
                else
                    Events.evenInfoMenu("click_relocate_location_quant")

                // The quant id takes priority. Without one, the relocation falls back to the
                // parent location plus the product key. If neither is present, only the event is
                // logged.
                if (quantData.id != null) {
                    holder.clickListener.onRelocateQuant(quantData.id, quantData.companyId)
                } else if (item.parentLocationId != null && quantData.product != null) {
                    holder.clickListener.onRelocateProductFromParentLocation(item.parentLocationId, quantData.product.key, item.parentLocationCompanyId)
                }
            }

            /**
             * A null id makes this a no-op.
             */
            private fun locateQuant(id: ErpId?, holder: LocationQuantityItemViewHolder, companyId: ErpId) {
                id?.let {
                    holder.clickListener.onLocate(it, companyId)
                }
            }
        }
    }

    class LotHeaderViewHolder private constructor(
            private val binding: ListItemInfoLotBinding,
            private val clickListener: Listener
    ) : ViewHolder<QuickInfoListItem.InfoLotItem.LotHeader>(binding.root) {

        companion object {
            fun create(parent: ViewGroup, clickListener: Listener): LotHeaderViewHolder {
                val binding = ListItemInfoLotBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                )

                return LotHeaderViewHolder(binding, clickListener)
            }
        }

        override fun bind(item: QuickInfoListItem.InfoLotItem.LotHeader, isLastItem: Boolean) {
            // The last item gets a fully rounded card. Every other item rounds only the top, so it
            // joins the item below.
            binding.root.setBackgroundResource(if (isLastItem) R.drawable.card_corner_rounded else R.drawable.card_top_radius)

            val hideQty = item.quickInfoSettingsData.isHideProductsQty

            // Every optional field sets both its visible and its gone state. Holders are recycled,
            // so setting only one state would leave another item's visibility behind.
            item.name.takeIf { it.isNotEmpty() }?.let {
                binding.lotText.visibility = View.VISIBLE
                binding.lotText.text = it
            } ?: run {
                binding.lotText.visibility = View.GONE
            }

            // An empty product value hides the product row and its arrow, even when a product key
            // exists.
            item.product?.value?.takeIf { it.isNotEmpty() }?.let {
                binding.productLabel.visibility = View.VISIBLE
                binding.productColon.visibility = View.VISIBLE
                binding.productValue.visibility = View.VISIBLE
                binding.productImageArrow.visibility = View.VISIBLE
                binding.productValue.text = it
            } ?: run {
                binding.productLabel.visibility = View.GONE
                binding.productColon.visibility = View.GONE
                binding.productValue.visibility = View.GONE
                binding.productImageArrow.visibility = View.GONE
            }

            // A negative quantity hides the quantity rows. hideQty also hides them when the
            // quantity is zero or more, but the text is still set. With a uom the text is the
            // formatted number, a space, then the uom.
            item.quantity.takeIf { it >= 0 }?.let {
                val qty = when (item.uom) {
                    null -> ValueHelper.floatToString(it)
                    else -> ValueHelper.floatToString(it) + " " + item.uom
                }
                binding.qtyLabel.visibility = if (!hideQty) View.VISIBLE else View.GONE
                binding.qtyColon.visibility = if (!hideQty) View.VISIBLE else View.GONE
                binding.qtyValue.visibility = if (!hideQty) View.VISIBLE else View.GONE
                binding.qtyValue.text = qty
            } ?: run {
                binding.qtyLabel.visibility = View.GONE
                binding.qtyColon.visibility = View.GONE
                binding.qtyValue.visibility = View.GONE
            }

            item.bestBeforeDate?.let {
                binding.bestDateLabel.visibility = View.VISIBLE
                binding.bestDateColon.visibility = View.VISIBLE
                binding.bestDateValue.visibility = View.VISIBLE
                setDateWithTranslation(binding.bestDateValue, it)
            } ?: run {
                binding.bestDateLabel.visibility = View.GONE
                binding.bestDateColon.visibility = View.GONE
                binding.bestDateValue.visibility = View.GONE
            }

            item.removalDate?.let {
                binding.removalDateLabel.visibility = View.VISIBLE
                binding.removalDateColon.visibility = View.VISIBLE
                binding.removalDateValue.visibility = View.VISIBLE
                setDateWithTranslation(binding.removalDateValue, it)
            } ?: run {
                binding.removalDateLabel.visibility = View.GONE
                binding.removalDateColon.visibility = View.GONE
                binding.removalDateValue.visibility = View.GONE
            }

            item.alertDate?.let {
                binding.alertDateLabel.visibility = View.VISIBLE
                binding.alertDateColon.visibility = View.VISIBLE
                binding.alertDateValue.visibility = View.VISIBLE
                setDateWithTranslation(binding.alertDateValue, it)
            } ?: run {
                binding.alertDateLabel.visibility = View.GONE
                binding.alertDateColon.visibility = View.GONE
                binding.alertDateValue.visibility = View.GONE
            }

            item.lifeDate?.let {
                binding.endDateLabel.visibility = View.VISIBLE
                binding.endDateColon.visibility = View.VISIBLE
                binding.endDateValue.visibility = View.VISIBLE
                setDateWithTranslation(binding.endDateValue, it)
            } ?: run {
                binding.endDateLabel.visibility = View.GONE
                binding.endDateColon.visibility = View.GONE
                binding.endDateValue.visibility = View.GONE
            }

            // Only a null company hides the row, so an empty string shows the label with a blank
            // value.
            item.company?.let {
                binding.companyLabel.visibility = View.VISIBLE
                binding.companyColon.visibility = View.VISIBLE
                binding.companyValue.visibility = View.VISIBLE
                binding.companyValue.text = it
            } ?: run {
                binding.companyLabel.visibility = View.GONE
                binding.companyColon.visibility = View.GONE
                binding.companyValue.visibility = View.GONE
            }

            // One listener is shared by the label, colon, value and arrow, so the whole product
            // row is tappable. The event is logged even when the product key is null.
            val listener = View.OnClickListener {
                Events.evenInfoMenu("click_product_lot")
                item.product?.key?.let {
                    clickListener.onOpenProduct(it)
                }
            }

            binding.productLabel.setOnClickListener(listener)
            binding.productColon.setOnClickListener(listener)
            binding.productValue.setOnClickListener(listener)
            binding.productImageArrow.setOnClickListener(listener)

            // No lot identifier is passed, so the listener must already know which lot is shown.
            binding.ivDetails.setOnClickListener {
                Events.evenInfoMenu("click_lot_details")
                clickListener.onLotDetails()
            }
        }

        private fun setDateWithTranslation(textView: TextView, date: Date) {
            val dateString = ValueHelper.applyDateTimeTranslation(
                textView.context,
                date,
                ErpFieldType.DATE_TIME,
                ErpService.getInstance().session.timeZone
            )
            (dateString as? String)?.let{
                textView.text = it
            } ?: (dateString as? Date)?.let {
                textView.text = ValueHelper.formatDate(it, ErpService.getInstance().session.timeZone)
            }
        }

    }

    companion object {

    }
}
