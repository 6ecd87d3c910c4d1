/*
 * Supplies the ViewPager2 pages of a stock picking, a details page plus fragments listing pack
 * operations still to do and already done. The page list, fixed at construction, maps each
 * position to a Page, and its enum values give both the fragment to create and the tab title. Key
 * events are passed through a ResumedPageKeyEventRouter that the adapter registers for fragment
 * transaction callbacks.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.KeyEvent
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.framents.PackOperationsPickingFragment
import com.bririzo.merp.ui.warehouse.framents.StockPickingDetailsFragment

class PackOperationsPageStateAdapter constructor(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    isDone: Boolean,
    private val pickingId: ErpId,
) : FragmentStateAdapter(
        fragmentManager,
        lifecycle,
    ) {
    private val pages: List<Page> =
        if (isDone) {
            listOf(Page.DETAILS, Page.DONE)
        } else {
            listOf(Page.DETAILS, Page.TODO, Page.DONE)
        }

    /**
     * Routes key events to the currently resumed page fragment.
     */
    private val keyEventRouter = ResumedPageKeyEventRouter()

    init {
        // Registered at construction so the router is in place before the pager creates any page.
        registerFragmentTransactionCallback(keyEventRouter)
    }

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment =
        when (pageAt(position)) {
            Page.DETAILS -> StockPickingDetailsFragment.newInstance(pickingId)
            Page.TODO -> PackOperationsPickingFragment.newInstance(true, pickingId)
            Page.DONE -> PackOperationsPickingFragment.newInstance(false, pickingId)
        }

    fun pageAt(position: Int): Page = pages[position]

    fun dispatchKeyEvent(event: KeyEvent): Boolean = keyEventRouter.dispatchKeyEvent(event)

    enum class Page(
        @get:StringRes val title: Int,
    ) {
        DETAILS(R.string.title_details),
        TODO(R.string.title_todo_move),
        DONE(R.string.done),
    }
}
