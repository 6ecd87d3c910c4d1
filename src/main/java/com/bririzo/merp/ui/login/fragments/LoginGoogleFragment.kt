/*
 * Hosts a WebView that runs the Google sign-in flow. newInstance stores the login URL and result
 * listener on the fragment, and onCreateView inflates the binding. onViewCreated then hands the
 * WebView, URL and listener to GoogleLoginWebView and starts it.
 */
package com.bririzo.merp.ui.login.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bririzo.merp.databinding.FragmentLoginGoogleBinding
import com.bririzo.merp.ui.login.google.GoogleLoginWebView
import com.bririzo.merp.ui.util.BaseFragment

class LoginGoogleFragment : BaseFragment() {

    private var _binding: FragmentLoginGoogleBinding? = null
    private var listener : GoogleLoginWebView.Listener? = null
    private var loginUrl : String? = null

    /**
     * Non-null view of _binding, valid only between onCreateView and onDestroyView; reading it
     * outside that window throws.
     */
    private val binding get() = _binding!!

    companion object {
        @JvmStatic
        fun newInstance(loginUrl: String?, listener: GoogleLoginWebView.Listener) =
            LoginGoogleFragment().apply {
                this.loginUrl = loginUrl
                this.listener = listener
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentLoginGoogleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With a null URL nothing is loaded and the WebView stays blank.
        loginUrl?.let {
            GoogleLoginWebView(binding.webview, it, listener).login()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
