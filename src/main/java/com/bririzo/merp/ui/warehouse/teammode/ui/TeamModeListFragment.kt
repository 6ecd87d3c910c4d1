/*
 * Base fragment for a tab that shows one list taken from the shared team-mode session state.
 * Subclasses choose which slice of state to show, the adapter for it and the text to show when it
 * is empty. The base class inflates the layout and wires up the RecyclerView. While the view is at
 * least STARTED, it maps each state update to that slice, skips repeats, submits the list and
 * shows or hides the empty view.
 */
package com.bririzo.merp.ui.warehouse.teammode.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.FragmentTeamModeListBinding
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSessionState
import com.bririzo.merp.ui.warehouse.teammode.viewmodel.TeamModeSessionViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

abstract class TeamModeListFragment<T> : Fragment() {

    /**
     * The view model comes from the activity, so every tab reads the same state; being lazy, the
     * factory and requireActivity run on first access, which must happen while the fragment is
     * attached.
     */
    protected val viewModel: TeamModeSessionViewModel by activityViewModels {
        TeamModeSessionActivity.sessionViewModelFactory(requireActivity())
    }

    private var binding: FragmentTeamModeListBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTeamModeListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binding is set in onCreateView just before this, so the early return only guards a
        // missing binding.
        val b = binding ?: return
        val adapter = createAdapter()
        b.list.layoutManager = LinearLayoutManager(requireContext())
        b.list.adapter = adapter
        b.emptyView.setText(emptyMessage)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts with the latest
            // state when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state
                    .map { itemsOf(it) }
                    .distinctUntilChanged()
                    .collect { items ->
                        adapter.submitList(items)
                        // Because of distinctUntilChanged, an equal list neither resubmits nor
                        // toggles this view.
                        b.emptyView.visibility =
                            if (items.isEmpty()) View.VISIBLE else View.GONE
                    }
            }
        }
    }

    override fun onDestroyView() {
        // The adapter is cleared before the binding is dropped, since a new adapter is built for
        // each view.
        binding?.list?.adapter = null
        binding = null
        super.onDestroyView()
    }

    /** Extract this tab's slice of the current screen state. */
    protected abstract fun itemsOf(state: TeamModeSessionState): List<T>

    /** Build the adapter for this tab's row type. */
    protected abstract fun createAdapter(): ListAdapter<T, out RecyclerView.ViewHolder>

    /** String resource shown when the tab has no entries. */
    @get:StringRes
    protected abstract val emptyMessage: Int
}
