/*
 * Wraps an EndlessAdapter and adds one pending row after its data while more may load. Binding
 * that row inflates a loading view and launches a coroutine that runs cacheInBackground on the IO
 * dispatcher, then back on Main calls appendCachedData, clears the pending view and refreshes the
 * list. keepOnAppending decides whether the extra row exists, and a non-null pendingView marks a
 * load in progress. showReloadView swaps the loading indicator for a reload button after a
 * failure.
 */
package com.commonsware.cwac.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.ListAdapter
import com.bririzo.merp.R
import com.bririzo.merp.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseEndlessAdapter
/**
 * Constructor wrapping a supplied ListAdapter
 */
(private val wrapped: EndlessAdapter) : AdapterWrapper(wrapped), EndlessAdapter {
    // Non-null only while a load is running; it is reset to null after every load or reload click.
    var pendingView: View? = null
    var keepOnAppending = true
    private var fetchEnabled = true

    // one more view for the pending row
    override fun getCount(): Int {
        // With 20 wrapped items this returns 21, and position 20 becomes the pending row.
        if (keepOnAppending && fetchEnabled) {
            return super.getCount() + 1
        }

        return super.getCount()
    }

    fun getWrapped(): ListAdapter = wrappedAdapter


    override fun getItemViewType(position: Int): Int {
        // The pending row gets IGNORE_ITEM_VIEW_TYPE, so the list never hands it out as a recycled
        // view for a data row.
        if (position == wrappedAdapter.count) {
            return Adapter.IGNORE_ITEM_VIEW_TYPE
        }

        return super.getItemViewType(position)
    }

    override fun getViewTypeCount(): Int {
        return super.getViewTypeCount() + 1
    }


    // the row after the wrapped data shows the pending view and starts loading more
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Only the extra row past the wrapped data is handled here; every other position goes to
        // the wrapped adapter.
        if (position == super.getCount()) {
            if (keepOnAppending && fetchEnabled) {
                // The null check lets the first bind start exactly one load; later binds reuse the
                // same view, so no duplicate load starts.
                if (pendingView == null) {
                    pendingView = getPendingView(parent)
                    executeAsyncDataLoading()
                }

                return pendingView!!
            }
        }

        return super.getView(position, convertView, parent)
    }

    /**
     * Inflates the pending view shown while more data is loading.
     */
    private fun getPendingView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_loading,
            parent,
            false
        )
    }

    open fun executeAsyncDataLoading() {
        // A new Main scope is created for each load, so the result is applied on the UI thread.
        val coroutineScope = CoroutineScope(Dispatchers.Main)
        coroutineScope.launch {
            var more = true
            // The block returns the caught exception or null; more is assigned inside it and read
            // only after it finishes.
            val exception = withContext(Dispatchers.IO) {
                try {
                    more = cacheInBackground()
                    return@withContext null
                } catch (e: Exception) {
                    return@withContext e
                }
            }
            // The cacheInBackground result is used only on success, so false removes the pending
            // row once the list refreshes.
            if (exception == null) {
                keepOnAppending = more
            }
            onPostExecute(exception)
        }
    }

    private fun onPostExecute(e: Exception?) {
        if (e == null) {
            appendCachedData()
        } else {
            // onException always returns false, so a failed load stops further appending.
            keepOnAppending = onException(e)
        }

        // Clearing pendingView before notifyDataSetChanged lets a later bind of the extra row
        // start the next load.
        pendingView = null
        notifyDataSetChanged()
    }

    /**
     * Logs the failure and replaces the loading indicator in the pending
     * view with a reload widget; clicking it drops the pending view and
     * refreshes the adapter so loading starts again.
     */
    fun showReloadView(throwable: Throwable) {
        // The return value of onException is ignored here, so the row stays visible to show the
        // reload widget.
        keepOnAppending = true

        onException(throwable)

        if (pendingView != null) {
            pendingView!!.findViewById<View>(R.id.loading).visibility = View.GONE
            val reloadView = pendingView!!.findViewById<View>(R.id.reload)
            reloadView.visibility = View.VISIBLE
            pendingView!!.findViewById<View>(R.id.btn_reload).setOnClickListener { view ->
                keepOnAppending = true
                pendingView = null
                notifyDataSetChanged()
            }
        }
    }

    // Logs the failure and returns false; both callers rely on it only for logging and that value.
    private fun onException(e: Throwable): Boolean {
        Logger.e("BaseEndlessAdapter", "Exception in cacheInBackground()", e)

        return false
    }

    // Both callbacks forward to the wrapped adapter, which owns the data.
    override fun cacheInBackground(): Boolean {
        return wrapped.cacheInBackground()
    }

    override fun appendCachedData() {
        wrapped.appendCachedData()
    }
}
