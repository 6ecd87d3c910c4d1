/*
 * Supplies the ViewPager2 pages for a picking wave: a details page followed by pack-operation
 * pages. An unfinished wave gets three pages, with the middle one built by newInstance(true). A
 * done wave gets two pages, details and newInstance(false). The list built in init only sets the
 * page count, so createFragment must produce pages in the same order.
 */
package com.bririzo.merp.ui.warehouse.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.warehouse.framents.PackOperationsPickingWaveFragment
import com.bririzo.merp.ui.warehouse.framents.PickingWaveDetailsFragment

class PickingWavePageStateAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, private val isDone: Boolean) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private val fragments: List<BaseFragment>

    init {
        val fragments = mutableListOf<BaseFragment>()
        fragments.add(PickingWaveDetailsFragment())
        if (!isDone) {
            fragments.add(PackOperationsPickingWaveFragment.newInstance(true))
        }
        fragments.add(PackOperationsPickingWaveFragment.newInstance(false))

        this.fragments = fragments
    }


    override fun getItemCount(): Int = fragments.size
    /**
     * Each call builds a fresh fragment instead of reusing the list. For a done wave, position 1
     * falls to the else branch, so it gets newInstance(false).
     */
    override fun createFragment(position: Int): Fragment = when {
        position == 0 -> PickingWaveDetailsFragment()
        !isDone && position == 1 -> PackOperationsPickingWaveFragment.newInstance(true)
        else -> PackOperationsPickingWaveFragment.newInstance(false)
    }
}
