/*
 * Tracks which ViewPager2 page fragment is currently resumed and forwards key events to it. The
 * adapter reports every max-lifecycle change and every removal through this callback. The field is
 * set or cleared only in listeners that run after the transaction.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.util.BaseScannerFragment

class ResumedPageKeyEventRouter : FragmentStateAdapter.FragmentTransactionCallback() {
    private var resumedPage: Fragment? = null

    override fun onFragmentMaxLifecyclePreUpdated(
        fragment: Fragment, maxLifecycleState: Lifecycle.State
    ): FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
        // The update runs in the post-event listener, after the transaction has applied the new
        // max state. A page capped below RESUMED is cleared only if it is the one being tracked.
        return FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
            if (maxLifecycleState == Lifecycle.State.RESUMED) {
                resumedPage = fragment
            } else if (fragment === resumedPage) {
                resumedPage = null
            }
        }
    }

    override fun onFragmentPreRemoved(fragment: Fragment): FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
        // Drops the reference so that no key events go to a removed fragment.
        if (fragment === resumedPage) {
            resumedPage = null
        }
        return super.onFragmentPreRemoved(fragment)
    }

    /**
     * Returns false, meaning the event was not handled, when no page is resumed or the page is
     * neither fragment type.
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (resumedPage) {
            is BaseFragment -> return (resumedPage as BaseFragment).dispatchKeyEvent(event)
            is BaseScannerFragment -> return (resumedPage as BaseScannerFragment).dispatchKeyEvent(
                event
            )
            else -> return false
        }
    }
}
