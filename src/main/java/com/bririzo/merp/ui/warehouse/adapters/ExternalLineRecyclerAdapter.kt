/*
 * Shows draft stock move lines in a swipeable list. The adapter inflates one ProductLineBinding
 * per row, and each ViewHolder fills it from a DraftMoveLine, hiding the source location, owner,
 * package, lot and date views when their data is absent. Taps on the row and on the quantity go to
 * the ClickListener. A swipe is passed to the swipe listener given to the constructor, together
 * with the holder's current adapter position. DiffUtil matches rows by stock move id but always
 * reports their contents as changed, so every matched row is rebound whenever a list is submitted.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ProductLineBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.User
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.util.ValueHelper
import java.util.Date

class ExternalLineRecyclerAdapter(
    private val listener: ClickListener,
    private val swipeToDeleteListener: RecyclerItemTouchHelper.RecyclerItemTouchHelperListener
) : ListAdapter<ExternalLineRecyclerAdapter.DraftMoveLine, ExternalLineRecyclerAdapter.ViewHolder>(DraftMoveLineDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ProductLineBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item is read at the holder's binding adapter position rather than through the
        // position argument.
        val item = getItem(holder.bindingAdapterPosition)
        holder.bind(item)
    }

    interface ClickListener {
        fun onClick(stockMove: DraftMoveLine)
        fun onClickQty(draftMoveLine: DraftMoveLine)
    }

    inner class ViewHolder(
        val binding: ProductLineBinding
    ) : RecyclerItemTouchHelper.SwipeViewHolder(binding.root),
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

        fun bind(draftMoveLine: DraftMoveLine) {
            // Uses the move's name when it is present and falls back to its display name
            // otherwise.
            binding.productName.text = draftMoveLine.stockMove.name ?: draftMoveLine.stockMove.displayName
            binding.productQty.text = ValueHelper.floatToString(
                draftMoveLine.stockMove.productUomQty
            )

            // Each optional field sets its visibility on every bind, so a recycled row never keeps
            // showing a field from its previous item.
            if (draftMoveLine.srcLocation != null) {
                binding.sourceLocation.text = draftMoveLine.srcLocation!!.value
                binding.sourceLocation.visibility = View.VISIBLE
            } else {
                binding.sourceLocation.visibility = View.GONE
            }

            if (draftMoveLine.owner != null) {
                binding.owner.text = draftMoveLine.owner!!.name
                binding.owner.visibility = View.VISIBLE
            } else {
                binding.owner.visibility = View.GONE
            }

            if (draftMoveLine.pack != null) {
                binding.pack.text = draftMoveLine.pack!!.name
                binding.pack.visibility = View.VISIBLE
            } else {
                binding.pack.visibility = View.GONE
            }

            // A linked lot's name wins over the typed lotName. For example, with lot null and
            // lotName "L1" the view shows L1, and an empty string hides the view just as null
            // does.
            val lotName = draftMoveLine.lot?.name ?: draftMoveLine.lotName
            if (lotName.isNullOrEmpty()) {
                binding.productLot.visibility = View.GONE
            } else {
                binding.productLot.text = lotName
                binding.productLot.visibility = View.VISIBLE
            }

            // The lot's life date takes precedence over the line's own date. The chosen value is
            // formatted as a date-time in the session time zone.
            val expDate = draftMoveLine.lot?.lifeDate ?: draftMoveLine.date
            val formattedExpirationDate = expDate?.let {
                ValueHelper.applyDateTimeTranslation(
                    itemView.context,
                    it,
                    ErpFieldType.DATE_TIME,
                    ErpService.getInstance().session.timeZone
                ).toString()
            }

            binding.expirationDate.text = formattedExpirationDate
            // Hidden when neither date exists or when formatting yields empty text.
            binding.expirationDate.isVisible = !formattedExpirationDate.isNullOrEmpty()

            // An explicit qtyOnHand is shown when set. When it is null, the product's available
            // quantity is shown instead.
            binding.qtyOnHand.text = itemView.context.getString(
                R.string.qty_on_hand_format_2,
                ValueHelper.floatToString(draftMoveLine.qtyOnHand ?: draftMoveLine.productData.getQTYAvailable())
            )
            binding.qtyOnHand.isVisible = true

            // Listeners are reassigned on every bind so they capture the item this holder
            // currently shows.
            binding.root.setOnClickListener { listener.onClick(draftMoveLine) }
            binding.productQty.setOnClickListener { listener.onClickQty(draftMoveLine) }
        }

        /**
         * Forwards the holder's current bindingAdapterPosition to the outer swipe listener, not
         * the position it was handed.
         */
        override fun onSwiped(direction: Int, position: Int) {
            swipeToDeleteListener.onSwiped(
                direction,
                this@ViewHolder.bindingAdapterPosition
            )
        }

        override fun isSwipeable(): Boolean {
            return true
        }
    }

    /**
     * Rows count as the same item when their stock moves share an id, regardless of any other
     * field.
     */
    private object DraftMoveLineDiffCallback : DiffUtil.ItemCallback<DraftMoveLine>() {
        override fun areItemsTheSame(
            oldItem: DraftMoveLine,
            newItem: DraftMoveLine
        ): Boolean {
            return oldItem.stockMove.id == newItem.stockMove.id
        }

        /**
         * Always false, so DiffUtil rebinds every matched row. A line changed in place through its
         * vars would otherwise compare equal to itself and keep showing stale text.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(
            oldItem: DraftMoveLine,
            newItem: DraftMoveLine
        ): Boolean = false
    }

    /**
     * The vars let callers change the lot, owner, quantity and other details on an existing line
     * without replacing it in the list.
     */
    data class DraftMoveLine(
        val stockMove: StockMove,
        var lot: StockProductionLot?,
        var productData: ProductVariant,
        var lotName: String?,
        var owner: User?,
        var date: Date?,
        var pack: StockQuantPackage?,
        var srcLocation: ErpIdPair?,
        var qtyOnHand: Float?,
        var decimal: Boolean
    )
}
