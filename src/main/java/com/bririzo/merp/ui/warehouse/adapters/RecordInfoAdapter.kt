/*
 * Shows ERP records in a RecyclerView list and picks the row layout from the model string passed
 * at construction: either product variants or stock quant packages. ListAdapter diffs each
 * submitted list on a background thread with ErpRecordItemCallback, which matches rows by record
 * type and id. Each holder binds its record together with the adapter's current settings, so
 * setSettings rebinds all rows to apply a change such as the image toggle. Row taps go back to the
 * caller through ItemClickListener, carrying the record last bound to that row.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.bririzo.merp.databinding.ItemPackageBinding
import com.bririzo.merp.databinding.ListItemProductDataBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.VolleyHelper

class RecordInfoAdapter<T : ErpRecord?>(
    private val model: String,
    private val listener: ItemClickListener
) : ListAdapter<T, RecordInfoAdapter.ViewHolder<T>>(ErpRecordItemCallback<T>()) {

    /**
     * Starts with product images off. It is read on every bind, so a new value only shows after
     * rows are rebound.
     */
    private var settings: RecordInfoAdapterSettings = RecordInfoAdapterSettings(false)

    /**
     * Settings are a data class, so they compare by value. Passing settings equal to the current
     * ones does nothing.
     */
    fun setSettings(newSettings: RecordInfoAdapterSettings) {
        if (settings != newSettings) {
            settings = newSettings
            // onBindViewHolder with payloads is not overridden, so RecyclerView's default ignores
            // the payload and does a full bind of each row. For 20 items, rows 0 to 19 are re-run
            // through bind with the new settings.
            notifyItemRangeChanged(0, itemCount, PAYLOAD_SETTINGS)
        }
    }

    /**
     * The cast only holds if T matches the model string, for example ProductVariant for
     * "product.product". Any other model throws as soon as the first row is created.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        // The holder type is chosen by the model the adapter was created for
        return when (model) {
            "product.product" -> ProductVariantViewHolder.create(parent, listener)
            StockQuantPackage.getModel() -> StockQuantPackageViewHolder.create(parent, listener)
            else -> throw IllegalStateException()
        } as ViewHolder<T>
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        // ListAdapter reads the item from the most recently diffed list. A null entry is not
        // bound.
        val item = getItem(position)
        if (item != null) {
            holder.bind(item, settings)
        }
    }

    /**
     * Both checks are made against the concrete record type, because T is only known to be an
     * ErpRecord.
     */
    private class ErpRecordItemCallback<T : ErpRecord?> : DiffUtil.ItemCallback<T>() {

        override fun areItemsTheSame(oldItem: T & Any, newItem: T & Any): Boolean {
            // Two records of different types never count as the same item, even when their ids are
            // equal.
            if (oldItem is ProductVariant && newItem is ProductVariant) {
                return oldItem.id == newItem.id
            }
            if (oldItem is StockQuantPackage && newItem is StockQuantPackage) {
                return oldItem.id == newItem.id
            }
            return false
        }

        override fun areContentsTheSame(oldItem: T & Any, newItem: T & Any): Boolean {
            // Only two ProductVariants can report equal contents, and only when the four fields
            // they display match. Any other pair is treated as changed and its row is rebound.
            if (oldItem is ProductVariant && newItem is ProductVariant) {
                if (oldItem.displayName == newItem.displayName &&
                    oldItem.barcode == newItem.barcode &&
                    oldItem.productCategoryId?.value == newItem.productCategoryId?.value &&
                    oldItem.imageMedium == newItem.imageMedium
                ) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * The holder keeps the listener so that subclasses can wire row taps in bind.
     */
    abstract class ViewHolder<T : ErpRecord?>(
        itemView: View,
        protected val listener: ItemClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(record: T, settings: RecordInfoAdapterSettings)
    }

    fun interface ItemClickListener {
        /**
         * Called when an item in the list is clicked.
         *
         * @param record The clicked record.
         */
        fun onItemClick(record: ErpRecord)
    }

    /**
     * Binds a package row: the title, plus the location when one is set.
     */
    class StockQuantPackageViewHolder private constructor(
        private val binding: ItemPackageBinding,
        listener: ItemClickListener
    ) : ViewHolder<StockQuantPackage>(binding.root, listener) {

        companion object {
            fun create(
                parent: ViewGroup,
                listener: ItemClickListener
            ): StockQuantPackageViewHolder {
                val binding = ItemPackageBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
                return StockQuantPackageViewHolder(binding, listener)
            }
        }

        override fun bind(record: StockQuantPackage, settings: RecordInfoAdapterSettings) {
            binding.title.text = record.displayName
            // An absent or empty location hides the view with GONE, so it takes no space in the
            // row.
            val sequence = record.location?.value
            if (sequence != null && sequence.isNotEmpty()) {
                binding.location.visibility = View.VISIBLE
                binding.location.text = sequence
            } else {
                binding.location.visibility = View.GONE
            }
            // The click listener is set again on every bind because holders are recycled. The
            // lambda must capture the record currently shown, not one shown earlier.
            itemView.setOnClickListener { listener.onItemClick(record) }
        }
    }

    class ProductVariantViewHolder private constructor(
        private val binding: ListItemProductDataBinding,
        listener: ItemClickListener
    ) : ViewHolder<ProductVariant>(binding.root, listener) {

        /**
         * The Volley request in flight for this row's image, kept so that the next bind can cancel
         * it.
         */
        private var imageContainer: ImageLoader.ImageContainer? = null

        override fun bind(
            record: ProductVariant,
            settings: RecordInfoAdapterSettings
        ) {
            binding.title.text = record.displayName
            itemView.setOnClickListener { listener.onItemClick(record) }

            // Cancelling detaches the old listener, so a late response for the product shown
            // before cannot overwrite a recycled row.
            imageContainer?.cancelRequest()
            imageContainer = null

            val category = record.productCategoryId?.value
            // Category and barcode are each shown only when non-null and non-empty. Otherwise they
            // are hidden with GONE.
            if (category != null && category.isNotEmpty()) {
                binding.productCategory.visibility = View.VISIBLE
                val excludedFormatString = ValueHelper.getSlashExcludedFormatString(category)
                binding.productCategory.setValue(excludedFormatString)
            } else {
                binding.productCategory.visibility = View.GONE
            }
            val barcode = record.barcode
            if (barcode != null && barcode.isNotEmpty()) {
                binding.barcode.visibility = View.VISIBLE
                binding.barcode.setValue(barcode)
            } else {
                binding.barcode.visibility = View.GONE
            }

            val imageMedium = record.imageMedium
            // Returns before any request is made when images are turned off or the record has no
            // image data. imageContainer then stays null.
            if (!settings.isShowImageSetting || imageMedium == null || imageMedium.isEmpty()) {
                binding.productImage.visibility = View.GONE
                return
            }
            val imageUrl = ErpService.getInstance().dataService
                .createBinaryImageUrl("product.product", imageMedium, record.id)

            // This calls ImageLoader.get with a 300 by 300 maximum, so Volley scales the decoded
            // bitmap to fit inside that box. A cached bitmap arrives at once through onResponse.
            imageContainer = VolleyHelper.getImageLoader()[imageUrl,
                    object : ImageLoader.ImageListener {
                        override fun onResponse(
                            response: ImageLoader.ImageContainer,
                            isImmediate: Boolean
                        ) {
                            // Volley may call onResponse right away with a null bitmap while the
                            // download runs. The image stays hidden until a later call brings the
                            // bitmap.
                            val bitmap = response.bitmap
                            if (bitmap != null) {
                                binding.productImage.visibility = View.VISIBLE
                                binding.productImage.setImageBitmap(bitmap)
                            } else {
                                binding.productImage.visibility = View.GONE
                            }
                        }

                        // A failed load hides the image view and leaves the rest of the row as it
                        // is.
                        override fun onErrorResponse(error: VolleyError) {
                            binding.productImage.visibility = View.GONE
                        }
                    }, 300, 300]
        }

        companion object {
            fun create(
                parent: ViewGroup,
                listener: ItemClickListener
            ): ProductVariantViewHolder {
                val binding = ListItemProductDataBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
                return ProductVariantViewHolder(binding, listener)
            }
        }
    }

    companion object {
        /**
         * Passed as the change payload by setSettings.
         */
        const val PAYLOAD_SETTINGS: String = "payload_settings"
    }
}
