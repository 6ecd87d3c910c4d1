package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemInfoExtendedChildBinding
import com.bririzo.merp.databinding.ListItemInfoLocationGroupBinding
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem

/**
 * showLocate is handed on to the quantity row holders.
 */
class QuickInfoListItemRecyclerAdapter(
    private val clickListener: Listener,
    private val showLocate: Boolean
) : ListAdapter<QuickInfoListItem, QuickInfoListItemRecyclerAdapter.ViewHolder<QuickInfoListItem>>(QuickInfoListItemRecyclerAdapterDiffCallback()) {

    companion object

    abstract class ViewHolder<T : QuickInfoListItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * isLastItem lets a holder draw its background as the end of a card.
         */
        abstract fun bind(item: T, isLastItem: Boolean)
    }

    class LocationHeaderViewHolder private constructor(
        private val binding: ListItemInfoLocationGroupBinding,
        private val listener: Listener
    ) : ViewHolder<QuickInfoListItem.InfoLocationItem.Header.LocationHeader>(binding.root) {

        companion object {
            fun create(parent: ViewGroup, listener: Listener): LocationHeaderViewHolder {
                val binding = ListItemInfoLocationGroupBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return LocationHeaderViewHolder(binding, listener)
            }
        }

        override fun bind(item: QuickInfoListItem.InfoLocationItem.Header.LocationHeader, isLastItem: Boolean) {
            binding.apply {

                // apply proper background
                if(isLastItem) {
                    // The last header closes its card with all corners rounded; any other header
                    // rounds only the top so the rows below continue the same card.
                    root.setBackgroundResource(R.drawable.card_corner_rounded)
                } else {
                    root.setBackgroundResource(R.drawable.card_top_radius)
                }

                locationBarcodeLabel.setText(R.string.label_location_barcode)

                locationBarcodeImageArrow.visibility = View.GONE

                // Setting the click listener on each bind replaces the one from the previously
                // bound item.
                btnReplenish.setOnClickListener {
                    Events.evenInfoMenu("click_replenish_location")
                    listener.onReplenishAction()
                }

                // An empty name counts as absent, so the title is hidden instead of showing a
                // blank line. Each optional field sets visibility in both branches because a
                // reused holder would otherwise keep the previous item's state.
                item.name
                    .let { it.ifEmpty { null } }
                    ?.let {
                        locationTitle.isVisible = true
                        locationTitle.text = it
                    } ?: run {
                        locationTitle.isVisible = false
                }

                putaway.isVisible = true
                putaway.setOnClickListener {
                    // Putaway is offered for every location header, using the id captured when
                    // this item was bound.
                    listener.openListOfPutawayRulesProducts(item.id)
                }

                // generate location type
                item.locationType
                    ?.let {
                        it.title
                    }
                    ?.let {
                        locationTypeLabel.isVisible = true
                        locationTypeColon.isVisible = true

                        locationTypeValue.isVisible = true
                        locationTypeValue.setText(it)
                    } ?: run {
                        locationTypeLabel.isVisible = false
                        locationTypeColon.isVisible = false

                        locationTypeValue.isVisible = false
                }

                // generate location barcode
                item.locationBarcode
                    ?.let { it.ifEmpty { null } }
                    ?.let {
                        locationBarcodeLabel.isVisible = it.isNotEmpty()
                        locationBarcodeColon.isVisible = it.isNotEmpty()

                        locationBarcodeValue.isVisible = it.isNotEmpty()
                        locationBarcodeValue.text = it
                    } ?: run {
                        locationBarcodeLabel.isVisible = false
                        locationBarcodeColon.isVisible = false

                        locationBarcodeValue.isVisible = false
                }

                // generate location parent
                item.parentLocation
                    ?.let { it.ifEmpty { null } }
                    ?.let {
                        locationParentLabel.isVisible = it.isNotEmpty()
                        locationParentColon.isVisible = it.isNotEmpty()

                        // For example, a parent "WH/Stock/Shelf 1" shows as "Shelf 1" when short
                        // names are on; text without '/' is shown whole.
                        locationParentValue.isVisible = it.isNotEmpty()
                        // short name keeps only the part after the last '/'
                        locationParentValue.text = if (item.quickInfoSettingsData.showShortLocationName) it.substringAfterLast('/') else it
                    } ?: run {
                        locationParentLabel.isVisible = false
                        locationParentColon.isVisible = false

                        locationParentValue.isVisible = false
                }

                // Relocate appears only when the setting allows it and the location holds positive
                // quantities.
                btnRelocate.isVisible = item.quickInfoSettingsData.isRelocateEnabled && item.hasPositiveQuants
                btnRelocate.setOnClickListener {
                    Events.evenInfoMenu("click_relocate_location")
                    // The company id is passed here, while putaway below uses the location id.
                    listener.onRelocateLocation(item.companyId)
                }

                // default values for package type
                packageTypeLabel.isVisible = false
                packageTypeColon.isVisible = false

                packageTypeValue.isVisible = false

                // Package type and shipping weight never apply to a location header, so they are
                // hidden on every bind, arrows included.
                packageTypeImageArrow.isVisible = false

                // default values for shipping weight
                shippingWeightLabel.isVisible = false
                shippingWeightColon.isVisible = false

                shippingWeightValue.isVisible = false

                shippingWeightImageArrow.isVisible = false
            }
        }
    }

    class LocationQuantityItemViewHolder private constructor(
        private val binding: ListItemInfoExtendedChildBinding,
        private val clickListener: Listener,
        private val containsStockQuantPackage: Boolean,
        private val showLocate: Boolean
    ) : ViewHolder<QuickInfoListItem.InfoLocationItem.LocationQuantityItem>(binding.root) {

        companion object {
            /**
             * Creates new instance of [LocationQuantityItemViewHolder]
             *
             * @param parent [ViewGroup] parent used to invoke view inflation
             * @param listener [QuickInfoListItemRecyclerAdapter.Listener] listener that listens events emitted by view(s)
             * @param containsStockQuantPackage flag stored as [containsStockQuantPackage]
             * @param showLocate flag stored as [showLocate]
             *
             * @return [LocationQuantityItemViewHolder] instance
             * */
            fun create(parent: ViewGroup, listener: Listener, containsStockQuantPackage: Boolean, showLocate: Boolean): LocationQuantityItemViewHolder {
                val binding = ListItemInfoExtendedChildBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                // Both flags are fixed per holder at creation, not per bound item.
                return LocationQuantityItemViewHolder(binding, listener, containsStockQuantPackage, showLocate)
            }
        }
    }

}
