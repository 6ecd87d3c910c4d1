/*
 * Lists team-mode participants in a RecyclerView. DiffUtil matches rows by user id plus device id
 * and redraws a row only when its participant data changes. Each row shows the name on the avatar
 * and in a label, an optional device label and an initiator badge.
 */
package com.bririzo.merp.ui.warehouse.teammode.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.ItemParticipantBinding
import com.bririzo.merp.ui.warehouse.teammode.domain.model.Participant

class ParticipantItemAdapter : ListAdapter<Participant, ParticipantItemAdapter.ViewHolder>(ParticipantDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder.create(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    object ParticipantDiffCallback : DiffUtil.ItemCallback<Participant>() {
        /**
         * The same user on two devices counts as two separate rows.
         */
        override fun areItemsTheSame(oldItem: Participant, newItem: Participant) =
            oldItem.userId == newItem.userId && oldItem.deviceId == newItem.deviceId

        override fun areContentsTheSame(oldItem: Participant, newItem: Participant) =
            oldItem == newItem
    }

    class ViewHolder private constructor(
        private val binding: ItemParticipantBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Participant) {
            binding.avatar.setName(item.userName)
            binding.participantName.text = item.userName
            // A null label is written as an empty string, so a recycled row never keeps the
            // previous participant's device text.
            binding.participantDevice.text = item.deviceLabel ?: ""
            // The device line is hidden when the label is null or blank.
            binding.participantDevice.isVisible = !item.deviceLabel.isNullOrBlank()
            binding.initiatorLabel.isVisible = item.isInitiator
        }

        companion object {
            /**
             * The row is inflated with attachToRoot false, because the RecyclerView attaches the
             * row view itself.
             */
            fun create(parent: ViewGroup) = ViewHolder(
                ItemParticipantBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            )
        }
    }
}
