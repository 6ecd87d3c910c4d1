/*
 * Shows a list of accounts to switch between, using a layout chosen by the caller. newInstance
 * puts the layout id into the arguments, and onCreateView inflates that layout and looks up the
 * list. onViewCreated then attaches an AccountListAdapter wired with callbacks for a missing
 * network connection, access errors and URL access checks.
 */
package com.bririzo.merp.ui.login.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.localnetwork.LocalNetworkPermissionGate
import com.bririzo.merp.ui.login.adapters.AccountListAdapter
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.warehouse.util.showUserAccessErrorDialog
import com.bririzo.merp.util.showSnackbar

class SwitchUserFragment : BaseFragment() {

    private var list: RecyclerView? = null
    /**
     * Shared by every access check the adapter requests.
     */
    private val localNetworkPermissionGate = LocalNetworkPermissionGate(this)

    companion object {
        const val ARG_LAYOUT = "SwitchUserFragment.ARG_LAYOUT"

        @JvmStatic
        fun newInstance(layoutRes: Int): SwitchUserFragment {
            val fragment = SwitchUserFragment()
            val arguments = Bundle()
            arguments.putInt(ARG_LAYOUT, layoutRes)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back to fragment_switch_user both when there is no arguments Bundle and when the
        // Bundle lacks ARG_LAYOUT.
        val view = inflater.inflate(
            arguments?.getInt(ARG_LAYOUT, R.layout.fragment_switch_user) ?: R.layout.fragment_switch_user,
            container,
            false
        )
        // Null when the chosen layout has no expandable_list view; the safe calls in onViewCreated
        // then skip all adapter setup.
        list = view.findViewById(R.id.expandable_list)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list?.layoutManager = LinearLayoutManager(mActivity)
        list?.adapter = AccountListAdapter(mActivity).apply {
            setNetworkListener {
                mActivity.showSnackbar(getString(R.string.toast_no_internet_connection))
            }
            setOnErrorListener {
                showUserAccessErrorDialog(mActivity) {}
            }
            // Each URL and action the adapter passes in is routed through
            // localNetworkPermissionGate.withAccess.
            setAccessGate { url, action ->
                localNetworkPermissionGate.withAccess(url, action)
            }
        }
    }
}
