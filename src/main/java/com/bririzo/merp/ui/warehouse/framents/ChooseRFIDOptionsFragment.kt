/*
 * Shows the RFID menu as six tiles. Each tile gets an icon and a label and is wired to open one
 * workflow. Five tiles replace the content container with a new fragment and push it onto the back
 * stack, while the inventory tile starts a separate activity instead. newInstance stores a flag in
 * the arguments. When the flag is true, onViewCreated jumps straight to transfers and then clears
 * the arguments, so the jump happens only once.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentChooseRfidOptionsBinding
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.warehouse.ChooseLocationForInventoryActivity

class ChooseRFIDOptionsFragment : BaseFragment() {
    private lateinit var binding: FragmentChooseRfidOptionsBinding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentChooseRfidOptionsBinding.inflate(inflater, container, false)
        binding.btnMenuInventoryAdjustments.ivIcon.setImageResource(R.drawable.page_inventory__state_default)
        binding.btnMenuInventoryAdjustments.menuBtnText.text = getString(R.string.title_inventory_adjustments)

        binding.btnMenuTransfers.ivIcon.setImageResource(R.drawable.page_internal__state_default)
        binding.btnMenuTransfers.menuBtnText.text = getString(R.string.transfers)

        binding.btnMenuWriteTags.ivIcon.setImageResource(R.drawable.page_wh__state_default)
        binding.btnMenuWriteTags.menuBtnText.text = getString(R.string.title_write_tags)

        binding.btnMenuCheckingMode.ivIcon.setImageResource(R.drawable.page_checking_mode)
        binding.btnMenuCheckingMode.menuBtnText.text = getString(R.string.checking_mode_menu)

        binding.btnMenuQuickInfo.ivIcon.setImageResource(R.drawable.page_quick__state_default)
        binding.btnMenuQuickInfo.menuBtnText.text = getString(R.string.title_quick_info_main_menu)

        binding.btnMenuKillTags.ivIcon.setImageResource(R.drawable.page_scrap)
        binding.btnMenuKillTags.menuBtnText.text = getString(R.string.kill_tag)

        // Inventory is the one tile that leaves this activity; the other tiles swap fragments
        // within it.
        binding.btnMenuInventoryAdjustments.cvItem.setOnClickListener {
            openRFIDInventory()
        }

        binding.btnMenuTransfers.cvItem.setOnClickListener {
            openRFIDTransfers()
        }

        binding.btnMenuWriteTags.cvItem.setOnClickListener {
            openWriteRFIDTagsFragment()
        }

        binding.btnMenuCheckingMode.cvItem.setOnClickListener {
            openCheckingModeFragment()
        }

        binding.btnMenuQuickInfo.cvItem.setOnClickListener {
            openRfidQuickInfoFragment()
        }

        binding.btnMenuKillTags.cvItem.setOnClickListener {
            openRfidKillTagsFragment()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        // A missing bundle or an absent key reads as false, so a fragment built without
        // newInstance just shows the menu.
        if (args != null && args.getBoolean("ARG_OPEN_RFID_TRANSFERS")) {
            openRFIDTransfers()
            // Clearing the flag matters: replacing this fragment destroys its view, and popping
            // back rebuilds the view and calls this method again, which would otherwise reopen
            // transfers in a loop.
            args.clear()
        }
    }

    override fun getActionBarTitle(): String = getString(R.string.title_rfid)

    override fun onResume() {
        super.onResume()
        // Runs on each return to this screen, including after a pushed screen is popped, so the
        // subtitle is reset every time.
        mActivity.setActionBarSubTitle("")
    }

    /**
     * Uses commitAllowingStateLoss, which does not throw if the activity has already saved its
     * state, unlike the commit used by the other openers; in that case the transaction can be lost
     * when the activity is recreated.
     */
    private fun openRFIDTransfers() {
        mActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.id_content, ProcessingRFIDFragment(), "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    private fun openRFIDInventory() {
        val intent = ChooseLocationForInventoryActivity.newInstance(mActivity)
        startActivity(intent)
    }

    /**
     * Every opener uses the same tag, so findFragmentByTag with it returns whichever of these
     * screens is in the content container. A null back stack name leaves the entry unnamed, and
     * back pops one screen at a time.
     */
    private fun openWriteRFIDTagsFragment() {
        mActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.id_content, WriteRfidProductFragment(), "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .addToBackStack(null)
                .commit()
    }

    private fun openCheckingModeFragment() {
        mActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.id_content, CheckingModeFragment.newInstance(true), "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .addToBackStack(null)
                .commit()
    }

    private fun openRfidQuickInfoFragment() {
        mActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.id_content, RfidQuickInfoFragment(), "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .addToBackStack(null)
                .commit()
    }

    private fun openRfidKillTagsFragment() {
        mActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.id_content, KillRfidTagsFragment(), "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .addToBackStack(null)
                .commit()
    }

    companion object {
        /**
         * Each call builds a fresh fragment whose only argument is the transfers flag, which
         * onViewCreated reads back.
         */
        fun newInstance(isOpenRFIDTransfers: Boolean): ChooseRFIDOptionsFragment {
            val args = Bundle()
            args.putBoolean("ARG_OPEN_RFID_TRANSFERS", isOpenRFIDTransfers)
            val fragment = ChooseRFIDOptionsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
