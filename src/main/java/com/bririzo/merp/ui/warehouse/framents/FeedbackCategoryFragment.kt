/*
 * Inflates a menu of five feedback categories and routes a click on any of them to one shared
 * listener. The listener receives the clicked view, so it can tell the categories apart by id. It
 * comes from newInstance or setListener, or otherwise from the host activity.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bririzo.merp.R

class FeedbackCategoryFragment : Fragment() {

    /**
     * Set through newInstance or setListener before onCreateView. If it is unset, as after the
     * fragment is recreated, the host activity serves when it is a click listener.
     */
    private lateinit var listener: View.OnClickListener

    fun setListener(listener: View.OnClickListener) {
        this.listener = listener;
    }

    companion object {
        /**
         * Keeps the listener only in a field, not in the arguments, so a fragment the system
         * recreates loses it and falls back to the activity.
         */
        fun newInstance(listener: View.OnClickListener) :FeedbackCategoryFragment {
            val fragmentFeedbackCategory = FeedbackCategoryFragment()
            fragmentFeedbackCategory.setListener(listener)
            return fragmentFeedbackCategory
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_feedback_category, container, false)
        // If neither source is available, the safe cast yields null, and taps on the categories
        // then do nothing.
        val listener = if (this::listener.isInitialized) this.listener else activity as? View.OnClickListener

        view.findViewById<View>(R.id.tv_feedback).setOnClickListener(listener)
        view.findViewById<View>(R.id.tv_activation).setOnClickListener(listener)
        view.findViewById<View>(R.id.tv_feature).setOnClickListener(listener)
        view.findViewById<View>(R.id.tv_support).setOnClickListener(listener)
        view.findViewById<View>(R.id.tv_bug).setOnClickListener(listener)

        return view
    }
}
