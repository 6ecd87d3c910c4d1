package com.commonsware.cwac.adapter

import android.widget.ListAdapter

/**
 * BaseEndlessAdapter calls cacheInBackground on Dispatchers.IO, then appendCachedData on the main
 * thread.
 */
interface EndlessAdapter : ListAdapter {
    /**
     * Your subclass should append to this adapter all the currently
     * cached data that has not yet been added to the supplied
     * list of data.
     */
    fun appendCachedData()

    /**
     * Your subclass should cache whatever data is needed
     * to subsequently be added to this adapter via
     * appendCachedData().  This method will be
     * called on a background dispatcher.  Reference to any activity
     * should be weak, as the activity might be destroyed.
     *
     * @return true if additional data can be retrieved,
     * false otherwise.
     */
    fun cacheInBackground(): Boolean
}
