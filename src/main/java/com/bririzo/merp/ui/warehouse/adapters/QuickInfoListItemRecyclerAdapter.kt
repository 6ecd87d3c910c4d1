/*
 * Renders a mixed quick-info list of section labels, product, location, package and lot headers,
 * and the stock quant rows under them. Each item subclass maps to a view-type constant and its own
 * holder class. Lists are submitted through ListAdapter, whose Comparator diffs off the main
 * thread and matches headers by id and quant rows by quant id. onBindViewHolder tells each holder
 * whether it is the final row, and holders use this to choose card corners so a header and its
 * rows read as one card. Holders forward taps to one Listener, most of them after logging an
 * Events.evenInfoMenu event.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ItemTypeLabelBinding
import com.bririzo.merp.databinding.ListItemInfoExtendedChildBinding
import com.bririzo.merp.databinding.ListItemInfoLocationGroupBinding
import com.bririzo.merp.databinding.ListItemInfoLotBinding
import com.bririzo.merp.databinding.ListItemInfoProductGroupNewBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.util.ClickableSpannableString
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem.InfoProductItem
import com.bririzo.merp.ui.warehouse.util.ProductType
import com.bririzo.merp.util.AndroidPreferenceHelper
import com.bririzo.merp.util.CustomBehavior
import com.bririzo.merp.util.ErpPreferenceHelper
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.VolleyHelper
import com.bririzo.merp.util.getColorFromAttr
import java.util.Date
import java.util.concurrent.Executors

/**
 * Turns a TextView into a tappable locate link or hides it. When visible, the text becomes a
 * ClickableSpannableString of label_locate that runs onClick. When hidden, only the visibility
 * changes, and the earlier text and movement method stay on the view. The product header and all
 * three quant row holders call it.
 */
internal fun TextView.setupLocateLabel(
    visible: Boolean,
    onClick: () -> Unit,
) {
    if (visible) {
        val clickSpannable =
            ClickableSpannableString(context.getString(R.string.label_locate)) { onClick() }
        text = clickSpannable
        isVisible = true
        // A TextView passes taps to clickable spans only when a movement method such as
        // LinkMovementMethod is installed; without it the link would not react.
        movementMethod = LinkMovementMethod.getInstance()
    } else {
        isVisible = false
    }
}

