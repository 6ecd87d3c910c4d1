/*
 * Shows the pallet transfers held by a view model and switches between a loading view, the filled
 * list and an error toast as the view model's state changes. The adapter is created once per view,
 * and each new list reaches it through submitList. State is collected only while the view is
 * started, and collection ends with the view's lifecycle.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentAllPalletTransfersBinding
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.adapters.PalletTransferItemAdapter
import com.bririzo.merp.ui.warehouse.viewmodels.AllPalletTransfersViewModel
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.launch

/**
 * Lists all pallet transfers, opened from the pallet transfers screen's menu.
 */
class AllPalletTransfersFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so the loaded state survives a configuration change such as
     * rotation.
     */
    private val viewModel: AllPalletTransfersViewModel by viewModels {
        AllPalletTransfersViewModel.factory
    }

    private var _binding: FragmentAllPalletTransfersBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAllPalletTransfersBinding.inflate(inflater, container, false)
        binding.palletList.adapter = PalletTransferItemAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view reaches STARTED and is cancelled when it drops
            // below, so binding is used only while the view exists.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.items.collect { state ->
                    when (state) {
                        is UiState.Loading -> binding.loadingView.startLoading()
                        is UiState.Success -> {
                            binding.loadingView.stopLoading()
                            (binding.palletList.adapter as PalletTransferItemAdapter).submitList(state.data)
                        }
                        is UiState.Error -> {
                            binding.loadingView.stopLoading()
                            // A state without its own message falls back to the generic
                            // load-failure text.
                            DialogUtil.showWrongToast(requireContext(), state.resId ?: R.string.message_failed_to_load)
                        }
                    }
                }
            }
        }
    }

    override fun getActionBarTitle(): String = getString(R.string.title_pallet_transfers)

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree. Any later use of binding fails in checkNotNull.
        _binding = null
    }
}
