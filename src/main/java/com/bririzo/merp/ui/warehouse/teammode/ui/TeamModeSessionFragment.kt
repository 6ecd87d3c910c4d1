/*
 * Hosts the session screen inside TeamModeSessionActivity and ends that activity with a result
 * code when the session is over. onCreateView builds a two-page pager with tabs and turns button
 * clicks into intents on the activity-scoped view model. onViewCreated then collects the view
 * model's state, which repaints the banner and cancel button and records whether this device is
 * the initiator, and its effects, which show toasts or finish the activity. isInitiator is the
 * only state shared between the collector and the click handler, and each exit goes through
 * setResult followed by finish.
 */
package com.bririzo.merp.ui.warehouse.teammode.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentTeamModeSessionBinding
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeCancelReason
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeRole
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeMessage
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSessionEffect
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSessionIntent
import com.bririzo.merp.ui.warehouse.teammode.viewmodel.TeamModeSessionViewModel
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch

/**
 * The live Team Mode session: a connection banner, the participants and contributions tabs, and
 * the session actions. The initiator completes or cancels the session; a participant leaves it.
 */
class TeamModeSessionFragment : Fragment() {

    /**
     * Shared with the tab fragments, which read the same session state.
     */
    private val viewModel: TeamModeSessionViewModel by activityViewModels {
        // Asked for only when viewModel is first read, from onViewCreated, onResume or a click,
        // all while the fragment is attached.
        TeamModeSessionActivity.sessionViewModelFactory(requireActivity())
    }

    /**
     * Non-null only from onCreateView to onDestroyView; the collectors capture it locally instead
     * of reading this field.
     */
    private var binding: FragmentTeamModeSessionBinding? = null
    /**
     * Written by the state collector and read at click time; until the first state arrives it is
     * false, so a click then sends Leave.
     */
    private var isInitiator = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val b = FragmentTeamModeSessionBinding.inflate(inflater, container, false)
        binding = b
        // Pages belong to this fragment, and position 0 is participants, 1 contributions;
        // getItemCount, createFragment and the tab titles must agree on that order.
        b.pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 2

            override fun createFragment(position: Int): Fragment =
                if (position == 0) TeamModeParticipantsFragment() else TeamModeContributionsFragment()
        }
        TabLayoutMediator(b.tabs, b.pager) { tab, position ->
            tab.text = if (position == 0) "Participants" else "Contributions"
        }.attach()
        b.btnOpenTransfer.setOnClickListener { finishWith(TeamModeSessionActivity.RESULT_OPEN_TRANSFER) }
        b.btnSessionAction.setOnClickListener {
            viewModel.onIntent(
                if (isInitiator) TeamModeSessionIntent.CompleteSession else TeamModeSessionIntent.Leave
            )
        }
        // The listener is always set; only the state collector's visibility rule keeps a
        // participant from reaching it.
        b.btnCancelSession.setOnClickListener { viewModel.onIntent(TeamModeSessionIntent.CancelSession) }
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled at onStop and started again at onStart, so nothing
            // touches the views while the fragment is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // State collection gets its own child coroutine because collect suspends until its
                // flow ends, which would otherwise hold back the effects collector below.
                launch {
                    viewModel.state.collect { state ->
                        isInitiator = state.role == TeamModeRole.INITIATOR
                        b.btnCancelSession.visibility = if (isInitiator) View.VISIBLE else View.GONE
                        val banner = connectionBannerMessage(state.connectionState)
                        // The text is set only for a non-null message, so a hidden banner keeps
                        // its last text until the next one.
                        if (banner != null) b.connectionBanner.setMessage(banner)
                        b.connectionBanner.visibility = if (banner != null) View.VISIBLE else View.GONE
                    }
                }
                viewModel.effects.collect { effect ->
                    when (effect) {
                        TeamModeSessionEffect.NavigateBack ->
                            finishWith(TeamModeSessionActivity.RESULT_SESSION_ENDED)
                        TeamModeSessionEffect.ShowPreflightError -> {
                            // The toast comes first, then the activity ends with RESULT_CANCELED
                            // rather than a session result.
                            showToast(R.string.team_mode_join_session_failed)
                            finishWith(Activity.RESULT_CANCELED)
                        }
                        is TeamModeSessionEffect.ShowMessage -> showToast(messageText(effect.message))
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Opens the transfer at the line of [moveId], from the contributions tab.
     */
    fun openTransfer(moveId: Long) {
        // The result carries moveId through openTransferResult, under the same code the
        // open-transfer button sends without data.
        requireActivity().setResult(
            TeamModeSessionActivity.RESULT_OPEN_TRANSFER,
            TeamModeSessionActivity.openTransferResult(moveId)
        )
        requireActivity().finish()
    }

    private fun finishWith(resultCode: Int) {
        requireActivity().setResult(resultCode)
        requireActivity().finish()
    }

    private fun showToast(@StringRes message: Int) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    @StringRes
    private fun messageText(message: TeamModeMessage): Int = when (message) {
        is TeamModeMessage.SessionCancelled -> when (message.reason) {
            TeamModeCancelReason.INITIATOR -> R.string.team_mode_session_ended_by_initiator
            TeamModeCancelReason.PICKING_CANCELLED -> R.string.team_mode_session_ended_picking_cancelled
            TeamModeCancelReason.EXPIRED -> R.string.team_mode_session_expired
            TeamModeCancelReason.UNKNOWN -> R.string.team_mode_session_ended
        }
        TeamModeMessage.SessionEnded -> R.string.team_mode_session_ended
        TeamModeMessage.SessionEndedWithBackorder -> R.string.team_mode_session_validated
        TeamModeMessage.StockOperationClosed -> R.string.team_mode_start_session_closed
        TeamModeMessage.UpdateRejected -> R.string.team_mode_quantity_rejected
        TeamModeMessage.OperationFailed -> R.string.team_mode_operation_failed
        TeamModeMessage.AuthExpired -> R.string.team_mode_connection_auth_failed
        TeamModeMessage.NotInitiator -> R.string.team_mode_validate_blocked
    }
}
