package com.bririzo.merp.ui.warehouse.adapters

import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemInfoProductGroupNewBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem.InfoProductItem
import com.bririzo.merp.ui.warehouse.util.ProductType
import com.bririzo.merp.util.AndroidPreferenceHelper
import com.bririzo.merp.util.CustomBehavior
import com.bririzo.merp.util.ErpPreferenceHelper
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.VolleyHelper

class QuickInfoListItemRecyclerAdapter(
    private val showLocate: Boolean,
    private val showReplenishBtn: Boolean
) : ListAdapter<QuickInfoListItem, QuickInfoListItemRecyclerAdapter.ViewHolder<QuickInfoListItem>>(diffCallback) {

    abstract class ViewHolder<T : QuickInfoListItem>(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T, isLastItem: Boolean)
    }

    class ProductHeaderViewHolder(
        itemView: View,
        private val binding: ListItemInfoProductGroupNewBinding,
        private val showLocate: Boolean,
        private val showReplenishBtn: Boolean
    ): ViewHolder<InfoProductItem.ProductHeader>(itemView) {
        override fun bind(item: InfoProductItem.ProductHeader, isLastItem: Boolean) {
            // The last row rounds all corners so the card closes; every other row rounds only the
            // top, so consecutive rows join into one card.
            val corners =
                if (isLastItem) {
                    R.drawable.card_corner_rounded
                } else {
                    R.drawable.card_top_radius
                }
            val hasAccessToPrice = ErpPreferenceHelper(AndroidPreferenceHelper(binding.root.context)).hasAccessToPrice()
            binding.root.setBackgroundResource(corners)

            // A null or empty category hides the whole row. So does a null result from the
            // formatter, since it also falls through to run.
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
            // Company appears only on V15+, and only when non-empty.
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
            // On V18+ any product type qualifies; below that, only PRODUCT does. Both settings
            // flags must be true either way. INVISIBLE keeps the button's space so the
            // neighbouring buttons don't shift.
            val updateVisibility = if ((ErpService.getInstance().isV18andHigher() || item.type == ProductType.PRODUCT)
                && item.quickInfoSettingsData.isAllowUpdateQtyOnHand
                && item.quickInfoSettingsData.isInstantInventoryMenuEnabled) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            binding.btnUpdate.visibility = updateVisibility

            binding.productTitle.text = item.displayName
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
            // The per-UoM price format applies only on V18+ with a UoM present. Otherwise it shows
            // price plus currency, and a null currency becomes an empty string.
            binding.productPriceValue.text = item.unitOfMeasure
                ?.takeIf { ErpService.getInstance().isV18andHigher() }?.let {
                    itemView.context.getString(R.string.price_per_uom_format,
                        ValueHelper.dataToString(item.price), item.currencySymbol.orEmpty(), it)
                } ?: itemView.context.getString(R.string.format_float_uom,
                    ValueHelper.dataToString(item.price), item.currencySymbol.orEmpty())
            // The price text is still filled in when hidden; this flag decides only visibility.
            binding.productPriceValue.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
            binding.productPriceLabel.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
            binding.productWeightValue.text = "${ValueHelper.dataToString(item.productWeight)} ${item.productWeightUnits}"
            binding.productVolumeValue.text = "${ValueHelper.dataToString(item.productVolume)} ${item.productVolumeUnits}"
            // Cost appears only on V15+ and only when it is non-null. Unlike price, it uses the
            // per-UoM format whenever a UoM exists, on any version.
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

            // Service products, and products with no unit of measure, hide both on-hand and
            // forecast. isHideProductsQty hides only the on-hand row; the forecast stays visible.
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

            // Cleared before the async load so a recycled holder doesn't show the previous
            // product's image while the new one is fetched.
            binding.productImage.setImageBitmap(null)
            item.imageMedium?.takeIf { it.isNotEmpty() }?.let {
                val url = ErpService.getInstance().dataService
                    .createBinaryImageUrl("product.product", it, item.id)
                // The cached entry for this URL is dropped first, so each bind fetches the image
                // again rather than reusing a bitmap cached under the same URL.
                VolleyHelper.removeFromCache(url)
                // Passing 0 for both the default and error images sets neither, so a failed load
                // leaves the view empty. The bitmap is requested at no more than 300x300.
                VolleyHelper.getImageLoader().get(url, ImageLoader.getImageListener(binding.productImage,0,0),
                    300, 300)
            } ?: binding.productImage.setImageDrawable(ResourcesCompat.getDrawable(itemView.context.resources,R.drawable.ic_image_add, null))


            // These rows are hidden on every bind, so a recycled holder never shows them.
            binding.pickingBinMaxLabel.visibility = View.GONE
            binding.pickingBinMaxColon.visibility = View.GONE
            binding.pickingBinMaxValue.visibility = View.GONE
            binding.replenishmentPointLabel.visibility = View.GONE
            binding.replenishmentPointColon.visibility = View.GONE
            binding.replenishmentPointValue.visibility = View.GONE

            if (ErpService.getInstance().isCustomBehavior(CustomBehavior.MINISCHOGGI)) {
                binding.additionText.visibility = View.VISIBLE
                binding.additionText.text = item.customMinisch
            }

            // Listeners are set again on every bind so they capture the current item rather than
            // the one a recycled holder last showed.
            binding.btnUpdate.setOnClickListener { onUpdateQtyClick(item, it) }
            binding.btnSetBarcode.setOnClickListener { onAssignBarcodeClick(it) }
            // Replenish is handled only on V10 or V12+. On other versions this code leaves the
            // button's visibility and listener untouched. INVISIBLE keeps its space.
            if (ErpService.getInstance().isV12AndHigher() || ErpService.getInstance().isV10()) {
                binding.btnReplenish.visibility = if (showReplenishBtn) View.VISIBLE else View.INVISIBLE
                binding.btnReplenish.setOnClickListener { onReplenishClick(item, it) }
            }
            binding.productImage.setOnClickListener { onProductClick(item, it) }
            binding.ivProductDetails.setOnClickListener { onProductFormClick(it) }

            // This runs after the on-hand block and overrides the info button visibility set
            // there. On V14+ the button shows even when the service or no-UoM branch hid the rest
            // of the forecast row.
            if (ErpService.getInstance().isV14AndHigher()) {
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
            binding.putaway.visibility = if (ErpService.getInstance().isV15AndHigher()) View.VISIBLE else View.GONE
            binding.putaway.setOnClickListener { onPutawayClick(item, it) }
            binding.labelLocate.setupLocateLabel(showLocate) { onLocateClick(item) }
        }

        /**
         * Each handler forwards to a nullable callback; if the callback is unset, the click does
         * nothing.
         */
        private fun onUpdateQtyClick(item: InfoProductItem.ProductHeader, view: View) {
            onUpdateQtyClick?.invoke(item)
        }

        private fun onAssignBarcodeClick(view: View) {
            onAssignBarcodeClick?.invoke()
        }

        private fun onReplenishClick(item: InfoProductItem.ProductHeader, view: View) {
            onReplenishClick?.invoke(item)
        }

        private fun onForecastClick(item: InfoProductItem.ProductHeader, view: View) {
            onForecastClick?.invoke(item)
        }

        private fun onProductClick(item: InfoProductItem.ProductHeader, view: View) {
            onProductClick?.invoke(item)
        }

        private fun onProductFormClick(view: View) {
            onProductFormClick?.invoke()
        }

        private fun onPutawayClick(item: InfoProductItem.ProductHeader, view: View) {
            // Only the product id is passed on, not the whole header.
            onPutawayClick?.invoke(item.id)
        }

        private fun onLocateClick(item: InfoProductItem.ProductHeader) {
            // The id is tagged with PRODUCT so the receiver knows which kind of id it got.
            onLocateClick?.invoke(item.id, QuickInfoUiConstants.PRODUCT)
        }
    }

}
