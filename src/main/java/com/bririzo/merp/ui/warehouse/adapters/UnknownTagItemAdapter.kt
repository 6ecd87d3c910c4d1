/*
 * Shows a list of tags identified by their EPC and flags the problem with each one. The
 * ListAdapter diffs each submitted list through UnknownTagItemCallback. onCreateViewHolder builds
 * rows through ViewHolder.create and hands each row the one Listener. bind fills a row in a fixed
 * order: the EPC, then a tappable locate label, then a branch on the UnknownTagItem subtype. That
 * branch picks the state colour and the title, and it shows or hides the barcode and serial rows.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.UnknownTagItemBinding
import com.bririzo.merp.ui.util.ClickableSpannableString
import com.bririzo.merp.ui.warehouse.model.UnknownTagItem

class UnknownTagItemAdapter(private val listener: Listener) :
    ListAdapter<UnknownTagItem, UnknownTagItemAdapter.ViewHolder>(UnknownTagItemCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.also(holder::bind)
    }

    /**
     * Rows are matched by epc, so an item whose subtype changes while its EPC stays the same is
     * redrawn in place rather than removed and inserted again. Contents are compared with the
     * items' own equals.
     */
    private object UnknownTagItemCallback : DiffUtil.ItemCallback<UnknownTagItem>() {

        override fun areItemsTheSame(oldItem: UnknownTagItem, newItem: UnknownTagItem): Boolean {
            return oldItem.epc == newItem.epc
        }

        override fun areContentsTheSame(oldItem: UnknownTagItem, newItem: UnknownTagItem): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * The constructor is private, so holders come only from create. A holder keeps the listener it
     * was created with for its whole life.
     */
    class ViewHolder private constructor(
        private val binding: UnknownTagItemBinding,
        private val listener: Listener
    ) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun create(parent: ViewGroup, listener: Listener): ViewHolder {
                // attachToRoot is false because RecyclerView attaches the row view itself. The
                // parent is still passed so the layout params of the row root are resolved against
                // it.
                val binding = UnknownTagItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return ViewHolder(binding, listener)
            }
        }

        /**
         * Every branch below sets the visibility of each optional row, so a recycled holder never
         * keeps rows from its previous item. Text in hidden rows may be stale but is never seen.
         */
        fun bind(item: UnknownTagItem) {
            binding.epc.text = item.epc

            // The locate label is shown for every subtype, whatever the layout's default.
            binding.labelLocate.isVisible = true
            // Lets the clickable part of the label's text receive taps. Without it, setting the
            // text alone gives no click handling.
            binding.labelLocate.movementMethod = LinkMovementMethod.getInstance()
            binding.labelLocate.text = ClickableSpannableString(
                binding.labelLocate.resources.getString(R.string.label_locate)
            ) {
                // The lambda captures the item of this bind. The label text is rebuilt on each
                // bind, so a recycled row reports the item it currently shows.
                listener.onLocateClicked(item)
            }

            when (item) {
                is UnknownTagItem.MoreThanPlanned -> {
                    // The three recognized-product cases use the in-progress colour and mixed-case
                    // product names. The unknown and not-in-transfer cases use the cancel colour
                    // and upper-case fixed titles.
                    binding.stateView.setBackgroundResource(R.color.state_in_progress)
                    binding.title.isAllCaps = false
                    binding.title.text = item.productName
                    binding.unknownEpcEncodingLabel.isVisible = false
                    binding.barcodeLabel.isVisible = true
                    binding.unknownBarcodeLabel.isVisible = true
                    // Only this subtype and UnknownProduct show the unknown-barcode label, each
                    // with its own text.
                    binding.unknownBarcodeLabel.setText(R.string.more_than_planned)
                    // The GTIN of the decoded SGTIN goes in the barcode row. Its serial goes in
                    // the lot row.
                    binding.barcode.text = item.sgtin.gtin
                    binding.barcode.isVisible = true
                    binding.lotLabel.isVisible = true

                    binding.unknownSnLabel.isVisible = false
                    binding.lot.text = item.sgtin.serial
                    binding.lot.isVisible = true
                }
                is UnknownTagItem.RecognizedProductUnknownSerial -> {
                    binding.stateView.setBackgroundResource(R.color.state_in_progress)
                    binding.title.isAllCaps = false
                    binding.title.text = item.productName
                    binding.unknownEpcEncodingLabel.isVisible = false
                    binding.barcodeLabel.isVisible = true
                    binding.unknownBarcodeLabel.isVisible = false
                    binding.barcode.text = item.sgtin.gtin
                    binding.barcode.isVisible = true
                    binding.lotLabel.isVisible = true

                    // Same layout as MoreThanPlanned except that the serial warning replaces the
                    // barcode warning.
                    binding.unknownSnLabel.setText(R.string.unknown_sn)
                    binding.unknownSnLabel.isVisible = true
                    binding.lot.text = item.sgtin.serial
                    binding.lot.isVisible = true
                }
                is UnknownTagItem.RecognizedProductSerialAlreadyExists -> {
                    binding.stateView.setBackgroundResource(R.color.state_in_progress)
                    binding.title.isAllCaps = false
                    binding.title.text = item.productName
                    binding.unknownEpcEncodingLabel.isVisible = false
                    binding.barcodeLabel.isVisible = true
                    binding.unknownBarcodeLabel.isVisible = false
                    binding.barcode.text = item.sgtin.gtin
                    binding.barcode.isVisible = true
                    binding.lotLabel.isVisible = true

                    // Differs from the branch above only in the text of the serial warning.
                    binding.unknownSnLabel.setText(R.string.sn_already_exists_in_odoo)
                    binding.unknownSnLabel.isVisible = true
                    binding.lot.text = item.sgtin.serial
                    binding.lot.isVisible = true
                }
                is UnknownTagItem.UnknownEncoding -> {
                    binding.stateView.setBackgroundResource(R.color.state_cancel)
                    binding.title.isAllCaps = true
                    // This is the only branch that shows the unknown-encoding label. It hides all
                    // code rows, since it shows no GTIN or serial.
                    binding.title.setText(R.string.unknown_epc_encoding)
                    binding.unknownEpcEncodingLabel.isVisible = true
                    binding.barcodeLabel.isVisible = false
                    binding.unknownBarcodeLabel.isVisible = false
                    binding.barcode.isVisible = false
                    binding.lotLabel.isVisible = false
                    binding.unknownSnLabel.isVisible = false
                    binding.lot.isVisible = false
                }
                is UnknownTagItem.UnknownProduct -> {
                    binding.stateView.setBackgroundResource(R.color.state_cancel)
                    binding.title.isAllCaps = true
                    binding.title.setText(R.string.unknown_product)
                    binding.unknownEpcEncodingLabel.isVisible = false
                    binding.barcodeLabel.isVisible = true
                    // The product is unknown, but its GTIN and serial are still shown from the
                    // decoded SGTIN.
                    binding.unknownBarcodeLabel.setText(R.string.unknown_barcode)
                    binding.unknownBarcodeLabel.isVisible = true
                    binding.barcode.text = item.sgtin.gtin
                    binding.barcode.isVisible = true
                    binding.lotLabel.isVisible = true
                    binding.unknownSnLabel.isVisible = false
                    binding.lot.text = item.sgtin.serial
                    binding.lot.isVisible = true
                }
                is UnknownTagItem.NotInTransferProduct -> {
                    binding.stateView.setBackgroundResource(R.color.state_cancel)
                    binding.title.isAllCaps = true
                    // Same rows as the recognized cases, but with no warning labels and the cancel
                    // colour.
                    binding.title.setText(R.string.not_in_transfer)
                    binding.unknownEpcEncodingLabel.isVisible = false
                    binding.barcodeLabel.isVisible = true
                    binding.unknownBarcodeLabel.isVisible = false
                    binding.barcode.text = item.sgtin.gtin
                    binding.barcode.isVisible = true
                    binding.lotLabel.isVisible = true
                    binding.unknownSnLabel.isVisible = false
                    binding.lot.text = item.sgtin.serial
                    binding.lot.isVisible = true
                }
                is UnknownTagItem.UnknownEncodingNotInTransfer -> {
                    binding.stateView.setBackgroundResource(R.color.state_cancel)
                    binding.title.isAllCaps = true
                    // Shares its title with NotInTransferProduct. Like UnknownEncoding it hides
                    // every code row, but it also hides the unknown-encoding label.
                    binding.title.setText(R.string.not_in_transfer)
                    binding.unknownEpcEncodingLabel.isVisible = false
                    binding.barcodeLabel.isVisible = false
                    binding.unknownBarcodeLabel.isVisible = false
                    binding.barcode.isVisible = false
                    binding.lotLabel.isVisible = false
                    binding.unknownSnLabel.isVisible = false
                    binding.lot.isVisible = false
                }
            }
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda for the locate callback.
     */
    fun interface Listener {

        fun onLocateClicked(item: UnknownTagItem)
    }
}
