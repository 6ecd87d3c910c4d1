/*
 * Shows Team Mode line progress as RecyclerView rows. Each submitted list is diffed with
 * LineDiffCallback, new rows are inflated through ViewHolder.create, and bind fills each row from
 * one TeamModeLineProgress. A click on a row hands that row's item back through the onLineClick
 * callback given to the adapter.
 */
package com.bririzo.merp.ui.warehouse.teammode.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ItemTeamModeContributionBinding
import com.bririzo.merp.ui.warehouse.teammode.domain.model.LineContribution
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeLineProgress
import com.bririzo.merp.util.ValueHelper

/**
 * List adapter for the Team Mode contributions screen. Each row shows one picking
 * line: product name, a demand / done / remaining summary, and a compact contribution summary
 * (one line per contributor with a positive quantity). The whole row is clickable.
 */
class ContributionLineAdapter(
    private val onLineClick: (TeamModeLineProgress) -> Unit,
) : ListAdapter<TeamModeLineProgress, ContributionLineAdapter.ViewHolder>(LineDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder.create(parent, onLineClick)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder private constructor(
        private val binding: ItemTeamModeContributionBinding,
        private val onLineClick: (TeamModeLineProgress) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TeamModeLineProgress) {
            val context = binding.root.context
            // When productName is null, the row shows a formatted fallback title built from moveId
            // instead.
            binding.lineProduct.text = item.productName
                ?: context.getString(R.string.team_mode_line_fallback_name, item.moveId)

            // All three quantities go through format, so demand, done and remaining appear in the
            // same number style.
            binding.lineProgress.text = context.getString(
                R.string.team_mode_line_progress_format,
                format(item.demand),
                format(item.qtyDone),
                format(item.remaining),
            )

            // Contributions with qty zero or below are dropped. Each remaining one is labelled by
            // the non-blank values of userName and deviceLabel joined with " · ". For example, qty
            // 2.0 from "Ana" on device "A1" gives the label "Ana · A1", while blank values for
            // both give an empty label.
            val contributionsText = item.contributions
                .filter { it.qty > 0.0 }
                .joinToString("\n") { contribution: LineContribution ->
                    val who = listOfNotNull(
                        contribution.userName.takeIf { it.isNotBlank() },
                        contribution.deviceLabel?.takeIf { it.isNotBlank() },
                    ).joinToString(" · ")
                    context.getString(
                        R.string.team_mode_contribution_format,
                        who,
                        format(contribution.qty),
                    )
                }
            binding.lineContributions.text = contributionsText
            // If filtering leaves no contributions, the joined text is empty and the view is set
            // to GONE, so it takes no space.
            binding.lineContributions.visibility =
                if (contributionsText.isEmpty()) View.GONE
                else View.VISIBLE

            // The listener is set again on every bind, so a recycled holder reports its current
            // item rather than one it showed earlier.
            binding.root.setOnClickListener { onLineClick(item) }
        }

        /** Formats a quantity via the shared [ValueHelper]. */
        private fun format(value: Double): String =
            ValueHelper.floatToString(value.toFloat())

        companion object {
            fun create(
                parent: ViewGroup,
                onLineClick: (TeamModeLineProgress) -> Unit,
            ): ViewHolder {
                // attachToRoot is false because RecyclerView attaches the row view itself.
                val binding = ItemTeamModeContributionBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false,
                )
                return ViewHolder(binding, onLineClick)
            }
        }
    }

    object LineDiffCallback : DiffUtil.ItemCallback<TeamModeLineProgress>() {
        /**
         * Rows are matched by moveId, so the same line keeps its row across list updates.
         */
        override fun areItemsTheSame(
            oldItem: TeamModeLineProgress,
            newItem: TeamModeLineProgress,
        ): Boolean = oldItem.moveId == newItem.moveId

        /**
         * Uses equals on TeamModeLineProgress, so any difference it reports causes a rebind of
         * that row.
         */
        override fun areContentsTheSame(
            oldItem: TeamModeLineProgress,
            newItem: TeamModeLineProgress,
        ): Boolean = oldItem == newItem
    }
}
