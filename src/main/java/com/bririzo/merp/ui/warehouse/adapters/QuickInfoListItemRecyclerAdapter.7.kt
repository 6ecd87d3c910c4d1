package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemInfoExtendedChildBinding
import com.bririzo.merp.databinding.ListItemInfoLocationGroupBinding
import com.bririzo.merp.databinding.ListItemInfoProductGroupNewBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem
import com.bririzo.merp.util.ValueHelper

/**
 * Adapter for the quick-info list. It diffs item lists with QuantDiffCallback and passes its
 * showLocate and showReplenishBtn flags into the view holders it creates.
 */
class QuickInfoListItemRecyclerAdapter(
    private val clickListener: Listener,
    private val showLocate: Boolean = false,
    private val showReplenishBtn: Boolean = false
) : ListAdapter<QuickInfoListItem, QuickInfoListItemRecyclerAdapter.ViewHolder<QuickInfoListItem>>(
    QuantDiffCallback
) {
    /**
     * Base holder for every row type. isLastItem lets a row change its card shape when it ends the
     * list.
     */
    abstract class ViewHolder<T : QuickInfoListItem>(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T, isLastItem: Boolean)
    }

    class LotQuantityItemViewHolder private constructor(
        private val binding: ListItemInfoExtendedChildBinding,
        private val clickListener: Listener,
        private val showLocate: Boolean
    ) : ViewHolder<QuickInfoListItem.InfoLotItem.LotQuantityItem>(binding.root) {
        companion object {
            /**
             * Here showLocate defaults to true, while the adapter's own default is false. Callers
             * must pass the adapter's value explicitly to keep them in line.
             */
            fun create(
                parent: ViewGroup,
                clickListener: Listener,
                showLocate: Boolean = true
            ): LotQuantityItemViewHolder {
                return LotQuantityItemViewHolder(
                    ListItemInfoExtendedChildBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ),
                    clickListener,
                    showLocate
                )
            }
        }

    }

    class PackageHeaderViewHolder private constructor(
        private val binding: ListItemInfoLocationGroupBinding,
        private val clickListener: Listener
    ) : ViewHolder<QuickInfoListItem.InfoLocationItem.Header.PackageHeader>(binding.root) {
        companion object {
            fun create(
                parent: ViewGroup,
                listener: Listener
            ): PackageHeaderViewHolder {
                return PackageHeaderViewHolder(
                    ListItemInfoLocationGroupBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ),
                    listener
                )
            }
        }

        override fun bind(
            item: QuickInfoListItem.InfoLocationItem.Header.PackageHeader,
            isLastItem: Boolean
        ) {
            // The last row gets a fully rounded card and every other row only rounded top corners,
            // so consecutive rows read as one card.
            binding.root.setBackgroundResource(
                if (isLastItem)
                    R.drawable.card_corner_rounded
                else
                    R.drawable.card_top_radius
            )

            // Each branch sets the visibility of every barcode view explicitly. A recycled holder
            // would otherwise keep the state of the item it showed before.
            if (item.location != null) {
                binding.locationBarcodeLabel.setText(R.string.label_location)
                binding.locationBarcodeImageArrow.visibility = View.VISIBLE
                // Tapping opens the location only when it has a key. The label, colon, value and
                // arrow share one listener so the whole row is a tap target.
                item.location.key?.let { key ->
                    val listener = View.OnClickListener {
                        Events.evenInfoMenu("click_location_barcode_package")
                        clickListener.onOpenLocation(key)
                    }
                    binding.locationBarcodeLabel.setOnClickListener(listener)
                    binding.locationBarcodeColon.setOnClickListener(listener)
                    binding.locationBarcodeValue.setOnClickListener(listener)
                    binding.locationBarcodeImageArrow.setOnClickListener(listener)
                }
                // A null or empty location value hides the entire row, even when a key exists and
                // listeners were attached above.
                item.location.value?.takeIf { it.isNotEmpty() }?.let {
                    binding.locationBarcodeLabel.visibility = View.VISIBLE
                    binding.locationBarcodeColon.visibility = View.VISIBLE
                    binding.locationBarcodeValue.visibility = View.VISIBLE
                    binding.locationBarcodeImageArrow.visibility = View.VISIBLE
                    binding.locationBarcodeValue.text = it
                } ?: kotlin.run {
                    binding.locationBarcodeLabel.visibility = View.GONE
                    binding.locationBarcodeColon.visibility =  View.GONE
                    binding.locationBarcodeValue.visibility =  View.GONE
                    binding.locationBarcodeImageArrow.visibility =  View.GONE
                }
            } else {
                binding.locationBarcodeLabel.visibility =  View.GONE
                binding.locationBarcodeColon.visibility = View.GONE
                binding.locationBarcodeValue.visibility =  View.GONE
                binding.locationBarcodeImageArrow.visibility =  View.GONE
            }
            // An empty name hides the title instead of leaving a blank line.
            item.name.takeIf { it.isNotEmpty() }?.let {
                binding.locationTitle.visibility=View.VISIBLE
                binding.locationTitle.text = it
            } ?: kotlin.run {
                binding.locationTitle.visibility=  View.GONE
            }

            // Package type and shipping weight rows exist only on servers reporting version 16 or
            // higher. On older servers they are hidden.
            if (ErpService.getInstance().isV16AndHigher) {
                binding.packageTypeLabel.visibility = View.VISIBLE
                binding.packageTypeColon.visibility = View.VISIBLE
                binding.packageTypeValue.visibility = View.VISIBLE
                binding.packageTypeImageArrow.visibility = View.VISIBLE
                binding.shippingWeightLabel.visibility = View.VISIBLE
                binding.shippingWeightColon.visibility = View.VISIBLE
                binding.shippingWeightValue.visibility = View.VISIBLE
                binding.shippingWeightImageArrow.visibility = View.VISIBLE

                // A null package type, or one with a null or empty value, shows the R.string.empty
                // text. The text is always rewritten so a recycled view never shows the previous
                // package's type.
                item.packageType?.value?.takeIf { it.isNotEmpty() }?.let {
                    binding.packageTypeValue.text = it
                } ?: kotlin.run {
                    binding.packageTypeValue.setText(R.string.empty)
                }
                binding.shippingWeightValue.text = ValueHelper.dataToString(item.shippingWeight)

                // The listener captures this item's id and package type at bind time. Rebinding
                // replaces it, so taps always refer to the item currently shown.
                val listener = View.OnClickListener {
                    clickListener.onClickPackageType(item.id, item.packageType)
                }
                binding.packageTypeLabel.setOnClickListener(listener)
                binding.packageTypeColon.setOnClickListener(listener)
                binding.packageTypeValue.setOnClickListener(listener)
                binding.packageTypeImageArrow.setOnClickListener(listener)

                // Like the package type row, all four shipping weight views share one listener
                // that reports the weight as bound.
                val shippingWeightListener = View.OnClickListener {
                    clickListener.onClickShippingWeight(item.id, item.shippingWeight)
                }
                binding.shippingWeightLabel.setOnClickListener(shippingWeightListener)
                binding.shippingWeightColon.setOnClickListener(shippingWeightListener)
                binding.shippingWeightValue.setOnClickListener(shippingWeightListener)
                binding.shippingWeightImageArrow.setOnClickListener(shippingWeightListener)
            } else {
                binding.packageTypeLabel.visibility = View.GONE
                binding.packageTypeColon.visibility = View.GONE
                binding.packageTypeValue.visibility = View.GONE
                binding.packageTypeImageArrow.visibility = View.GONE
                binding.shippingWeightLabel.visibility = View.GONE
                binding.shippingWeightColon.visibility = View.GONE
                binding.shippingWeightValue.visibility = View.GONE
                binding.shippingWeightImageArrow.visibility = View.GONE
            }

            // Location type and parent rows are not shown for packages
            binding.locationTypeLabel.visibility =  View.GONE
            binding.locationTypeColon.visibility =  View.GONE
            binding.locationTypeValue.visibility =  View.GONE

            binding.locationParentLabel.visibility =  View.GONE
            binding.locationParentColon.visibility =  View.GONE
            binding.locationParentValue.visibility =  View.GONE
        }
    }

    class ProductHeaderViewHolder private constructor(
        private val binding: ListItemInfoProductGroupNewBinding,
        private val clickListener: Listener,
        private val showLocate: Boolean = false,
        private val showReplenishBtn: Boolean = false
    ) : ViewHolder<QuickInfoListItem.InfoProductItem.ProductHeader>(binding.root) {

        companion object {
            fun create(
                parent: ViewGroup,
                clickListener: Listener,
                showLocate: Boolean = true,
                showReplenishBtn: Boolean = false
            ): ProductHeaderViewHolder {
                return ProductHeaderViewHolder(
                    ListItemInfoProductGroupNewBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ),
                    clickListener,
                    showLocate,
                    showReplenishBtn
                )
            }
        }
    }
}
