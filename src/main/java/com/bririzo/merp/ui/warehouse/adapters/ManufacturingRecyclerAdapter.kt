/*
 * Shows manufacturing orders as list cards with reference, product, quantity, start date, state
 * and material or component status, and shows the produce and cancel buttons according to flags on
 * each order. Taps on the buttons and on the quantity area reach the listener as onPerformAction
 * with one of the companion action codes, and a tap on the card reaches it as onItemClick. Lists
 * are diffed off the main thread through an AsyncDifferConfig built from
 * BaseErpRecordDiffCallback. Each ViewHolder reads the server version flag once, and both its
 * fixed label and the status text it binds follow that value.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemManufacturingBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.BaseErpRecordDiffCallback
import com.bririzo.merp.ui.warehouse.model.MrpProducation
import com.bririzo.merp.ui.warehouse.util.applyDateTranslation
import com.bririzo.merp.util.ValueHelper

class ManufacturingRecyclerAdapter
    @JvmOverloads
    constructor(
        private val listener: TransferPickingListener<MrpProducation>,
        differConfig: AsyncDifferConfig<MrpProducation> =
            AsyncDifferConfig.Builder(
                BaseErpRecordDiffCallback<MrpProducation>(),
            ).build(),
    ) : ListAdapter<MrpProducation, ManufacturingRecyclerAdapter.ViewHolder>(
            differConfig,
        ),
        ErpDataAdapter<MrpProducation> {
        // Action codes sent with onPerformAction, so one listener method can tell produce, cancel
        // and quantity edits apart; changing a value changes what the listener receives.
        companion object {
            const val CANCEL: Int = 0
            const val PRODUCE: Int = 1
            const val CHANGE_QTY: Int = 2
        }

        // ListAdapter does nothing when it is handed the list instance it already holds, so a
        // caller that edits its list and submits it again would see no update without this copy;
        // null still goes through and clears the list.
        override fun submitList(list: MutableList<MrpProducation>?) {
            // Submit a copy so the differ always receives a new list instance
            super.submitList(list?.let { ArrayList(it) })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): ViewHolder = ViewHolder.create(parent, listener)

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int,
        ) {
            val item = getItem(position)

            holder.bind(item)
        }

        class ViewHolder private constructor(
            private val binding: ListItemManufacturingBinding,
            private val listener: TransferPickingListener<MrpProducation>,
        ) : RecyclerView.ViewHolder(binding.root) {
            /**
             * Must stay above the init block, because Kotlin runs property initializers and init
             * blocks in source order and init reads this value.
             */
            private val isV15AndHigher: Boolean = ErpService.getInstance().isV15AndHigher()

            /**
             * Each view's visibility, text and click listener is set on every branch, so a
             * recycled holder keeps nothing from the order it showed before.
             */
            fun bind(item: MrpProducation) {
                binding.manufacturingNameTextView.text = item.reference
                binding.productTextView.text = item.productId?.value
                binding.qtyCountTextView.text = ValueHelper.floatToString(item.productQty)

                val context = binding.root.context
                // The date is null when the order has no start date field value; null or an empty
                // translated string hides the date view instead of leaving it blank.
                val dateToShow =
                    item.getDateValue(MrpProducation.getDateStartField())?.let {
                        it.applyDateTranslation(context, true, ErpService.getInstance().session.timeZone)
                    }

                if (!dateToShow.isNullOrEmpty()) {
                    binding.dateTextView.visibility = View.VISIBLE
                    binding.dateTextView.text = dateToShow
                } else {
                    binding.dateTextView.visibility = View.GONE
                }

                // A state with no string resource, or no state at all, hides the state view.
                item.state?.originalResource?.let {
                    binding.stateTextView.setText(it)
                    binding.stateTextView.visibility = View.VISIBLE
                } ?: run {
                    binding.stateTextView.visibility = View.GONE
                }

                binding.materialTextView.text =
                    if (isV15AndHigher) {
                        item.componentsStatus
                    } else {
                        context.getString(item.materialAvailabityRes)
                    }

                binding.actionProduce.visibility = if (item.isButtonProduce) View.VISIBLE else View.GONE
                binding.actionCancel.visibility = if (item.isButtonCancel) View.VISIBLE else View.GONE

                // The listeners are replaced on every bind so that they capture the order now
                // shown rather than the one this holder showed earlier.
                binding.actionProduce.setOnClickListener { listener.onPerformAction(item, PRODUCE) }
                binding.actionCancel.setOnClickListener { listener.onPerformAction(item, CANCEL) }
                binding.qtyContent.setOnClickListener { listener.onPerformAction(item, CHANGE_QTY) }
                binding.root.setOnClickListener { listener.onItemClick(item) }
            }

            /**
             * Setup that is the same for every order runs once per holder here rather than on
             * every bind.
             */
            init {
                binding.tvMaterialAvailability.setText(
                    if (isV15AndHigher) R.string.component_status else R.string.materials_availability,
                )

                binding.qtyCountTextView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_edit_available,
                    0,
                )
            }

            companion object {
                /**
                 * The view is inflated with attachToRoot false because RecyclerView attaches item
                 * views itself.
                 */
                fun create(
                    parent: ViewGroup,
                    listener: TransferPickingListener<MrpProducation>,
                ): ViewHolder =
                    ViewHolder(
                        ListItemManufacturingBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                        listener,
                    )
            }
        }
    }