/**
 * showLocate defaults to false and showReplenishBtn to true. Both are vals handed to holders when
 * they are created, so changing them takes a new adapter.
 */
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
        // Each view type maps to exactly one holder class. An unknown value throws
        // IllegalStateException, which can only happen if getItemViewType returns a number not
        // listed here.
        val viewHolder = when (viewType) {
            VIEW_TYPE_LABEL -> TypeLabelViewHolder.create(parent)
            // The product header gets both adapter flags. The holder's own defaults (true for
            // showLocate in create, false in its constructor) therefore never apply here.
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
            VIEW_TYPE_LOCATION_QUANT_ITEM, VIEW_TYPE_LOCATION_QUANT_ITEM_IN_PACKAGE -> {
                // The flag comes from the view type, so holders are only reused for lists that
                // agree on whether a package header is present.
                val hasPackageHeader = viewType == VIEW_TYPE_LOCATION_QUANT_ITEM_IN_PACKAGE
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
        // Unchecked cast, because each holder is typed to one item subclass. It holds only because
        // getItemViewType and this method use the same constants, so a holder is only ever bound
        // to items of its own type. A mismatch would show up as a ClassCastException when bind
        // runs.
        return viewHolder as ViewHolder<QuickInfoListItem>
    }

    override fun onBindViewHolder(holder: ViewHolder<QuickInfoListItem>, position: Int) {
        // isLastItem is true only for the final position of the whole list, for example position 4
        // when there are 5 items. Holders use it to round the bottom corners of the last card.
        getItem(position)?.let {
            holder.bind(it, position == itemCount - 1)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Reads currentList, the list the differ has committed. The view type of a location quant
        // row therefore depends on the whole list, not only on the item.
        getItem(position).let {
            // The when has no else branch and is used as a value, so it compiles only while it
            // covers every QuickInfoListItem subtype. A new subtype needs a branch here, a
            // constant, and a holder in onCreateViewHolder.
            return when (it) {
                is QuickInfoListItem.InfoLocationItem.Header.LocationHeader -> VIEW_TYPE_LOCATION_HEADER
                is QuickInfoListItem.InfoLocationItem.Header.PackageHeader -> VIEW_TYPE_PACKAGE_HEADER
                is QuickInfoListItem.InfoLocationItem.LocationQuantityItem ->
                    if (currentList.any { listItem -> listItem is QuickInfoListItem.InfoLocationItem.Header.PackageHeader })
                        // Location quant rows get type 9 whenever any PackageHeader is in the
                        // list. For [PackageHeader, quant, quant], both quants get type 9 and
                        // holders built with containsStockQuantPackage true. The list is scanned
                        // again on every call.
                        VIEW_TYPE_LOCATION_QUANT_ITEM_IN_PACKAGE
                    else
                        VIEW_TYPE_LOCATION_QUANT_ITEM
                is QuickInfoListItem.InfoLotItem.LotHeader -> VIEW_TYPE_LOT_HEADER
                is QuickInfoListItem.InfoLotItem.LotQuantityItem -> VIEW_TYPE_LOT_QUANT_ITEM
                is QuickInfoListItem.InfoProductItem.ProductHeader -> VIEW_TYPE_PRODUCT_HEADER
                is QuickInfoListItem.InfoProductItem.ProductQuantityItem -> VIEW_TYPE_PRODUCT_QUANT_ITEM
                is QuickInfoListItem.TypeLabel -> VIEW_TYPE_LABEL
            }
        }
    }

    /**
     * Matches items of the same subclass by identity: labels by label, headers by id, and quant
     * rows by quant id. Pairs of different subclasses fall to else and never match, so a row that
     * changes kind is removed and inserted again.
     */
    private object Comparator : DiffUtil.ItemCallback<QuickInfoListItem>() {
        override fun areItemsTheSame(
            oldItem: QuickInfoListItem,
            newItem: QuickInfoListItem
        ): Boolean {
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
                    // A quant with a null id matches nothing, even when both old and new ids are
                    // null. Such rows are always treated as a removal plus an insertion, never as
                    // an in-place update.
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
            // DiffUtil calls this only for pairs that areItemsTheSame has already matched. It
            // compares with the item's equals, so any difference that equals sees makes the row
            // rebind.
            return oldItem == newItem
        }
    }

    /**
     * Common base so the adapter can bind any row through one call. isLastItem lets a holder
     * choose its card corners.
     */
    abstract class ViewHolder<T : QuickInfoListItem>(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T, isLastItem: Boolean)
    }

    /**
     * Implemented by the host. Holders only call these methods, passing ids or the quant data
     * taken from the bound item; what each call does is up to the implementer.
     */
    interface Listener {
        fun onOpenLot(lotId: ErpId)
        fun onOpenLocation(locationId: ErpId)
        fun onOpenPackage(packageId: ErpId)
        fun onOpenProduct(productId: ErpId)
        fun onProductDetails()
        fun onOpenForecasted(productId: ErpId)
        fun onOpenProductImage(productId: ErpId, imageLarge: String?)
        /**
         * lotId defaults to null, and the product header calls it with the product id alone.
         */
        fun onLocate(productId: ErpId, lotId: ErpId? = null)
        fun onLotDetails()
        fun onUpdateProductBarcode()
        fun onUpdateProductQuantity(productId: ErpId)
        fun onTransferItem(quantData: QuickInfoListItem.QuantData)
        fun onUpdateQuantity(quantData: QuickInfoListItem.QuantData)
        fun onStockQuantityDetails(quantId: ErpId)
        fun onRelocateQuant(quantId: ErpId, companyId: ErpId?)
        fun onRelocateLocation(companyId: ErpId?)
        fun onRelocateProductFromParentLocation(
            parentLocationId: ErpId,
            productId: ErpId,
            companyId: ErpId?
        )
        fun onReplenishAction()
        fun onReplenishProduct(productId: ErpId)
        fun openListOfPutawayRulesLocations(productId: ErpId, categoryId: ErpId?)
        fun openListOfPutawayRulesProducts(locationId: ErpId)
        fun onClickPackageType(packageId: ErpId, packageType: ErpIdPair?)
        fun onClickShippingWeight(packageId: ErpId, shippingWeight: Float)
        fun onScrap(quantData: QuickInfoListItem.QuantData)
    }

    companion object {
        /**
         * These values must stay distinct and must match the branches of onCreateViewHolder and
         * getItemViewType. RecyclerView keeps a separate pool of recycled holders for each value.
         */
        private const val VIEW_TYPE_LABEL = 1
        private const val VIEW_TYPE_PRODUCT_HEADER = 2
        private const val VIEW_TYPE_PRODUCT_QUANT_ITEM = 3
        private const val VIEW_TYPE_LOCATION_HEADER = 4
        private const val VIEW_TYPE_PACKAGE_HEADER = 5
        private const val VIEW_TYPE_LOCATION_QUANT_ITEM = 6
        private const val VIEW_TYPE_LOT_HEADER = 7
        private const val VIEW_TYPE_LOT_QUANT_ITEM = 8
        /**
         * A separate value for location quant rows in lists that contain a package header. Holders
         * built for such lists are pooled apart from those of plain location lists.
         */
        private const val VIEW_TYPE_LOCATION_QUANT_ITEM_IN_PACKAGE = 9
    }

    /**
     * Binds a location header. The layout is shared with PackageHeaderViewHolder, so this holder
     * also has to hide the package type and shipping weight rows that only a package header fills.
     */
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
                    // A header that is the final row forms a card on its own and gets all corners
                    // rounded. Otherwise only its top is rounded, and the quant rows below supply
                    // the middle and the bottom.
                    root.setBackgroundResource(R.drawable.card_corner_rounded)
                } else {
                    root.setBackgroundResource(R.drawable.card_top_radius)
                }

                // Here the barcode row always gets the location barcode label and no arrow, and no
                // click handler is set on it. The package header's location row, by contrast,
                // opens the location.
                locationBarcodeLabel.setText(R.string.label_location_barcode)

                locationBarcodeImageArrow.visibility = View.GONE

                // Logs an event and calls onReplenishAction without passing any id.
                btnReplenish.setOnClickListener {
                    Events.evenInfoMenu("click_replenish_location")
                    listener.onReplenishAction()
                }

                // ifEmpty turns an empty name into null, so the ?: run branch hides the title for
                // an empty name as well.
                item.name
                    .let { it.ifEmpty { null } }
                    ?.let {
                        locationTitle.isVisible = true
                        locationTitle.text = it
                    } ?: run {
                        locationTitle.isVisible = false
                }

                putaway.isVisible = true
                // Putaway is always visible on a location header and opens the putaway rules for
                // this location's id.
                putaway.setOnClickListener {
                    listener.openListOfPutawayRulesProducts(item.id)
                }

                // generate location type
                item.locationType
                    ?.let {
                        // Either a null location type or a null title ends in the ?: run branch,
                        // which hides the whole type row.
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
                        // Empty barcodes were turned into null one step earlier, so inside this
                        // block the string is never empty and these isNotEmpty checks are always
                        // true. A missing or empty barcode is handled by the ?: run branch.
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
                        // Same pattern as the barcode: these isNotEmpty checks are always true,
                        // and an empty parent is hidden by the ?: run branch.
                        locationParentLabel.isVisible = it.isNotEmpty()
                        locationParentColon.isVisible = it.isNotEmpty()

                        // Example: with showShortLocationName on, a parent of WH/Stock is shown as
                        // Stock. A name without any slash is kept whole, because
                        // substringAfterLast returns the whole string when the delimiter is
                        // missing.
                        locationParentValue.isVisible = it.isNotEmpty()
                        // short name keeps only the part after the last '/'
                        locationParentValue.text = if (item.quickInfoSettingsData.showShortLocationName) it.substringAfterLast('/') else it
                    } ?: run {
                        locationParentLabel.isVisible = false
                        locationParentColon.isVisible = false

                        locationParentValue.isVisible = false
                }

                // Relocate is offered only when the settings allow it and the header reports
                // positive quants. The tap passes only the company id.
                btnRelocate.isVisible = item.quickInfoSettingsData.isRelocateEnabled && item.hasPositiveQuants
                btnRelocate.setOnClickListener {
                    Events.evenInfoMenu("click_relocate_location")
                    listener.onRelocateLocation(item.companyId)
                }

                // default values for package type
                packageTypeLabel.isVisible = false
                // These views belong to the shared group layout and are filled only by the package
                // header, so a location header always hides them.
                packageTypeColon.isVisible = false

                packageTypeValue.isVisible = false

                packageTypeImageArrow.isVisible = false

                // default values for shipping weight
                shippingWeightLabel.isVisible = false
                shippingWeightColon.isVisible = false

                shippingWeightValue.isVisible = false

                shippingWeightImageArrow.isVisible = false
            }
        }
    }

    /**
     * Binds one quant row under a location or package header. containsStockQuantPackage comes from
     * the view type and is true when the list holds a package header. In that case it hides the
     * package row and the transfer button, and lets the update button show even while quants are
     * grouped.
     */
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
                return LocationQuantityItemViewHolder(binding, listener, containsStockQuantPackage, showLocate)
            }

            private fun openLotQuant(item: QuickInfoListItem.InfoLocationItem.LocationQuantityItem, quantData: QuickInfoListItem.QuantData, holder: LocationQuantityItemViewHolder, view: View) {
                if (item.isPackage)
                    Events.evenInfoMenu("click_lot_package_quant")
                else
                    Events.evenInfoMenu("click_lot_location_quant")
                quantData.lot?.key?.let {
                    holder.clickListener.onOpenLot(it)
                }
            }

            private fun openPackageQuant(item: QuickInfoListItem.InfoLocationItem.LocationQuantityItem, quantData: QuickInfoListItem.QuantData, holder: LocationQuantityItemViewHolder, view: View) {
                if (item.isPackage)
                    Events.evenInfoMenu("click_package_package_quant")
                else
                    Events.evenInfoMenu("click_package_location_quant")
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

                if (quantData.product != null && quantData.location != null)
                    holder.clickListener.onTransferItem(quantData)
            }


            /**
             * Logs an event chosen by isPackage, then relocates the quant by its id and company. A
             * quant without an id falls back to moving the product out of the parent location,
             * using the parent location's company. With neither, the tap does nothing.
             */
            private fun relocateQuant(item: QuickInfoListItem.InfoLocationItem.LocationQuantityItem, quantData: QuickInfoListItem.QuantData, holder: LocationQuantityItemViewHolder, view: View) {
                if (item.isPackage)
                    Events.evenInfoMenu("click_relocate_package_quant")
                else
                    Events.evenInfoMenu("click_relocate_location_quant")

                if (quantData.id != null) {
                    holder.clickListener.onRelocateQuant(quantData.id, quantData.companyId)
                } else if (item.parentLocationId != null && quantData.product != null) {
                    holder.clickListener.onRelocateProductFromParentLocation(item.parentLocationId, quantData.product.key, item.parentLocationCompanyId)
                }
            }

            /**
             * Does nothing when the product id is null. Its third argument, which bind fills with
             * the serial lot id, becomes the second argument of onLocate.
             */
            private fun locateQuant(id: ErpId?, holder: LocationQuantityItemViewHolder, companyId: ErpId?) {
                id?.let {
                    holder.clickListener.onLocate(it, companyId)
                }
            }
        }

        override fun bind(item: QuickInfoListItem.InfoLocationItem.LocationQuantityItem, isLastItem: Boolean) {
            // Quant rows sit below a header whose top is rounded. Only the final row of the list
            // rounds its bottom, and the others stay square.
            val background = if (isLastItem) {
                R.drawable.card_bottom_radius
            } else {
                R.drawable.card_without_radius
            }
            binding.root.setBackgroundResource(background)

            // The item destructures into the quant data and the settings flags that are read
            // below.
            val (data, extraData) = item
            binding.title.text = data.product?.value
            // Shown with Float.toString, so 3 units reads as 3.0. Lot rows instead format through
            // ValueHelper.floatToString.
            binding.quantQtyValue.text = data.quantity.toString()

            // Negative stock is drawn in red. Zero and above use the theme's darkBlue90 attribute.
            if (data.quantity < 0) {
                binding.quantQtyValue.setTextColor(binding.root.context.resources.getColor(R.color.red))
            } else {
                binding.quantQtyValue.setTextColor(binding.root.context.getColorFromAttr(R.attr.darkBlue90))
            }

            binding.quantQtyLabel.isVisible = !extraData.isHideProductsQty
            binding.quantQtyValue.isVisible = !extraData.isHideProductsQty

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

            // The package row is skipped when the row itself belongs to a package or the list has
            // a package header, so a package is not repeated under its own header.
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

            // On v13 and higher servers the label reads serial for serial-tracked products and lot
            // otherwise. On older servers the label keeps whatever text the view already had.
            data.lot?.value?.takeIf { it.isNotEmpty() }?.let {
                binding.quantLotLabel.visibility = View.VISIBLE
                binding.quantLotColon.visibility = View.VISIBLE
                binding.quantLotValue.visibility = View.VISIBLE
                binding.quantLotImageArrow.visibility = View.VISIBLE
                binding.quantLotValue.text = it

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

            // Reserved quantity is shown only when it is above zero.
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

            // The translated value is turned into text with toString, and a null translation hides
            // the row just like a missing date. Both dates here use the session time zone.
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

            // Transfer needs ungrouped quants, the internal transfer menu and no package header in
            // the list.
            binding.btnTransfer.isVisible =
                !extraData.isGroupingQuants && extraData.isInternalTransferMenuEnabled && !containsStockQuantPackage

            // Prepare update button color.
            var updateBtnDrawable = ContextCompat.getDrawable(binding.btnUpdate.context, R.drawable.ic_update)
            if (updateBtnDrawable != null) {
                val tintColor = binding.btnUpdate.resources.getColor(R.color.blue_50)
                updateBtnDrawable.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
                binding.btnUpdate.setCompoundDrawablesWithIntrinsicBounds(updateBtnDrawable, null, null, null)
            }

            // Example: with updates allowed and the menu on, grouping quants hides the button in a
            // plain location list but still shows it when the list has a package header.
            binding.btnUpdate.isVisible = extraData.isAllowUpdateQtyOnHand &&
                    extraData.isInstantInventoryMenuEnabled &&
                    (containsStockQuantPackage || !extraData.isGroupingQuants)

            // Listeners are replaced on each bind so they capture this row's data rather than that
            // of an item bound earlier to this recycled holder.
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
                data.product?.key?.let { clickListener.onOpenProduct(it) }
            }

            // One handler shared by the four lot views. It logs an event chosen by isPackage and
            // opens the lot when the lot has a key.
            val quantLotClickLambda: (View) -> Unit = {
                if (item.isPackage) {
                    Events.evenInfoMenu("click_lot_package_quant")
                }
                else {
                    Events.evenInfoMenu("click_lot_location_quant")
                }

                data.lot?.key?.let { clickListener.onOpenLot(it) }
            }
            binding.quantLotLabel.setOnClickListener(quantLotClickLambda)
            binding.quantLotColon.setOnClickListener(quantLotClickLambda)
            binding.quantLotValue.setOnClickListener(quantLotClickLambda)
            binding.quantLotImageArrow.setOnClickListener(quantLotClickLambda)

            // Shared by the four package views. In lists with a package header those views are
            // hidden above, so this handler cannot fire there.
            val quantPackClickLambda: (View) -> Unit = {
                if (item.isPackage) {
                    Events.evenInfoMenu("click_package_package_quant")
                }
                else {
                    Events.evenInfoMenu("click_package_location_quant")
                }

                data.pack?.key?.let { clickListener.onOpenPackage(it) }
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

                clickListener.onTransferItem(data)
            }

            // Relocation is offered only for positive stock and only when the settings enable it.
            binding.btnRelocate.isVisible = extraData.isRelocateEnabled && data.quantity > 0
            binding.btnRelocate.setOnClickListener { relocateQuant(item, data, this, it) }

            val productId = item.quantData.product?.key
            // The lot is passed to locate only for serial-tracked products.
            val lotId = item.quantData.lot?.key?.takeIf { item.quantData.tracking == "serial" }
            // The locate link appears only when the adapter enables locate and the quant has a
            // product.
            binding.labelLocate.setupLocateLabel(showLocate && productId != null) {
                locateQuant(productId, this, lotId)
            }
        }
    }

    /**
     * Binds a lot header: lot name, product, quantity, lot dates and company. Tapping the product
     * opens it, and the details icon asks the listener for lot details.
     */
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
            // The final row gets all corners rounded; otherwise only the top is rounded, as with
            // the other headers.
            binding.root.setBackgroundResource(if (isLastItem) R.drawable.card_corner_rounded else R.drawable.card_top_radius)

            val hideQty = item.quickInfoSettingsData.isHideProductsQty

            item.name.takeIf { it.isNotEmpty() }?.let {
                binding.lotText.visibility = View.VISIBLE
                binding.lotText.text = it
            } ?: run {
                binding.lotText.visibility = View.GONE
            }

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

            // A negative quantity hides the row. Zero and above show floatToString of the
            // quantity, followed by a space and the unit when uom is not null. The hide-quantity
            // setting hides the row, but its text is still set.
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

            // Each date row is shown only when its date is set, and it is formatted by
            // setDateWithTranslation.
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

            // One listener object serves all four product views. It logs click_product_lot and
            // opens the product when the product has a key.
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

            // The lot details call passes no id.
            binding.ivDetails.setOnClickListener {
                Events.evenInfoMenu("click_lot_details")
                clickListener.onLotDetails()
            }
        }

        /**
         * A String result from applyDateTimeTranslation is used as it is. A Date result is
         * formatted with ValueHelper.formatDate in the session time zone. Any other result leaves
         * the view's text unchanged.
         */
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

    /**
     * Binds a quant row under a lot header. The title shows the quant's location, and tapping the
     * title opens that location.
     */
    class LotQuantityItemViewHolder private constructor(
        private val binding: ListItemInfoExtendedChildBinding,
        private val clickListener: Listener,
        private val showLocate: Boolean
    ) : ViewHolder<QuickInfoListItem.InfoLotItem.LotQuantityItem>(binding.root) {
        override fun bind(item: QuickInfoListItem.InfoLotItem.LotQuantityItem, isLastItem: Boolean) {
            if (isLastItem) {
                binding.getRoot()
                    .setBackgroundResource(R.drawable.card_bottom_radius)
            } else {
                binding.getRoot()
                    .setBackgroundResource(R.drawable.card_without_radius)
            }
            val (quantData, settings) = item
            // The title is set only when the location name is non-empty; otherwise it keeps the
            // text it already had.
            quantData.location?.let{
                if (it.value?.isNotEmpty() ==true) {
                    binding.title.text = it.value
                }
            }
            // The formatted quantity is followed by a space and the unit when productUom is not
            // null; otherwise nothing is appended.
            binding.quantQtyValue.text =
                ValueHelper.floatToString(quantData.quantity) + (quantData.productUom?.let { " $it" } ?: "")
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
                    // In this holder the lot row never shows its arrow, and no lot click handler
                    // is set.
                    binding.quantLotImageArrow.visibility = View.GONE
                    binding.quantLotValue.text = it?.value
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
            // Only positive reserved quantity is shown, with the unit appended in the same way as
            // the quantity.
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

            // ?.toString() gives null when the translation is null, and a null value hides the row
            // below.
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

            // Here transfer depends only on the menu setting; grouping and package headers are not
            // checked for lot rows.
            binding.btnTransfer.visibility = if (settings.isInternalTransferMenuEnabled)
                View.VISIBLE
            else
                View.GONE
            binding.title.setOnClickListener {
                quantData.location?.key?.let { clickListener.onOpenLocation(it) }
            }
            val packListener = View.OnClickListener {
                quantData.pack?.key?.let { clickListener.onOpenPackage(it) }
            }
            binding.quantPackLabel.setOnClickListener(packListener)
            binding.quantPackColon.setOnClickListener(packListener)
            binding.quantPackValue.setOnClickListener(packListener)
            binding.quantPackImageArrow.setOnClickListener(packListener)
            binding.btnTransfer.setOnClickListener {
                clickListener.onTransferItem(quantData)
            }
            // Relocate needs positive quantity and the setting. The tap does nothing for a quant
            // without an id, and there is no parent-location fallback here.
            binding.btnRelocate.visibility =
                if (settings.isRelocateEnabled && quantData.quantity > 0) View.VISIBLE else View.GONE
            binding.btnRelocate.setOnClickListener {
                quantData.id?.let { clickListener.onRelocateQuant(it, quantData.companyId) }
            }
            val productId = if (item.quantData.product != null) item.quantData.product?.key else null
            // The lot key is passed on only for serial-tracked products
            val packageId =
                if (item.quantData.lot != null && item.quantData.tracking == "serial") item.quantData.lot?.key else null
            // The link appears only when the adapter enables locate and the quant has a product.
            binding.labelLocate.setupLocateLabel(
                showLocate && productId != null
            ) {
                productId?.let { clickListener.onLocate(it, packageId) }
            }
        }

        companion object {
            fun create(
                parent: ViewGroup,
                clickListener: Listener,
                showLocate: Boolean
            ): LotQuantityItemViewHolder {
                // Inflates the same extended-child layout that the location and product quant rows
                // use.
                val binding: ListItemInfoExtendedChildBinding = ListItemInfoExtendedChildBinding
                    .inflate(LayoutInflater.from(parent.context), parent, false)

                return LotQuantityItemViewHolder(binding, clickListener, showLocate)
            }
        }
    }

    /**
     * Binds a package header using the location group layout. Its barcode row is relabelled to
     * show the package's location and opens that location on tap. On v16 and higher the package
     * type and shipping weight rows are shown and clickable.
     */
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
            binding.root.setBackgroundResource(
                if (isLastItem)
                    R.drawable.card_corner_rounded
                else
                    R.drawable.card_top_radius
            )

            // With a location, the barcode row gets the location label and an arrow. The click
            // handler is set only when the location has a key.
            if (item.location != null) {
                binding.locationBarcodeLabel.setText(R.string.label_location)
                binding.locationBarcodeImageArrow.visibility = View.VISIBLE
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
                // An empty or missing location name hides the whole row, even when a click handler
                // was set above.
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
                // Without a location, the row is hidden entirely.
                binding.locationBarcodeLabel.visibility =  View.GONE
                binding.locationBarcodeColon.visibility = View.GONE
                binding.locationBarcodeValue.visibility =  View.GONE
                binding.locationBarcodeImageArrow.visibility =  View.GONE
            }
            item.name.takeIf { it.isNotEmpty() }?.let {
                binding.locationTitle.visibility=View.VISIBLE
                binding.locationTitle.text = it
            } ?: kotlin.run {
                binding.locationTitle.visibility=  View.GONE
            }

            // On v16 and higher all package type and shipping weight views are shown. An empty or
            // missing package type displays R.string.empty instead.
            if (ErpService.getInstance().isV16AndHigher) {
                binding.packageTypeLabel.visibility = View.VISIBLE
                binding.packageTypeColon.visibility = View.VISIBLE
                binding.packageTypeValue.visibility = View.VISIBLE
                binding.packageTypeImageArrow.visibility = View.VISIBLE
                binding.shippingWeightLabel.visibility = View.VISIBLE
                binding.shippingWeightColon.visibility = View.VISIBLE
                binding.shippingWeightValue.visibility = View.VISIBLE
                binding.shippingWeightImageArrow.visibility = View.VISIBLE

                item.packageType?.value?.takeIf { it.isNotEmpty() }?.let {
                    binding.packageTypeValue.text = it
                } ?: kotlin.run {
                    binding.packageTypeValue.setText(R.string.empty)
                }
                binding.shippingWeightValue.text = ValueHelper.dataToString(item.shippingWeight)

                // Each tap passes the package id together with the current package type or
                // shipping weight of the bound item.
                val listener = View.OnClickListener {
                    clickListener.onClickPackageType(item.id, item.packageType)
                }
                binding.packageTypeLabel.setOnClickListener(listener)
                binding.packageTypeColon.setOnClickListener(listener)
                binding.packageTypeValue.setOnClickListener(listener)
                binding.packageTypeImageArrow.setOnClickListener(listener)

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

    /**
     * Binds the product summary card. The constructor defaults are never used, because create
     * always passes both flags and the adapter always passes its own values to create.
     */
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

            /**
             * Companion functions cannot reach a holder's state, so each one takes the holder and
             * reads its private clickListener. Each logs one analytics event and then calls one
             * listener method.
             */
            private fun onUpdateQuantityClick(
                holder: ProductHeaderViewHolder,
                item: QuickInfoListItem.InfoProductItem.ProductHeader,
                view: View,
            ) {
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
                holder.clickListener.openListOfPutawayRulesLocations(
                    item.id,
                    item.productCategoryId
                )
            }

            /**
             * Unlike the other handlers, this one logs no analytics event.
             */
            private fun onLocate(
                holder: ProductHeaderViewHolder,
                item: QuickInfoListItem.InfoProductItem.ProductHeader
            ) {
                holder.clickListener.onLocate(item.id)
            }
        }

        override fun bind(item: InfoProductItem.ProductHeader, isLastItem: Boolean) {
            val corners =
                if (isLastItem) {
                    R.drawable.card_corner_rounded
                } else {
                    R.drawable.card_top_radius
                }
            // Price permission is read from stored preferences on every bind.
            val hasAccessToPrice = ErpPreferenceHelper(AndroidPreferenceHelper(binding.root.context)).hasAccessToPrice()
            binding.root.setBackgroundResource(corners)

            // An empty or missing category hides the row. Otherwise the value is shown after
            // passing through ValueHelper.getSlashExcludedFormatString.
            item.productCategory?.takeIf { it.isNotEmpty() }?.let { ValueHelper.getSlashExcludedFormatString(it) }?.let {
                binding.productCategoryLabel.visibility = View.VISIBLE
                binding.productCategoryColon.visibility = View.VISIBLE
                binding.productCategoryValue.visibility = View.VISIBLE
                binding.productCategoryValue.text = it
            } ?: run {
                binding.productCategoryLabel.visibility = View.GONE
                binding.productCategoryColon.visibility = View.GONE
                binding.productCategoryValue.visibility = View.GONE
            }
            // The company row shows only on v15 and higher, and only when the company is
            // non-empty.
            item.company?.takeIf { it.isNotEmpty() && ErpService.getInstance().isV15AndHigher() }?.let {
                binding.companyLabel.visibility = View.VISIBLE
                binding.companyColon.visibility = View.VISIBLE
                binding.companyValue.visibility = View.VISIBLE
                binding.companyValue.text = it
            } ?:run {
                binding.companyLabel.visibility = View.GONE
                binding.companyColon.visibility = View.GONE
                binding.companyValue.visibility = View.GONE
            }
            // Example: on v17, a product whose type is not PRODUCT gets no update button even when
            // updates are allowed; from v18 the type no longer matters. INVISIBLE keeps the
            // button's space in the layout, unlike GONE.
            val updateVisibility = if ((ErpService.getInstance().isV18andHigher || item.type == ProductType.PRODUCT)
                && item.quickInfoSettingsData.isAllowUpdateQtyOnHand
                && item.quickInfoSettingsData.isInstantInventoryMenuEnabled) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            binding.btnUpdate.visibility = updateVisibility

            binding.productTitle.text = item.displayName
            // Elvis binds tighter than >, so this reads (length or 0) > 0, and a null or empty
            // code hides the row.
            item.ean13.takeIf { it?.length ?: 0 > 0 }?.let {
                binding.productEan13Label.visibility = View.VISIBLE
                binding.productEan13Colon.visibility = View.VISIBLE
                binding.productEan13Value.visibility = View.VISIBLE
                binding.productEan13Value.text = it
            } ?: run {
                binding.productEan13Label.visibility = View.GONE
                binding.productEan13Colon.visibility = View.GONE
                binding.productEan13Value.visibility = View.GONE
            }
            // From v18, with a unit, the price reads per unit through price_per_uom_format;
            // otherwise format_float_uom takes the price and the currency symbol, and a null
            // symbol becomes empty. The text is set even when the price is hidden for lack of
            // access.
            binding.productPriceValue.text = item.unitOfMeasure
                ?.takeIf { ErpService.getInstance().isV18andHigher }?.let {
                    itemView.context.getString(R.string.price_per_uom_format,
                        ValueHelper.dataToString(item.price), item.currencySymbol.orEmpty(), it)
                } ?: itemView.context.getString(R.string.format_float_uom,
                    ValueHelper.dataToString(item.price), item.currencySymbol.orEmpty())
            binding.productPriceValue.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
            binding.productPriceLabel.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
            binding.productWeightValue.text = "${ValueHelper.dataToString(item.productWeight)} ${item.productWeightUnits}"
            binding.productVolumeValue.text = "${ValueHelper.dataToString(item.productVolume)} ${item.productVolumeUnits}"
            // Cost appears only on v15 and higher, only when it is not null, and only for users
            // with price access. Unlike the price, it uses the per-unit format whenever a unit is
            // present, on any version.
            item.cost?.takeIf { ErpService.getInstance().isV15AndHigher() }?.let { cost ->
                binding.productCostLabel.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
                binding.productCostColon.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
                binding.productCostValue.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
                binding.productCostValue.text = item.unitOfMeasure?.let {
                    itemView.context.getString(R.string.price_per_uom_format,
                        ValueHelper.dataToString(cost), item.currencySymbol.orEmpty(), it)
                } ?: itemView.context.getString(R.string.format_float_uom,ValueHelper.dataToString(cost),
                    item.currencySymbol.orEmpty())
            } ?: run {
                binding.productCostLabel.visibility = View.GONE
                binding.productCostColon.visibility = View.GONE
                binding.productCostValue.visibility = View.GONE
            }

            // On-hand and forecasted need a unit and a non-service product type. The hide-quantity
            // setting hides only the on-hand row. Both values use Float.toString as the number
            // passed to format_float_uom.
            item.unitOfMeasure?.takeIf { item.type != ProductType.SERVICE }?.let {
                binding.productOnHandLabel.visibility = if (item.quickInfoSettingsData.isHideProductsQty) View.GONE else View.VISIBLE
                binding.productOnHandColon.visibility = if (item.quickInfoSettingsData.isHideProductsQty) View.GONE else View.VISIBLE
                binding.productOnHandValue.visibility = if (item.quickInfoSettingsData.isHideProductsQty) View.GONE else View.VISIBLE
                binding.productForecastedLabel.visibility = View.VISIBLE
                binding.productForecastedColon.visibility = View.VISIBLE
                binding.productForecastedValue.visibility = View.VISIBLE
                binding.productForecastedInfoButton.visibility = View.VISIBLE
                binding.productOnHandValue.text =
                    itemView.context.getString(R.string.format_float_uom, item.qtyAvailable.toString(), it)
                binding.productForecastedValue.text =
                    itemView.context.getString(R.string.format_float_uom, item.qtyVirtualAvailable.toString(),it)
            } ?: run {
                binding.productOnHandLabel.visibility = View.GONE
                binding.productOnHandColon.visibility = View.GONE
                binding.productOnHandValue.visibility = View.GONE
                binding.productForecastedLabel.visibility = View.GONE
                binding.productForecastedColon.visibility = View.GONE
                binding.productForecastedValue.visibility = View.GONE
                binding.productForecastedInfoButton.visibility = View.GONE
            }

            // The image is cleared first so a recycled holder does not keep showing the previous
            // product's picture while the new one loads.
            binding.productImage.setImageBitmap(null)
            // The URL is built for product.product and the item id, and Volley's ImageLoader
            // decodes the image at no more than 300 by 300 pixels. The listener's 0 resource ids
            // set no placeholder or error image. A missing or empty image shows ic_image_add
            // instead.
            item.imageMedium?.takeIf { it.isNotEmpty() }?.let {
                val url = ErpService.getInstance().dataService
                    .createBinaryImageUrl("product.product", it, item.id)
                VolleyHelper.removeFromCache(url)
                VolleyHelper.getImageLoader().get(url, ImageLoader.getImageListener(binding.productImage,0,0),
                    300, 300)
            } ?: binding.productImage.setImageDrawable(ResourcesCompat.getDrawable(itemView.context.resources,R.drawable.ic_image_add, null))


            // The picking-bin and replenishment-point rows are always hidden in this card.
            binding.pickingBinMaxLabel.visibility = View.GONE
            binding.pickingBinMaxColon.visibility = View.GONE
            binding.pickingBinMaxValue.visibility = View.GONE
            binding.replenishmentPointLabel.visibility = View.GONE
            binding.replenishmentPointColon.visibility = View.GONE
            binding.replenishmentPointValue.visibility = View.GONE

            // The additional text is set only under this custom behavior flag; otherwise this bind
            // leaves that view as it is.
            if (ErpService.getInstance().isCustomBehavior(CustomBehavior.MINISCHOGGI)) {
                binding.additionText.visibility = View.VISIBLE
                binding.additionText.text = item.customMinisch
            }

            binding.btnUpdate.setOnClickListener { onUpdateQtyClick(item, it) }
            binding.btnSetBarcode.setOnClickListener { onAssignBarcodeClick(it) }
            // Replenish is set up only on v10 or on v12 and higher. When showReplenishBtn is false
            // the button is INVISIBLE and keeps its space. On other versions this bind does not
            // touch the button.
            if (ErpService.getInstance().isV12AndHigher || ErpService.getInstance().isV10) {
                binding.btnReplenish.visibility = if (showReplenishBtn) View.VISIBLE else View.INVISIBLE
                binding.btnReplenish.setOnClickListener { onReplenishClick(item, it) }
            }
            binding.productImage.setOnClickListener { onProductClick(item, it) }
            binding.ivProductDetails.setOnClickListener { onProductFormClick(it) }

            // This runs after the on-hand block. Below v14 it hides the forecast info button that
            // the earlier block may have shown and makes the forecast row unclickable. On v14 and
            // higher the info button is shown and all four forecast views open the forecast.
            if (ErpService.getInstance().isV14AndHigher) {
                binding.productForecastedInfoButton.visibility = View.VISIBLE
                binding.productForecastedLabel.isClickable = true
                binding.productForecastedColon.isClickable = true
                binding.productForecastedValue.isClickable = true
                binding.productForecastedInfoButton.isClickable = true
                val listener = View.OnClickListener {
                    onForecastClick(item, it)
                }
                binding.productForecastedLabel.setOnClickListener(listener)
                binding.productForecastedColon.setOnClickListener(listener)
                binding.productForecastedValue.setOnClickListener(listener)
                binding.productForecastedInfoButton.setOnClickListener(listener)
            } else {
                binding.productForecastedInfoButton.visibility = View.GONE
                binding.productForecastedLabel.isClickable = false
                binding.productForecastedColon.isClickable = false
                binding.productForecastedValue.isClickable = false
                binding.productForecastedInfoButton.isClickable = false
            }
            // Putaway is visible only on v15 and higher, though its listener is set on every
            // version.
            binding.putaway.visibility = if (ErpService.getInstance().isV15AndHigher()) View.VISIBLE else View.GONE
            binding.putaway.setOnClickListener { onPutawayClick(item, it) }
            // Here the locate link depends only on showLocate, since the header's id is a non-null
            // ErpId passed straight to onLocate.
            binding.labelLocate.setupLocateLabel(showLocate) { onLocateClick(item) }
        }

        /**
         * Each handler forwards to its counterpart in the companion, which calls the listener.
         */
        private fun onUpdateQtyClick(item: InfoProductItem.ProductHeader, view: View) {
            onUpdateQuantityClick(this, item, view)
        }

        private fun onAssignBarcodeClick(view: View) {
            onUpdateBarcodeClick(this, view)
        }

        private fun onReplenishClick(item: InfoProductItem.ProductHeader, view: View) {
            // Shares its name with the companion function. The three-argument call resolves to the
            // companion overload, so this method does not call itself.
            onReplenishClick(this, item, view)
        }

        private fun onForecastClick(item: InfoProductItem.ProductHeader, view: View) {
            onForecastedClick(this, item, view)
        }

        private fun onProductClick(item: InfoProductItem.ProductHeader, view: View) {
            onProductImageClick(this, item, view)
        }

        private fun onProductFormClick(view: View) {
            onProductDetailsClick(this, view)
        }

        private fun onPutawayClick(item: InfoProductItem.ProductHeader, view: View) {
            // As with onReplenishClick, the three-argument call resolves to the companion
            // function, not back to this method.
            onPutawayClick(this, item, view)
        }

        private fun onLocateClick(item: InfoProductItem.ProductHeader) {
            onLocate(this, item)
        }
    }

    /**
     * Binds a quant row under a product header. The title shows the quant's location, and the
     * shared layout's update button is turned into a scrap button.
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

            /**
             * Calling the Events::evenInfoMenu reference directly is the same as calling the
             * function. Each handler logs its event first, and the package, details and relocate
             * handlers call the listener only when the needed key or id is present.
             */
            private fun onPackageClick(
                data: QuickInfoListItem.QuantData,
                holder: ProductQuantityItemViewHolder,
                view: View
            ) {
                (Events::evenInfoMenu)("click_package_product_quant")

                data.pack?.key?.let { holder.clickListener.onOpenPackage(it) }
            }

            private fun onDetailsClick(
                data: QuickInfoListItem.QuantData,
                holder: ProductQuantityItemViewHolder,
                view: View
            ) {
                (Events::evenInfoMenu)("click_details_product_quant")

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

            /**
             * Does nothing when the product id is null. Otherwise it passes the serial lot id, or
             * null, as the second argument of onLocate.
             */
            private fun onLocateResult(
                id: ErpId?,
                holder: ProductQuantityItemViewHolder,
                locateLotId: ErpId?
            ) {
                id?.let {
                    holder.clickListener.onLocate(it, locateLotId)
                }
            }
        }

        override fun bind(
            item: QuickInfoListItem.InfoProductItem.ProductQuantityItem, isLastItem: Boolean
        ) {
            // Only the final row of the whole list rounds its bottom corners.
            binding.root.setBackgroundResource(
                if (isLastItem) R.drawable.card_bottom_radius else R.drawable.card_without_radius
            )
            val data = item.quantData
            val spec = item.quickInfoSettingsData
            // expiration date
            val expirationDate = data.expirationDate?.let {
                ValueHelper.applyDateTimeTranslation(
                    itemView.context,
                    it,
                    ErpFieldType.DATE_TIME,
                    ErpService.getInstance().session.timeZone
                )?.toString()
            }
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
            // Zero counts as valid, so only negative stock turns red.
            val quantityValid = data.quantity >= 0
            when (quantityValid) {
                false -> binding.quantQtyValue.setTextColor(itemView.resources.getColor(R.color.red))
                else -> binding.quantQtyValue.setTextColor(
                    binding.root.context.getColorFromAttr(
                        R.attr.darkBlue90
                    )
                )
            }
            binding.quantQtyValue.visibility =
                if (spec.isHideProductsQty) View.GONE else View.VISIBLE
            binding.quantQtyLabel.visibility =
                if (spec.isHideProductsQty) View.GONE else View.VISIBLE
            // reserved quantity
            data.reservedQuantity?.takeIf { it != 0.0f }?.let {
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
                if (ErpService.getInstance().isV13AndHigher) {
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
                Events.evenInfoMenu("click_lot_product_quant")
                data.lot?.key?.let { clickListener.onOpenLot(it) }
            }
            binding.quantLotLabel.setOnClickListener(lotClickListener)
            binding.quantLotColon.setOnClickListener(lotClickListener)
            binding.quantLotValue.setOnClickListener(lotClickListener)
            binding.quantLotImageArrow.setOnClickListener(lotClickListener)
            binding.title.setOnClickListener {
                Events.evenInfoMenu("click_title_product_quant")
                data.location?.key?.let { clickListener.onOpenLocation(it) }
            }
            // One listener for the four package views. It logs click_package_product_quant and
            // opens the package when the package has a key.
            val packClickListener = View.OnClickListener { onPackageClick(data, this, it) }
            binding.quantPackLabel.setOnClickListener(packClickListener)
            binding.quantPackColon.setOnClickListener(packClickListener)
            binding.quantPackValue.setOnClickListener(packClickListener)
            binding.quantPackImageArrow.setOnClickListener(packClickListener)
            binding.ivQuantDetails.setOnClickListener { onDetailsClick(data, this, it) }
            binding.btnTransfer.setOnClickListener { onTransferClick(this, data, it) }
            // scrap
            ContextCompat.getDrawable(binding.btnUpdate.context, R.drawable.ic_delete)?.let {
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
            binding.btnRelocate.setOnClickListener { onRelocateClick(data, this, it) }
            // locate
            val locateProductId = item.quantData.product?.key
            val locateSerialNumber =
                item.quantData.lot?.key?.takeIf { item.quantData.tracking == "serial" }
            binding.labelLocate.setupLocateLabel(
                showLocate && locateProductId != null
            ) { onLocateResult(locateProductId, this, locateSerialNumber) }
        }
    }

    /**
     * Binds a section label row; isLastItem is not used.
     */
    class TypeLabelViewHolder private constructor(
        private val binding: ItemTypeLabelBinding
    ): ViewHolder<QuickInfoListItem.TypeLabel>(binding.root) {
        override fun bind(
            item: QuickInfoListItem.TypeLabel,
            isLastItem: Boolean
        ) {
            binding.label.setText(item.label)
            // This is the Int overload of setCompoundDrawablesWithIntrinsicBounds, so
            // item.drawable is a drawable resource id placed on the left, and 0 leaves the other
            // sides empty.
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

}
